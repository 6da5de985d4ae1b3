/*
 * Stand-in for the legacy WeChat SDK's IWXAPI (not served): the members that the SDK calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
