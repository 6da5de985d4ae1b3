/*
 * Acts as a merchant app: it builds a fixed 0.01 order, hands it to XxBeiAPI with itself as the
 * callback, and records each result on stdout and in a queue that test threads poll.
 */
package com.example.host;

import android.app.Activity;

import com.seldavan.mp.XxBeiAPI;
import com.seldavan.mp.XxBeiOrder;
import com.seldavan.mp.XxBeiResult;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The host app's pay screen: it hands an order to the SDK and prints each XxBeiResult.
 */
public class HostActivity extends Activity implements XxBeiResult {

    /**
     * Thread-safe, so a test thread can poll what payResult adds: one "code msg" entry per result,
     * e.g. "20000 支付成功！".
     */
    public final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

    /** Pays 0.01 for a month's membership, the order signed with the merchant's PKCS#8 key. */
    public XxBeiOrder pay(String cporderid, String payType, String merchantKey, String platformKey) {
        XxBeiOrder order = new XxBeiOrder(cporderid, "会员月卡", "0.01", payType, "100001", "");
        order.setPrivateKey(merchantKey);
        return pay(order, platformKey);
    }

    public XxBeiOrder pay(XxBeiOrder order, String platformKey) {
        // The callback lives in a static field of XxBeiOrder, not in the parcel, so setting it on
        // this order makes this activity the receiver for the payment that follows.
        order.setPayResult(this);
        XxBeiAPI.startPay(this, order, platformKey, "wx100001");
        return order;
    }

    @Override
    public void payResult(int code, String msg) {
        System.out.println("XxBeiResult: " + code + " " + msg);
        results.add(code + " " + msg);
    }
}
