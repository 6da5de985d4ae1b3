/*
 * Signs and verifies RSA signatures, with Base64 text at both ends. sign produces a Base64
 * MD5withRSA signature from a PKCS#8 private key. The two verify methods check a Base64 signature
 * against an X.509 public key and differ only in the digest, MD5 or SHA-1. Failures surface as the
 * checked JCA exceptions each method declares, which callers must catch.
 */
package com.seldavan.mp.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSigner
{
  // privateKeyBytes holds the Base64 text of a PKCS#8 key
  public static String sign(String content, byte[] privateKeyBytes)
    throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException
  {
    // The bytes are read as UTF-8 text and then Base64-decoded into DER. OrderRequester has
    // already removed an outer Base64 layer before calling this, so its stored key is encoded
    // twice.
    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(new String(privateKeyBytes, "UTF-8"), 0));
    PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
    Signature signer = Signature.getInstance("MD5WithRSA");
    signer.initSign(privateKey);
    signer.update(content.getBytes("UTF-8"));
    // Flag 0 is Base64.DEFAULT, which inserts a line break every 76 characters and ends with a
    // newline; OrderRequester URL-encodes the result so those characters survive.
    return new String(Base64.encode(signer.sign(), 0));
  }

  public static boolean verifyMd5(byte[] data, String signature, String publicKey)
    throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException
  {
    // publicKey is Base64 text of DER X.509 SubjectPublicKeyInfo bytes.
    byte[] keyBytes = Base64.decode(publicKey, 0);
    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey key = keyFactory.generatePublic(keySpec);
    Signature verifier = Signature.getInstance("MD5withRSA");
    verifier.initVerify(key);
    verifier.update(data);
    // A signature that does not match returns false rather than throwing; a malformed signature
    // can still throw SignatureException.
    return verifier.verify(Base64.decode(signature, 0));
  }

  /**
   * Same steps as verifyMd5, except that the digest is SHA1WithRSA.
   */
  public static boolean verifySha1(byte[] data, String signature, String publicKey)
    throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException
  {
    byte[] keyBytes = Base64.decode(publicKey, 0);
    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey key = keyFactory.generatePublic(keySpec);
    Signature verifier = Signature.getInstance("SHA1WithRSA");
    verifier.initVerify(key);
    verifier.update(data);
    return verifier.verify(Base64.decode(signature, 0));
  }
}
