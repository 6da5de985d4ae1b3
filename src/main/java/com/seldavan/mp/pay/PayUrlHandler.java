package com.seldavan.mp.pay;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.seldavan.mp.XxBeiResult;
import com.seldavan.mp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class PayUrlHandler {
    /**
     * Package-visible so UpdateDialogListener can finish the activity and report the result.
     */
    PayActivity activity;
    XxBeiResult result;

    PayUrlHandler(PayActivity activity, XxBeiResult result) {
        this.activity = activity;
        this.result = result;
    }

    final boolean handleUrl(WebView view, String url) {
        if (url.startsWith("weixin://")) {
            // The progress dialog is dismissed before handing off; if no app can open the URL,
            // openUrl shows the update dialog.
            this.activity.progressDialog.dismiss();
            this.openUrl(view, url);
            return true;
        } else if (!TextUtils.isEmpty(this.parseJson(url).optString("appid", ""))) {
            JSONObject payParams = this.parseJson(url);
            String appId = payParams.optString("appid");
            // Stored statically so the 32-character branch, reached on a later call, can send the
            // same app id.
            PayActivity.wxAppId = appId;

            // Prefer the current WeChat open SDK, fall back to the legacy SDK
            try {
                // The lookup only probes which WeChat SDK is on the classpath; with neither
                // present, the payment ends with CODE_SYSTEM_BUSY.
                Class.forName("com.tencent.mm.opensdk.modelpay.PayReq");
                IWXAPI api = WXAPIFactory.createWXAPI(this.activity, appId, true);
                WxPayInvoker.send(payParams, appId, api);
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName("com.tencent.mm.sdk.modelpay.PayReq");
                    com.tencent.mm.sdk.openapi.IWXAPI legacyApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this.activity, appId, true);
                    LegacyWxPayInvoker.send(payParams, appId, legacyApi);
                } catch (ClassNotFoundException e1) {
                    Logger.log(Log.WARN, e1.toString() + ": 您并未集成微信SDK");
                    activity.finish();
                    this.result.payResult(PayActivity.CODE_SYSTEM_BUSY, "调用微信支付失败");
                }
            }

            return true;
        } else if (url.length() == 32) {
            try {
                RequestMsg msg = new RequestMsg();
                msg.setTokenId(url);
                msg.setTradeType(MainApplication.WX_APP_TYPE);
                msg.setAppId(PayActivity.wxAppId);
                PayPlugin.unifiedAppPay(this.activity, msg);
            } catch (Exception e) {
                this.showUpdateDialog(view.getContext());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Never throws: invalid JSON gives an empty object, which callers read through optString
     * defaults.
     */
    private JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void openUrl(WebView view, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            this.showUpdateDialog(view.getContext());
        }

    }

    /**
     * Not cancelable, so the user can leave only through the button, whose listener finishes the
     * activity and reports CODE_WECHAT_VERSION_ERROR.
     */
    private void showUpdateDialog(Context context) {
        (new Builder(context)).setTitle("支付提示").setCancelable(false).setMessage("微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本").setPositiveButton("确定", new UpdateDialogListener(this)).show();
    }
}
