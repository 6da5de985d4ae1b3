/*
 * Builds the signed order request and checks the gateway's reply. buildOrderRequest turns the
 * caller's order JSON into the form parameters sign, transdata and signtype, posted to
 * PayActivity.ORDER_URL. verifyAndExtractPayUrl checks the reply's signature with the platform key
 * and, on success, remembers the pay URL. That remembered URL is the gate that lets startQueryPay
 * launch the delayed order query. QueryPayRunnable and its callback read privateKey, activity and
 * callback directly.
 */
package com.seldavan.mp.pay;

import android.util.Base64;
import android.util.Log;

import com.seldavan.mp.XxBeiResult;
import com.seldavan.mp.utils.Logger;
import com.seldavan.mp.utils.RsaSigner;
import com.seldavan.net.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import org.json.JSONObject;

final class OrderRequester
{
  byte[] privateKey = null;
  PayActivity activity;
  XxBeiResult callback;
  private byte[] payUrlBytes = null;

  OrderRequester(PayActivity payActivity, XxBeiResult result)
  {
    this.activity = payActivity;
    this.callback = result;
  }

  final JsonObjectRequest buildOrderRequest(JSONObject orderParams)
  {
    HashMap paramMap = new HashMap();

    // The key is removed from the JSON before it is serialized into transdata, so it is never
    // sent. When the JSON has no key, privateKey keeps whatever value it already held.
    if (orderParams.has("privateKey")) {
      privateKey = (byte[]) orderParams.remove("privateKey");
    }
    StringBuilder signContent = new StringBuilder();
    // Fields are joined as key=value pairs with & in alphabetical key order, and payType is read
    // from the JSON but written as paytype. A missing field becomes an empty string through
    // optString, so with no price the text contains ...&price=&returnurl=....
    signContent.append("appKey=YOUR_APP_KEY&cporderid=").append(orderParams.optString("cporderid")).append("&merchantID=").append(orderParams.optString("merchantID")).append("&notifyurl=").append(orderParams.optString("notifyurl")).append("&paytype=").append(orderParams.optString("payType")).append("&price=").append(orderParams.optString("price")).append("&returnurl=").append(orderParams.optString("returnurl")).append("&waresname=").append(orderParams.optString("waresname"));
    try
    {
      // Sign locally when a private key was supplied, else use the caller's signature
      if (this.privateKey != null)
        paramMap.put("sign", URLEncoder.encode(RsaSigner.sign(signContent.toString(), Base64.decode(this.privateKey, 0)), "UTF-8"));
      else {
        paramMap.put("sign", URLEncoder.encode(orderParams.optString("sign"), "UTF-8"));
      }
      // transdata is the whole remaining order JSON, URL-encoded. If an exception is caught here,
      // the catch blocks only print it, and the request is still built with whichever of sign and
      // transdata were already put.
      paramMap.put("transdata", URLEncoder.encode(orderParams.toString(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    } catch (SignatureException e) {
      e.printStackTrace();
    }
    paramMap.put("signtype", "RSA");

    // The activity is passed for both callback arguments because it implements both
    // Response.Listener and NetWorkConnect, so its onReply and onErrorResponse receive the
    // outcome.
    return new JsonObjectRequest(PayActivity.ORDER_URL, this.activity, this.activity, paramMap);
  }

  /**
   * Expects reply.info to hold payurl and nonceStr. The signed text is nonceStr=<n>&payurl=<url>,
   * which is checked with MD5withRSA against the reply's sign. platformKey is decoded here from
   * Base64 into key text that RsaSigner decodes again. On a mismatch or any exception, this method
   * finishes the activity, reports CODE_SIGN_ERROR and returns null.
   */
  String verifyAndExtractPayUrl(JSONObject reply, byte[] platformKey)
  {
    JSONObject info = reply.optJSONObject("info");
    String payUrl = info.optString("payurl");
    StringBuilder signContent = new StringBuilder();
    signContent.append("nonceStr=").append(info.optString("nonceStr")).append("&payurl=").append(payUrl);
    try
    {
      if (RsaSigner.verifyMd5(signContent.toString().getBytes(), reply.optString("sign"), new String(Base64.decode(platformKey, 0), "UTF-8"))) {
        // Recording the URL is what enables startQueryPay; before a verified reply, startQueryPay
        // does nothing.
        this.payUrlBytes = payUrl.getBytes();
        return payUrl;
      }
      Logger.log(Log.WARN, "平台公钥错误或您可能使用了第三方中端代理服务器!");
      this.activity.finish();
      this.callback.payResult(PayActivity.CODE_SIGN_ERROR, "签名错误:平台公钥错误");
      return null;
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    } catch (SignatureException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    Logger.log(Log.WARN, "平台公钥错误或您可能使用了第三方中端代理服务器!");
    this.activity.finish();
    this.callback.payResult(PayActivity.CODE_SIGN_ERROR, "签名错误:平台公钥错误");

    return null;
  }

  /**
   * The query runs on a new thread, so this can be called from lifecycle callbacks. Each call made
   * after verification starts another query.
   */
  void startQueryPay(OrderValidator payContext) {
    if (payUrlBytes != null)
      new Thread(new QueryPayRunnable(this, payContext)).start();
  }
}
