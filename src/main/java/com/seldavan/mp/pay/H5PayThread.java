/*
 * Calls PayTask.h5Pay on its own thread rather than the caller's, then passes the returned result
 * code to AlipayResultHandler along with the handler's activity and callback.
 */
package com.seldavan.mp.pay;

import com.alipay.sdk.app.PayTask;

class H5PayThread extends Thread
{
  final WebPayUrlHandler owner;
  final PayTask payTask;
  final String payUrl;

  H5PayThread(WebPayUrlHandler owner, PayTask payTask, String payUrl)
  {
    this.owner = owner;
    this.payTask = payTask;
    this.payUrl = payUrl;
  }

  @Override
  public void run()
  {
    String resultCode = this.payTask.h5Pay(payUrl, true).getResultCode();
    new AlipayResultHandler(this, owner.activity, owner.callback).handleResult(resultCode);
  }
}
