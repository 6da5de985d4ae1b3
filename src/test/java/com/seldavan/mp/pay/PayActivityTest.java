/*
 * Exercises PayActivity's paths end to end against GatewayStub: web, Alipay and WeChat payments,
 * the merchant's own sign, refusals before sending, key mismatches, lost network, resume queries,
 * back-key cancels and the 15 s timeout. Each case asserts the exact "code msg" text that
 * HostActivity queued, so a change to an SDK code or message shows up here.
 */
package com.seldavan.mp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.example.host.AndroidSystem;
import com.example.host.wxapi.WXPayEntryActivity;
import com.seldavan.mp.XxBeiOrder;
import com.seldavan.mp.utils.RsaSigner;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PayActivityTest extends GatewayTest {

    @Test
    public void signedOrderIsSentAndItsVerifiedPayUrlLoaded() throws Exception {
        payOnWebPage("order1");
    }

    @Test
    public void orderWithTheMerchantsOwnSignIsAccepted() throws Exception {
        // Keys in alphabetical order, unencoded, with the empty notifyurl kept as "notifyurl=";
        // the sign must cover exactly this text for the gateway to accept the order.
        String signContent = "appKey=YOUR_APP_KEY&cporderid=order2&merchantID=100001&notifyurl=&paytype=web&price=0.01"
                + "&returnurl=" + OrderValidator.RESULT_URL + "&waresname=会员月卡";
        XxBeiOrder order = new XxBeiOrder("order2", "会员月卡", "0.01", "web", "100001", "");
        order.setSign(RsaSigner.sign(signContent, MERCHANT_KEY.getBytes()));
        host.pay(order, PLATFORM_KEY);
        ActivityController<PayActivity> activity = AndroidSystem.startNext(host, PayActivity.class);
        awaitReply(activity.get());
        assertEquals("http://api.paygate.example:7500/pay?cporderid=order2", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void refusedOrFailedOrdersAnswerTheirCodes() throws Exception {
        // A merchant key whose public half the gateway doesn't hold makes the gateway refuse the
        // sign.
        String otherMerchantKey = Base64.getEncoder().encodeToString(newKeyPair().getPrivate().getEncoded());
        host.pay("order3", "web", otherMerchantKey, PLATFORM_KEY);
        AndroidSystem.startNext(host, PayActivity.class);
        assertEquals("10006 签名错误", nextResult());

        // Here the gateway takes the order, but the SDK can't verify the reply with the wrong
        // platform key.
        String otherPlatformKey = Base64.getEncoder().encodeToString(newKeyPair().getPublic().getEncoded());
        host.pay("order4", "web", MERCHANT_KEY, otherPlatformKey);
        AndroidSystem.startNext(host, PayActivity.class);
        assertEquals("10012 签名错误:平台公钥错误", nextResult());
        // The refused order must give one result and no second one.
        assertNull(host.results.poll());

        // From here on the requests go to a closed port and never reach the gateway.
        cutNetwork();
        pay("order5", "web");
        assertEquals("30102 网络错误", nextResult());
    }

    @Test
    public void badOrdersAreRefusedBeforeSending() throws Exception {
        // Each case is refused in onCreate: a hyphen in cporderid, a price of 0 or empty, a blank
        // waresname; an order with neither key nor sign gets 10012 instead.
        assertEquals("10009 订单信息有误！", payAndAnswer(new XxBeiOrder("order-6", "会员月卡", "0.01", "web", "100001", ""), true));
        assertEquals("10009 订单信息有误！", payAndAnswer(new XxBeiOrder("order6", "会员月卡", "0", "web", "100001", ""), true));
        assertEquals("10009 订单信息有误！", payAndAnswer(new XxBeiOrder("order6", "会员月卡", "", "web", "100001", ""), true));
        assertEquals("10009 订单信息有误！", payAndAnswer(new XxBeiOrder("order6", " ", "0.01", "web", "100001", ""), true));
        assertEquals("10012 签名为空", payAndAnswer(new XxBeiOrder("order6", "会员月卡", "0.01", "web", "100001", ""), false));
    }

    private String payAndAnswer(XxBeiOrder order, boolean signed) throws Exception {
        if (signed) {
            order.setPrivateKey(MERCHANT_KEY);
        }
        host.pay(order, PLATFORM_KEY);
        // The refusal comes before anything is sent, so the activity is finishing right after
        // create and the result is already queued, with no wait needed.
        assertTrue(AndroidSystem.startNext(host, PayActivity.class).get().isFinishing());
        return host.results.poll();
    }

    @Test
    public void alipayOrderIsPaidThroughPayTask() throws Exception {
        // Without setNextResultCode, PayTask's answer maps to a user cancel.
        pay("order7", "alipay");
        assertEquals("30101 用户取消支付！", nextResult());
    }

    @Test
    public void payTaskCodesMapToResults() throws Exception {
        // Each PayTask code and the result it must map to: 9000 to success, 6002 to a network
        // error, 4000 to a failure.
        String[][] cases = {{"9000", "20000 支付成功！"}, {"6002", "30102 网络错误！"}, {"4000", "10020 支付失败！"}};
        for (String[] c : cases) {
            PayTask.setNextResultCode(c[0]);
            pay("order8", "alipay");
            assertEquals(c[1], nextResult());
        }
    }

    @Test
    public void weChatAnswerIsHandedToPayActivity() throws Exception {
        // errCode 0 alone isn't enough: unless the gateway has the order paid, the result is a
        // cancel without the exclamation mark; -2, -1 and any other code map as shown.
        assertEquals("30101 用户取消支付", payByWeChat("order9", 0, false));
        assertEquals("20000 支付成功！", payByWeChat("order10", 0, true));
        assertEquals("30101 用户取消支付！", payByWeChat("order11", -2, false));
        assertEquals("10020 支付失败", payByWeChat("order12", -1, false));
        assertEquals("9999 请勿输入异常状态", payByWeChat("order13", -5, false));
    }

    private String payByWeChat(String cporderid, int errCode, boolean paid) throws Exception {
        ActivityController<PayActivity> payActivity = pay(cporderid, "wechat");
        awaitReply(payActivity.get());
        if (paid) {
            // Marked paid before WeChat answers, so the check that follows errCode 0 finds the
            // order paid.
            gateway.markPaid(cporderid);
        }
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // onResp started PayActivity with WeChat's answer; newIntent hands that Intent to the
        // PayActivity already running instead of creating another.
        payActivity.newIntent(AndroidSystem.receiveNext(entry, PayActivity.class));
        String result = nextResult();
        assertTrue(payActivity.get().isFinishing());
        return result;
    }

    @Test
    public void resumingAfterAVerifiedPayUrlQueriesTheGateway() throws Exception {
        ActivityController<PayActivity> activity = payOnWebPage("order14");
        gateway.markPaid("order14");
        // Pausing and resuming makes PayActivity ask the gateway, which now answers paid.
        activity.pause().resume();
        assertEquals("20000 支付成功！", nextResult());
    }

    @Test
    public void backThenOkCancelsThePayment() throws Exception {
        PayActivity activity = payOnWebPage("order15").get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A back press on the page asks for confirmation, and clicking the dialog's view with id 1
        // cancels the payment.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals("30101 用户取消支付！", nextResult());

        ActivityController<PayActivity> loading = payOnWebPage("order16");
        // Leaving for an Alipay cashier URL shows the progress dialog.
        shadowOf(page(loading)).getWebViewClient().shouldOverrideUrlLoading(page(loading), "https://mclient.alipay.com/cashier");
        assertTrue(loading.get().progressDialog.isShowing());
        // A dialog acts on back only at key up when the event is tracking, so FLAG_TRACKING is set
        // on this up event.
        loading.get().progressDialog.dispatchKeyEvent(
                new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals("30101 用户取消支付！", nextResult());
    }

    @Test
    public void fifteenSecondsOnThePageTimeOut() throws Exception {
        payOnWebPage("order17");
        // Advances the main looper's clock by 15 s, so the page timeout fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("30102 超时。", nextResult());
    }
}
