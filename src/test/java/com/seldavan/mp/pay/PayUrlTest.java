/*
 * Checks how the pay activity's WebView handles what the payment page does by calling its
 * WebViewClient and WebChromeClient through Robolectric shadows, so no real page is loaded. Each
 * test opens a payment page with the inherited payOnWebPage or pay. It then feeds the client a
 * URL, a finished page, a load error or a JS dialog, and reads the next result the SDK reported,
 * as "code message" text, through nextResult. The WeChat test alone skips the activity and gives
 * WxPayInvoker a proxy IWXAPI that records its calls.
 */
package com.seldavan.mp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.example.host.AndroidSystem;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Where the pay page's URLs lead: other apps, WeChat, the result pages, and the page's JS dialogs.
 */
public class PayUrlTest extends GatewayTest {

    /**
     * Plays a navigation by the page: the client is asked about the URL as the WebView would ask
     * it. Its boolean answer is not checked here, only the result that follows.
     */
    private void open(ActivityController<PayActivity> activity, String url) {
        shadowOf(page(activity)).getWebViewClient().shouldOverrideUrlLoading(page(activity), url);
    }

    @Test
    public void appsThatCantBeOpenedAnswer30103() throws Exception {
        // The Alipay link hides an alipays: scheme in its URL-encoded query. No app in the
        // Robolectric package manager takes it, so the payment ends with 30103.
        open(payOnWebPage("url1"), "https://ds.alipay.com/?scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FappId%3D20000067");
        assertEquals("30103 支付宝调起失败，该通道暂无法通过H5进行支付", nextResult());
        // An intent: URL that names the Alipay package ends the same way.
        open(payOnWebPage("url2"), "intent://platformapi/startapp#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end");
        assertEquals("30103 支付宝调起失败，该通道暂无法通过H5进行支付", nextResult());
        // An intent link opens only what a browser may open, not the component that it names
        ActivityController<PayActivity> named = payOnWebPage("url8");
        open(named, "intent:#Intent;component=com.seldavan.mp/.pay.PayActivity;end");
        assertEquals("30103 支付宝调起失败，该通道暂无法通过H5进行支付", nextResult());
        // No activity start is recorded at all, so the component named in the link was never
        // launched.
        assertNull(shadowOf(named.get()).getNextStartedActivity());
    }

    @Test
    public void weChatThatCantBeOpenedShowsTheUpdateDialog() throws Exception {
        // No com.tencent.mm package is installed, so the SwiftPass path cannot reach WeChat. Its
        // dialog is read through AndroidSystem.await, while the weixin: case below reads its
        // dialog right after open returns.
        pay("url3", "swiftpass");
        AndroidSystem.await(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("30104 微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本", nextResult());

        // Clears the dialog kept from the first case, so getLatestAlertDialog below can only
        // return the one the weixin: link shows.
        ShadowAlertDialog.reset();
        open(payOnWebPage("url4"), "weixin://wap/pay?prepayid=wx100001");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("30104 微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本", nextResult());
    }

    @Test
    public void weChatPayParamsAreSentAsAPayReq() throws Exception {
        // Each call adds the method name and then its first argument, so the list alternates name,
        // argument, name, argument.
        List<Object> calls = new ArrayList<Object>();
        // The proxy answers true for every method, so WxPayInvoker sees both registration and
        // sending succeed.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    calls.add(args[0]);
                    return true;
                });
        // Keys use WeChat's lowercase JSON names, including package, which send must map onto
        // PayReq fields such as nonceStr and packageValue.
        JSONObject payParams = new JSONObject("{\"appid\":\"wx100001\",\"partnerid\":\"100001\",\"prepayid\":\"wx201\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}");
        WxPayInvoker.send(payParams, "wx100001", api);

        // registerApp with the app id must come first, then sendReq carrying the PayReq built from
        // payParams.
        assertEquals("registerApp", calls.get(0));
        assertEquals("wx100001", calls.get(1));
        assertEquals("sendReq", calls.get(2));
        PayReq req = (PayReq) calls.get(3);
        assertEquals("wx100001", req.appId);
        assertEquals("100001", req.partnerId);
        assertEquals("wx201", req.prepayId);
        assertEquals("n1", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);
    }

    @Test
    public void resultPagesAnswerTheirCodes() throws Exception {
        // Navigating to the result URL of order url5 reports success at once, without reading the
        // page.
        open(payOnWebPage("url5"), "http://api.paygate.example/Api/index.php?m=api&c=h5&a=result&cporderid=url5");
        assertEquals("20000 支付成功！", nextResult());

        ActivityController<PayActivity> activity = payOnWebPage("url6");
        WebView page = page(activity);
        // When the result page finishes, the client loads a javascript: URL that hands the body's
        // HTML to the h5sdk bridge.
        shadowOf(page).getWebViewClient().onPageFinished(page, OrderValidator.RESULT_URL + "&cporderid=url6");
        assertEquals("javascript:window.h5sdk.webJson(document.getElementsByTagName('body')[0].innerHTML);",
                shadowOf(page).getLastLoadedUrl());
        // The test calls the bridge itself in place of that script, passing the body text the
        // script would pass.
        H5JsBridge bridge = (H5JsBridge) shadowOf(page).getJavascriptInterface("h5sdk");
        bridge.webJson("{\"resultCode\":20000,\"msg\":\"ok\"}");
        assertEquals("20000 支付成功！", nextResult());
        // A 20000 answer also finishes the activity.
        assertTrue(activity.get().isFinishing());
        // Other codes are reported with the page's own message. A body that is not JSON falls back
        // to 10020.
        bridge.webJson("{\"resultCode\":10030,\"msg\":\"余额不足\"}");
        assertEquals("10030 余额不足", nextResult());
        bridge.webJson("<pre>error</pre>");
        assertEquals("10020 支付失败", nextResult());
    }

    @Test
    public void onlyTheMainPagesLoadErrorEndsThePayment() throws Exception {
        ActivityController<PayActivity> activity = payOnWebPage("url9");
        WebView page = page(activity);
        // A one-element array lets the proxy's lambda see a flag that the test changes between the
        // two calls.
        boolean[] mainFrame = new boolean[1];
        // Every method of this request answers mainFrame[0], so that flag is what it reports for
        // the main frame. The error argument stays null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame[0]);
        shadowOf(page).getWebViewClient().onReceivedError(page, request, null);
        // A failed subresource leaves the payment running.
        assertFalse(activity.get().isFinishing());
        mainFrame[0] = true;
        shadowOf(page).getWebViewClient().onReceivedError(page, request, null);
        assertEquals("30102 网络错误！", nextResult());
    }

    @Test
    public void jsDialogsAnswerThePage() throws Exception {
        WebView page = page(payOnWebPage("url7"));
        boolean[] confirmed = new boolean[1];
        // The receiver stores the boolean that each JsResult completes with: confirm gives true,
        // cancel gives false.
        JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
        // An alert is confirmed at once, with no dialog to click.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "请稍候", alert);
        assertTrue(confirmed[0]);

        confirmed[0] = false;
        JsResult ok = new JsResult(result -> confirmed[0] = result.getResult());
        shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "确定购买？", ok);
        // In the confirm dialog, the view with id 1 confirms and the view with id 0 cancels.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertTrue(confirmed[0]);

        JsResult cancel = new JsResult(result -> confirmed[0] = result.getResult());
        shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "确定购买？", cancel);
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        assertTrue(shadowOf(cancel).wasCancelled());
        // Cancelling a confirm reports no result.
        assertNull(host.results.poll());
    }
}
