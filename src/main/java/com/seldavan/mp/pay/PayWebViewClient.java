/*
 * Builds the payment WebView, installs itself as its WebViewClient and makes it the activity's
 * content view. Navigation goes first to WebPayUrlHandler and then to PayUrlHandler; main-frame
 * load errors end the payment with a network error, and on the result page the body HTML is passed
 * to the H5JsBridge registered as "h5sdk". The handlers and the bridge all share the activity's
 * XxBeiResult.
 */
package com.seldavan.mp.pay;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldavan.mp.XxBeiResult;

final class PayWebViewClient extends WebViewClient {
    private PayActivity activity;
    private XxBeiResult result;
    private WebView webView;
    private WebPayUrlHandler webPayUrlHandler;
    private PayUrlHandler urlHandler;

    PayWebViewClient(PayActivity activity, XxBeiResult result) {
        this.activity = activity;
        this.result = result;
        this.webPayUrlHandler = new WebPayUrlHandler(activity, result);
        this.urlHandler = new PayUrlHandler(activity, result);
        // Created here so setupWebView and setContentView act on the same instance.
        this.webView = new WebView(activity);
        this.setupWebView();
        activity.setContentView(this.webView);

    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.setWebViewClient(this);
        this.webView.setWebChromeClient(new JsDialogChromeClient());
        this.webView.setVisibility(View.GONE);
        // Scripts reach H5JsBridge as window.h5sdk, the name onPageFinished relies on.
        this.webView.addJavascriptInterface(new H5JsBridge(this.activity, this.result), "h5sdk");
        String url = "";
        int port = 80;
        // The application's class name is passed to WebViewConfigurator as ua, together with an
        // empty url and port 80.
        String ua = this.activity.getApplication().getClass().getName();
        WebViewConfigurator.configure(this.webView, url, port, ua);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Short-circuits: PayUrlHandler is asked only when WebPayUrlHandler returns false, and
        // true from either keeps the WebView from loading the URL itself.
        return webPayUrlHandler.shouldOverrideUrl(view, url) || urlHandler.handleUrl(view, url);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load instead of proceeding.
        handler.cancel();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Sub-resource failures are ignored; only a main-frame failure ends the payment, after the
        // progress dialog is dismissed.
        if (!request.isForMainFrame()) {
            return;
        }
        this.activity.progressDialog.dismiss();
        this.activity.finish();
        this.result.payResult(PayActivity.CODE_NETWORK_ERROR, "网络错误！");
    }

    public final void onPageFinished(WebView view, String url) {
        // On the result page, hand the page body to the "h5sdk" JS interface
        if (url.startsWith(OrderValidator.RESULT_URL)) {
            view.loadUrl("javascript:window.h5sdk.webJson(document.getElementsByTagName('body')[0].innerHTML);");
        }

        super.onPageFinished(view, url);
    }

    /**
     * Feeds a URL through the same handler chain as page navigation; the boolean result is
     * dropped.
     */
    void loadUrl(String url) {
        this.shouldOverrideUrlLoading(this.webView, url);
    }
}
