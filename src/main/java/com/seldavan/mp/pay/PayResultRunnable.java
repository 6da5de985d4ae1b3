/*
 * Turns the string code from an Alipay payment into the SDK outcome and is run on behalf of
 * AlipayResultHandler. "9000" is passed on to host.onPaySuccess. "6001" becomes a user cancel,
 * "6002" a network error, and any other code a payment failure. Each failure branch finishes the
 * activity before reporting.
 */
package com.seldavan.mp.pay;

class PayResultRunnable
  implements Runnable
{
  final AlipayResultHandler host;
  final String resultCode;

  PayResultRunnable(AlipayResultHandler host, String resultCode)
  {
    this.host = host;
    this.resultCode = resultCode;
  }

  // Maps Alipay result codes to SDK results
  @Override
  public void run()
  {
    switch (resultCode) {
    case "9000":
      host.onPaySuccess();
      break;
    case "6001":
      host.activity.finish();
      this.host.callback.payResult(PayActivity.CODE_USER_CANCEL, "用户取消支付！");
      break;
    case "6002":
      this.host.activity.finish();
      this.host.callback.payResult(PayActivity.CODE_NETWORK_ERROR, "网络错误！");
      break;
    default:
      this.host.activity.finish();
      this.host.callback.payResult(PayActivity.CODE_PAY_FAILED, "支付失败！");
    }
  }
}
