/*
 * Adjusts a WebView's settings before the cashier page loads; only the user agent is changed.
 */
package com.seldavan.mp.pay;

import android.webkit.WebSettings;
import android.webkit.WebView;

final class WebViewConfigurator
{
  // Appends ua to the WebView's user agent; url and port name a proxy, and none is given
  static void configure(WebView webView, String url, int port, String ua)
  {
    WebSettings settings = webView.getSettings();
    // The default agent stays in front; e.g. agent "A" with ua "B" gives "A B".
    settings.setUserAgentString(settings.getUserAgentString() + " " + ua);
  }
}
