/*
 * Maps the order-query answer to the caller's result, and every branch finishes the activity
 * before reporting. Code 10006 becomes CODE_SIGN_ERROR. Any other code that is not CODE_SUCCESS is
 * reported as a user cancel.
 */
package com.seldavan.mp.pay;

import android.util.Log;

import com.seldavan.mp.XxBeiResult;
import com.seldavan.mp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class QueryResultCallback
  implements XxBeiResult
{
  final QueryPayRunnable queryRunnable;

  QueryResultCallback(QueryPayRunnable queryRunnable)
  {
    this.queryRunnable = queryRunnable;
  }

  @Override
  public void payResult(int code, String dataJson) {
    if (code == 10006) {
      this.queryRunnable.orderRequester.activity.finish();
      this.queryRunnable.orderRequester.callback.payResult(PayActivity.CODE_SIGN_ERROR, "签名错误");
      return;
    }
    if (code != PayActivity.CODE_SUCCESS) {
      Logger.log(Log.INFO, "查不到订单数据，默认为取消支付");
      this.queryRunnable.orderRequester.activity.finish();
      this.queryRunnable.orderRequester.callback.payResult(PayActivity.CODE_USER_CANCEL, "用户取消支付");
    }
    else {
      try {
        // With CODE_SUCCESS, the data's result field decides the outcome. A result of 0, or a
        // missing field, which optInt also reads as 0, counts as a cancel. Any other value, such
        // as 1, counts as success. Data that is not JSON is also treated as a cancel.
        if (new JSONObject(dataJson).optInt("result") == 0) {
          this.queryRunnable.orderRequester.activity.finish();
          this.queryRunnable.orderRequester.callback.payResult(PayActivity.CODE_USER_CANCEL, "用户取消支付");
        } else {
          this.queryRunnable.orderRequester.activity.finish();

          this.queryRunnable.orderRequester.callback.payResult(PayActivity.CODE_SUCCESS, "支付成功！");
        }
      } catch (JSONException e) {
        Logger.log(Log.INFO, "查不到订单数据，默认为取消支付");
        this.queryRunnable.orderRequester.activity.finish();
        this.queryRunnable.orderRequester.callback.payResult(PayActivity.CODE_USER_CANCEL, "用户取消支付");
      }
    }
  }
}
