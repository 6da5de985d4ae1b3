/*
 * Hosts the whole payment flow. onCreate validates the caller's order through OrderValidator and
 * posts it via OrderRequester. The reply reaches onReply, which verifies the signed pay URL and
 * loads it in PayWebViewClient. Results come back through onNewIntent for WeChat, the web and
 * Alipay handlers, the 15 s timeout or the cancel dialog. Each of these finishes the activity and
 * reports a single code to payContext's result callback.
 */
package com.seldavan.mp.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.seldavan.mp.pay.dialog.ConfirmDialog;
import com.seldavan.mp.utils.Logger;
import com.seldavan.net.DefaultRetryPolicy;
import com.seldavan.net.Request;
import com.seldavan.net.RequestQueue;
import com.seldavan.net.Response;
import com.seldavan.net.VolleyError;
import com.seldavan.net.toolbox.JsonObjectRequest;
import com.seldavan.net.toolbox.NetWorkConnect;
import com.seldavan.net.toolbox.Volley;

import org.json.JSONObject;

public final class PayActivity extends Activity
  implements RequestQueue.RequestFinishedListener, Response.Listener, NetWorkConnect
{
  protected static final int CODE_SUCCESS = 20000;
  protected static final int CODE_ORDER_ERROR = 10009;
  public static final int CODE_SIGN_ERROR = 10012;
  protected static final int CODE_PAY_FAILED = 10020;
  public static final int CODE_OTHER_30100 = 30100;
  protected static final int CODE_USER_CANCEL = 30101;
  public static final int CODE_NETWORK_ERROR = 30102;
  protected static final int CODE_ALIPAY_ERROR = 30103;
  protected static final int CODE_WECHAT_VERSION_ERROR = 30104;
  protected static final int CODE_SYSTEM_BUSY = 9999;
  private static final String ORDER_REQUEST_TAG = "1001";
  protected static final String ORDER_URL = "http://api.paygate.example:7500/order";
  /**
   * Cleared once starting the timer throws; after that the timer is never started or canceled
   * again.
   */
  private boolean timerUsable = true;
  private CountDownTimer timeoutTimer;
  OrderValidator payContext;
  /**
   * Static so the WeChat entry activity can read the app id when it builds its API; onCreate sets
   * it from the launching intent.
   */
  protected static String wxAppId;
  protected ProgressDialog progressDialog;
  /**
   * Set by PayTimeoutTimer when it fires, so onDestroy skips canceling a timer that already ran
   * out.
   */
  boolean timedOut = false;
  private OrderRequester orderRequester;
  private ConfirmDialog confirmDialog;
  private RequestQueue requestQueue;
  private PayWebViewClient webViewClient;
  private byte[] platformKey;

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestQueue = Volley.newRequestQueue(this);
    requestQueue.addRequestFinishedListener(this);
    progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Dialog);
    progressDialog.setMessage("正在加载支付组件中");
    progressDialog.setOnKeyListener(new BackKeyListener(this));
    requestOrder();

    wxAppId = getIntent().getStringExtra("wx_appid");

    confirmDialog = new ConfirmDialog(this, new CancelClickListener(this), "提  示", "您确定要取消支付吗？");
    confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The timer runs 15 000 ms with 1 000 ms ticks. onResume starts it and onPause cancels it, so
    // every resume restarts the full 15 s.
    timeoutTimer = new PayTimeoutTimer(this, 15000L, 1000L);
  }

  private void requestOrder() {
    payContext = new OrderValidator(this);
    platformKey = this.getIntent().getByteArrayExtra("sign");
    // When the order is invalid, nothing is requested, and orderRequester and webViewClient stay
    // null.
    if (!payContext.isValid())
    {
      return;
    }
    JSONObject orderParams = payContext.buildParams();

    // Both helpers report to the same result callback taken from payContext.
    webViewClient = new PayWebViewClient(this, payContext.getResult());
    orderRequester = new OrderRequester(this, payContext.getResult());
    JsonObjectRequest request = orderRequester.buildOrderRequest(orderParams);

    // Volley-style policy: 50 000 ms initial timeout, one retry, backoff multiplier 1.0.
    request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
    request.setTag(ORDER_REQUEST_TAG);
    requestQueue.add(request);
  }

  // Result delivered by the WeChat pay entry activity
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);

    // The WeChat entry activity sends resp.errCode as wxcode, and a missing extra defaults to -6,
    // which falls to the default branch. A code of 0 does not report success directly; it starts
    // the server-side order query, and that query's callback decides the result.
    int wxCode = intent.getIntExtra("wxcode", -6);
    finish();
    switch (wxCode)
    {
    case -2:
      payContext.getResult().payResult(CODE_USER_CANCEL, "用户取消支付！");
      break;
    case -1:
      payContext.getResult().payResult(CODE_PAY_FAILED, "支付失败");
      break;
    case 0:
      orderRequester.startQueryPay(payContext);
      break;
    default:
      payContext.getResult().payResult(CODE_SYSTEM_BUSY, "请勿输入异常状态");
      break;
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showCancelDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  final void showCancelDialog() {
    confirmDialog.show();
  }

  @Override
  protected final void onResume() {
    super.onResume();
    // Starting may throw; in that case the timer is disabled for the rest of the activity's life
    // instead of being retried.
    if ((timeoutTimer != null) && (timerUsable))
    {
      try
      {
        timeoutTimer.start();
      } catch (Exception e) {
        timerUsable = false;
      }
    }

    // Runs on every resume, including the first, but startQueryPay acts only once a verified pay
    // URL exists, for example when the user returns from the Alipay app.
    orderRequester.startQueryPay(payContext);
  }

  @Override
  protected final void onPause() {
    super.onPause();
    if ((timeoutTimer != null) && (timerUsable))
      timeoutTimer.cancel();
  }

  @Override
  protected final void onDestroy()
  {
    super.onDestroy();
    // Skipped after a timeout because the timer has already run out.
    if ((!timedOut) && (timeoutTimer != null) && (timerUsable)) {
      timeoutTimer.cancel();
    }
    confirmDialog.cancel();
    progressDialog.dismiss();
    confirmDialog = null;
  }

  @Override
  public void finish() {
    // Dismissing the progress dialog first keeps it from outliving the finishing activity.
    if ((progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.dismiss();
    }
    super.finish();
  }

  @Override
  public void onResponse(String response)
  {
    // Shows the loading dialog when this callback fires, unless the activity is closing;
    // onRequestFinished dismisses it again.
    if (!isFinishing())
      progressDialog.show();
  }

  public void onReply(String tag, JSONObject reply)
  {
    // A missing resultCode defaults to 10018, which is not CODE_SUCCESS and so takes the failure
    // branch.
    if (reply.optInt("resultCode", 10018) == CODE_SUCCESS) {
      String payUrl = orderRequester.verifyAndExtractPayUrl(reply, platformKey);
      if (payUrl != null) {
        webViewClient.loadUrl(payUrl);
      } else if (!isFinishing()) {
        finish();
        payContext.getResult().payResult(CODE_SYSTEM_BUSY, "系统繁忙!");
      }
    }
    else {
      finish();
      // The server's own code and msg are passed through, defaulting to CODE_PAY_FAILED and a
      // generic failure text.
      payContext.getResult().payResult(reply.optInt("resultCode", CODE_PAY_FAILED), reply.optString("msg", "支付失败"));
    }
  }

  @Override
  public void onErrorResponse(String tag, VolleyError error) {
    Logger.log(Log.WARN, error.toString());
    finish();

    // Every network or request error is reported the same way, as CODE_NETWORK_ERROR.
    payContext.getResult().payResult(CODE_NETWORK_ERROR, "网络错误");
  }

  @Override
  public void onRequestFinished(Request request)
  {
    // Every finished request, whether it succeeded or failed, hides the progress dialog.
    progressDialog.dismiss();
  }

  @Override
  public void onReply(String tag, Object reply)
  {
    // Bridges the untyped listener callback to the JSONObject overload; a reply of any other type
    // would throw ClassCastException.
    onReply(tag, (JSONObject)reply);
  }
}
