/*
 * Stand-in for the SwiftPass plug-in's MainApplication: only its trade type constant.
 */
package com.switfpass.pay;

public class MainApplication {

    public static final String WX_APP_TYPE = "pay.weixin.app";
}
