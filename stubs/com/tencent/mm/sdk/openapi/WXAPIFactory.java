/*
 * Stand-in for the legacy WeChat SDK's WXAPIFactory (not served). Its IWXAPI reaches no WeChat
 * app: registering and sending answer false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /**
     * context, appId and checkSignature are ignored here, while WeChat's factory builds its API
     * object from them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
