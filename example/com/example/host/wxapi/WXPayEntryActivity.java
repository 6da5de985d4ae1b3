package com.example.host.wxapi;

import com.seldavan.mp.pay.XxPayOpenSDKWXPayEntryActivity;

/**
 * WeChat answers a payment to this activity; the SDK hands the answer to its PayActivity.
 */
public class WXPayEntryActivity extends XxPayOpenSDKWXPayEntryActivity {
}
