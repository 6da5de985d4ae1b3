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
      this.host.callback.payResult(30101, "用户取消支付！");
      break;
    case "6002":
      this.host.activity.finish();
      this.host.callback.payResult(30102, "网络错误！");
      break;
    default:
      this.host.activity.finish();
      this.host.callback.payResult(10020, "支付失败！");
    }
  }
}
