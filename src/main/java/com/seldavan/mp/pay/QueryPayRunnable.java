/*
 * Asks the server for the order's final state after payment has left the app. It waits 3 s, then
 * calls XxBeiAPI.queryPay with the order's cporderid and the decoded private-key text, or null
 * when there is no key. QueryResultCallback turns the answer into the result.
 */
package com.seldavan.mp.pay;

import android.util.Base64;

import com.seldavan.mp.XxBeiAPI;

import java.io.UnsupportedEncodingException;

class QueryPayRunnable
  implements Runnable
{
  final OrderRequester orderRequester;
  private OrderValidator payContext;

  QueryPayRunnable(OrderRequester requester, OrderValidator validator)
  {
    this.orderRequester = requester;
    this.payContext = validator;
  }

  @Override
  public void run()
  {
    try
    {
      // An interrupt only cuts the wait short; the query still runs.
      Thread.sleep(3000L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    try {
      String key = this.orderRequester.privateKey == null ? null : new String(Base64.decode(this.orderRequester.privateKey, 0), "UTF-8");
      XxBeiAPI.queryPay(this.payContext.buildParams().optString("cporderid"), key, new QueryResultCallback(this));
    } catch (UnsupportedEncodingException e) {
      // A UTF-8 decoding failure ends the flow as a user cancel.
      this.orderRequester.activity.finish();
      this.orderRequester.callback.payResult(PayActivity.CODE_USER_CANCEL, "用户取消支付");
    }
  }
}
