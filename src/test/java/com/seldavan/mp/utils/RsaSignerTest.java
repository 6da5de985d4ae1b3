/*
 * Round-trips RsaSigner's signatures with a fresh RSA key pair. Its own MD5 sign is checked
 * against verifyMd5, and a JDK-made SHA1withRSA signature against verifySha1; each must also fail
 * on changed data.
 */
package com.seldavan.mp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaSignerTest {

    private final KeyPair keys;
    private final String publicKey;

    /**
     * JUnit builds a new instance for each test, so each test gets its own 1024-bit pair. The
     * public key is kept as Base64 of its X.509 encoding, the form both verify methods take.
     */
    public RsaSignerTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Test
    public void md5SignVerifiesWithTheMatchingKeyOnly() throws Exception {
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        // sign takes the private key as the bytes of its Base64 PKCS#8 text, not the raw key
        // bytes.
        String sign = RsaSigner.sign("cporderid=a1", privateKey.getBytes());
        assertTrue(RsaSigner.verifyMd5("cporderid=a1".getBytes(), sign, publicKey));
        assertFalse(RsaSigner.verifyMd5("cporderid=a2".getBytes(), sign, publicKey));
    }

    @Test
    public void sha1SignVerifiesOnItsOwnDataOnly() throws Exception {
        // The signature is made with the standard SHA1withRSA and plain Base64. That checks
        // verifySha1 against the JDK's format rather than against RsaSigner's own signing.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("cporderid=a1".getBytes());
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        assertTrue(RsaSigner.verifySha1("cporderid=a1".getBytes(), sign, publicKey));
        assertFalse(RsaSigner.verifySha1("cporderid=a2".getBytes(), sign, publicKey));
    }
}
