/*
 * Stand-in for Alipay's PayTask (the served alipaysdk-android has no h5Pay(String, boolean)).
 * It opens no Alipay app and takes no money: h5Pay answers unpaid, "6001", unless a test's own
 * call to setNextResultCode set another code for the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    private static final String H5_PAY_URL = "https://wappaygw.alipay.com/service/rest.htm";
    private static String nextResultCode;

    public PayTask(Activity activity) {
    }

    /** The order info of an Alipay H5 pay URL: its query, or "" for any other URL. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        int query = url.indexOf('?');
        return url.startsWith(H5_PAY_URL) && query >= 0 ? url.substring(query + 1) : "";
    }

    /**
     * orderInfo and showLoading are ignored here, while the Alipay SDK's h5Pay pays the order
     * given in orderInfo.
     */
    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        String code = nextResultCode == null ? "6001" : nextResultCode;
        nextResultCode = null;
        return new H5PayResultModel(code);
    }

    /** For tests only: the result code of the next h5Pay. */
    public static void setNextResultCode(String code) {
        nextResultCode = code;
    }
}
