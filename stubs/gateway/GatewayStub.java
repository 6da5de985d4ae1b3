/*
 * Stand-in for the payment gateway (http://api.paygate.example:7500), which can't be had here: an HTTP server on
 * loopback, started in-process by the example and the tests. The SDK's URLs stay as written: start() points the
 * JVM's HTTP proxy at this server. It checks the merchant's MD5withRSA sign, keeps the orders (unpaid until a
 * test's own call to markPaid) and signs its replies with the platform's private key.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayStub implements HttpHandler {

    private final PublicKey merchantKey;
    private final PrivateKey platformKey;
    private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<String, Boolean>();
    private HttpServer server;

    public GatewayStub(PublicKey merchantKey, PrivateKey platformKey) {
        this.merchantKey = merchantKey;
        this.platformKey = platformKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Marks a kept order paid, as the payment channel's notice would. */
    public void markPaid(String cporderid) {
        paidOrders.replace(cporderid, true);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = null;
        try {
            Map<String, String> form = readForm(exchange);
            if (path.equals("/order")) {
                reply = order(form);
            } else if (path.equals("/query")) {
                reply = query(form);
            }
        } catch (JSONException e) {
            reply = null;
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // POST /order: sign and transdata come URL-encoded once more than the form itself
    private JSONObject order(Map<String, String> form) throws JSONException, IOException {
        JSONObject transdata = new JSONObject(URLDecoder.decode(form.get("transdata"), "UTF-8"));
        String signContent = "appKey=YOUR_APP_KEY&cporderid=" + transdata.optString("cporderid")
                + "&merchantID=" + transdata.optString("merchantID") + "&notifyurl=" + transdata.optString("notifyurl")
                + "&paytype=" + transdata.optString("payType") + "&price=" + transdata.optString("price")
                + "&returnurl=" + transdata.optString("returnurl") + "&waresname=" + transdata.optString("waresname");
        if (!verify(signContent, URLDecoder.decode(form.get("sign"), "UTF-8"))) {
            return new JSONObject().put("resultCode", 10006).put("msg", "签名错误");
        }
        paidOrders.put(transdata.optString("cporderid"), false);
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String payUrl = payUrl(transdata, nonceStr);
        JSONObject info = new JSONObject().put("nonceStr", nonceStr).put("payurl", payUrl);
        return new JSONObject().put("resultCode", 20000).put("info", info)
                .put("sign", sign("nonceStr=" + nonceStr + "&payurl=" + payUrl));
    }

    private String payUrl(JSONObject order, String nonceStr) throws JSONException {
        String cporderid = order.optString("cporderid");
        switch (order.optString("payType")) {
        case "alipay":
            return "https://wappaygw.alipay.com/service/rest.htm?cporderid=" + cporderid + "&price=" + order.optString("price");
        case "wechat":
            String appId = "wx" + order.optString("merchantID");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String payContent = "appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid="
                    + order.optString("merchantID") + "&prepayid=wx" + nonceStr + "&timestamp=" + timestamp;
            return new JSONObject().put("appid", appId).put("partnerid", order.optString("merchantID"))
                    .put("prepayid", "wx" + nonceStr).put("noncestr", nonceStr).put("timestamp", timestamp)
                    .put("package", "Sign=WXPay").put("sign", sign(payContent)).toString();
        case "swiftpass":
            return nonceStr;
        default:
            return "http://api.paygate.example:7500/pay?cporderid=" + cporderid;
        }
    }

    // POST /query: the sign, when sent, is over "cporderid=<id>"
    private JSONObject query(Map<String, String> form) throws JSONException {
        String cporderid = form.get("cporderid");
        String sign = form.get("sign");
        if (sign != null && !verify("cporderid=" + cporderid, sign)) {
            return new JSONObject().put("resultCode", 10006).put("msg", "签名错误");
        }
        Boolean paid = paidOrders.get(cporderid);
        if (paid == null) {
            return new JSONObject().put("resultCode", 10009).put("msg", "订单不存在");
        }
        return new JSONObject().put("resultCode", 20000).put("data", new JSONObject().put("result", paid ? 1 : 0));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private boolean verify(String content, String sign) {
        try {
            Signature verifier = Signature.getInstance("MD5withRSA");
            verifier.initVerify(merchantKey);
            verifier.update(content.getBytes("UTF-8"));
            return verifier.verify(Base64.getMimeDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            return false;
        }
    }

    private String sign(String content) {
        try {
            Signature signer = Signature.getInstance("MD5withRSA");
            signer.initSign(platformKey);
            signer.update(content.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
