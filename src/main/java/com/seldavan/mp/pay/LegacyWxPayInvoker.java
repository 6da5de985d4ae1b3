/*
 * Builds a WeChat PayReq from the gateway's params through the older com.tencent.mm.sdk API; its
 * field mapping is line for line the same as WxPayInvoker's.
 */
package com.seldavan.mp.pay;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

final class LegacyWxPayInvoker
{
  // Sends the gateway's WeChat pay params to WeChat through the legacy SDK
  static void send(JSONObject payParams, String appId, IWXAPI api)
  {
    PayReq req = new PayReq();
    // optString gives an empty string for a missing key, so a gap in the params reaches WeChat as
    // an empty field rather than as an error.
    req.appId = payParams.optString("appid");
    req.partnerId = payParams.optString("partnerid");
    req.prepayId = payParams.optString("prepayid");
    req.nonceStr = payParams.optString("noncestr");
    req.timeStamp = payParams.optString("timestamp");
    req.packageValue = payParams.optString("package");
    req.sign = payParams.optString("sign");
    // The app is registered under the host's app id before the request is sent.
    api.registerApp(appId);
    api.sendReq(req);
  }
}
