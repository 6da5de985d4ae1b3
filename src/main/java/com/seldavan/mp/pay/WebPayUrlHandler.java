/*
 * Decides, for each URL the pay WebView navigates to, whether the page or the app handles it. The
 * gateway's result page means success, and Alipay's H5 gateway URL goes to the Alipay SDK. Schemes
 * starting with alipay, and intent: URIs, open an external app, while other http(s) pages load in
 * the same view. tel: opens the dialer, and anything else returns false so the WebView handles it.
 * App hand-offs that fail finish the activity and report through callback.
 */
package com.seldavan.mp.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.seldavan.mp.XxBeiResult;

import java.util.HashMap;

final class WebPayUrlHandler
{
  PayActivity activity;
  XxBeiResult callback;
  /**
   * Passed as extra HTTP headers when loading alipay.com pages, since WebView.loadUrl(String, Map)
   * takes the map as headers.
   */
  private HashMap postData;

  WebPayUrlHandler(PayActivity payActivity, XxBeiResult result)
  {
    this.activity = payActivity;
    this.callback = result;
    this.postData = new HashMap();
    this.postData.put("payType", "Android");
  }

  final boolean shouldOverrideUrl(WebView view, String url)
  {
    // Checked before the generic http branch because the result page also starts with http:. Here
    // success is reported before finish, while the failure paths finish first.
    if (url.startsWith("http://api.paygate.example/Api/index.php?m=api&c=h5&a=result")) {
      this.activity.progressDialog.dismiss();
      this.callback.payResult(PayActivity.CODE_SUCCESS, "支付成功！");
      this.activity.finish();
    } else if ((url.startsWith("http:")) || (url.startsWith("https"))) {
      if (url.startsWith("https://wappaygw.alipay.com/service/rest.htm")) {
        payFromH5Url(url);
      } else {
        // The scheme parameter's value is handled as a new URL, so a value starting with alipay
        // reaches the app-launch branch. Without the parameter, the link falls through to normal
        // loading.
        if (url.startsWith("https://ds.alipay.com/") && (Uri.parse(url).getQueryParameter("scheme") != null))
          return shouldOverrideUrl(view, Uri.parse(url).getQueryParameter("scheme"));
        if (url.contains("alipay.com")) {
          this.activity.progressDialog.show();
          view.loadUrl(url, this.postData);
        } else {
          view.loadUrl(url);
        }
      }
    }
    else if (url.startsWith("alipay")) {
      this.activity.progressDialog.dismiss();
      openAlipayUri(view.getContext(), url);
    } else if (url.startsWith("intent:")) {
      this.activity.progressDialog.dismiss();
      openIntentUri(view.getContext(), url);
    } else {
      // Any scheme not handled above returns false, which leaves the URL to the WebView's default
      // handling.
      if (!url.startsWith("tel:"))
        return false;
      this.activity.progressDialog.dismiss();
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
        view.getContext().startActivity(intent);
      } catch (Exception e) {
        // No app takes the phone link: stay on the page
      }
    }

    // true tells the WebView that the URL was handled here.
    return true;
  }

  private synchronized void openAlipayUri(Context context, String uri)
  {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(uri));
      context.startActivity(intent);
    } catch (Exception e) {
      this.activity.finish();
      this.callback.payResult(PayActivity.CODE_ALIPAY_ERROR, "支付宝调起失败，该通道暂无法通过H5进行支付");
    }
  }

  /**
   * Only a non-empty order-info string starts H5PayThread, where it arrives as payUrl; an empty
   * result ends the flow as CODE_PAY_FAILED.
   */
  private void payFromH5Url(String url) {
    PayTask payTask = new PayTask(this.activity);
    String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
    if (!TextUtils.isEmpty(orderInfo))
      new H5PayThread(this, payTask, orderInfo).start();
    else {
      this.activity.finish();
      this.callback.payResult(PayActivity.CODE_PAY_FAILED, "支付失败！意外订单错误");
    }
  }

  private synchronized void openIntentUri(Context context, String uri) {
    try {
      Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
      // Adding BROWSABLE and clearing the component and selector limits the parsed intent to
      // activities that accept browsable links, instead of any explicit target named in the URI.
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      context.startActivity(intent);
    } catch (Exception e) {
      this.activity.finish();

      this.callback.payResult(PayActivity.CODE_ALIPAY_ERROR, "支付宝调起失败，该通道暂无法通过H5进行支付");
    }
  }
}
