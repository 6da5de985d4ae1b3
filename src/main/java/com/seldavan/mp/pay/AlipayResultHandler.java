/*
 * Carries Alipay's PayTask answer back to PayActivity: handleResult moves the code onto the UI
 * thread through a PayResultRunnable, and onPaySuccess closes the activity and reports success.
 */
package com.seldavan.mp.pay;

import com.seldavan.mp.XxBeiResult;

class AlipayResultHandler
{
  final H5PayThread payThread;
  final PayActivity activity;
  final XxBeiResult callback;

  AlipayResultHandler(H5PayThread payThread, PayActivity activity, XxBeiResult callback)
  {
    this.payThread = payThread;
    this.activity = activity;
    this.callback = callback;
  }

  // Answers PayTask's result code on the UI thread
  void handleResult(String resultCode)
  {
    this.activity.runOnUiThread(new PayResultRunnable(this, resultCode));
  }

  void onPaySuccess()
  {
    // The activity is already finishing when the host's callback runs.
    this.activity.finish();
    this.callback.payResult(PayActivity.CODE_SUCCESS, "支付成功！");
  }
}
