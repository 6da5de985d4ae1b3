/*
 * Receives the result page's JSON from JavaScript in the cashier WebView and turns it into one
 * XxBeiResult call, after closing PayActivity.
 */
package com.seldavan.mp.pay;

import android.webkit.JavascriptInterface;

import com.seldavan.mp.XxBeiResult;

import org.json.JSONException;
import org.json.JSONObject;

final class H5JsBridge
{
  private PayActivity activity;
  private XxBeiResult result;

  H5JsBridge(PayActivity activity, XxBeiResult result)
  {
    this.activity = activity;
    this.result = result;
  }

  // Receives the result page's body: {"resultCode":..,"msg":..}
  @JavascriptInterface
  public void webJson(String body)
  {
    // The activity is finished before parsing, so it closes even when the body is unreadable.
    this.activity.finish();
    try {
      JSONObject json = new JSONObject(body);
      // getInt throws when resultCode is missing or not a number, and that ends in the catch with
      // CODE_PAY_FAILED.
      int code = json.getInt("resultCode");
      // e.g. {"resultCode":10020,"msg":"x"} reports 10020 with "x"; a missing msg gives an empty
      // text.
      if (code == PayActivity.CODE_SUCCESS)
        this.result.payResult(PayActivity.CODE_SUCCESS, "支付成功！");
      else
        this.result.payResult(code, json.optString("msg"));
    } catch (JSONException e) {
      this.result.payResult(PayActivity.CODE_PAY_FAILED, "支付失败");
    }
  }
}
