/*
 * Public entry to the SDK. startPay packs the order, the Base64 of the platform key text and the
 * WeChat app id into an Intent for PayActivity, which makes the payment and reports through the
 * order's callback. queryPay posts a signed form to the gateway's query URL synchronously and
 * reports straight to its XxBeiResult. Both report with PayActivity's result codes.
 */
package com.seldavan.mp;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.seldavan.mp.pay.PayActivity;
import com.seldavan.mp.utils.Logger;
import com.seldavan.mp.utils.RsaSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class XxBeiAPI {

    static final String QUERY_URL = "http://api.paygate.example:7500/query";

    /**
     * Starts the payment of an order; its outcome comes back to the order's XxBeiResult.
     *
     * @param platformKey the platform's X.509 public key as Base64 text; the gateway's replies are verified with it
     * @param wxAppId the host app's WeChat app id
     */
    public static void startPay(Activity activity, XxBeiOrder order, String platformKey, String wxAppId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order", order);
        // The extra holds the Base64 encoding (flags 0) of the key text's bytes in the platform
        // charset, not the decoded key.
        intent.putExtra("sign", Base64.encode(platformKey.getBytes(), 0));
        intent.putExtra("wx_appid", wxAppId);
        activity.startActivity(intent);
    }

    /**
     * Asks the gateway, on the caller's thread, whether an order is paid. Answers the gateway's code with its data
     * ({"result":1} when paid, 0 when not), or 30102 without network.
     *
     * @param key the merchant's PKCS#8 private key as Base64 text, or null to send no sign
     */
    public static void queryPay(String cporderid, String key, XxBeiResult result) {
        try {
            // The sign covers the raw cporderid while the body carries it URL-encoded; e.g. "a b"
            // is signed as cporderid=a b and sent as cporderid=a+b.
            StringBuilder body = new StringBuilder("cporderid=").append(URLEncoder.encode(cporderid, "UTF-8"));
            if (key != null) {
                String sign = RsaSigner.sign("cporderid=" + cporderid, key.getBytes("UTF-8"));
                body.append("&sign=").append(URLEncoder.encode(sign, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(QUERY_URL).openConnection();
            // Asking for output makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // With the \A delimiter, next() reads the whole reply as one token.
            JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            // Missing fields give code 0 and empty data, because optInt and optString fall back to
            // defaults.
            result.payResult(reply.optInt("resultCode"), reply.optString("data"));
        } catch (IOException | JSONException e) {
            // An error status also lands here, since getInputStream throws IOException for it; so
            // does a reply that isn't JSON.
            Logger.log(Log.WARN, e.toString());
            result.payResult(PayActivity.CODE_NETWORK_ERROR, "网络错误");
        } catch (GeneralSecurityException e) {
            // A sign that can't be made from key ends here, before anything is sent.
            Logger.log(Log.WARN, e.toString());
            result.payResult(PayActivity.CODE_SIGN_ERROR, "签名错误");
        }
    }
}
