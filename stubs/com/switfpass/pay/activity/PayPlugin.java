/*
 * Stand-in for the SwiftPass plug-in's PayPlugin. It pays nothing: it fails where the WeChat app
 * (com.tencent.mm) is not installed, and else does nothing.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    /**
     * msg goes unused here, while the SwiftPass plug-in builds its WeChat payment from it.
     */
    public static void unifiedAppPay(Activity activity, RequestMsg msg) throws PackageManager.NameNotFoundException {
        activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
    }
}
