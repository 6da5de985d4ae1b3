/*
 * Stand-in for Alipay's H5PayResultModel: the result code of an H5 payment
 * ("9000" paid, "6001" cancelled, "6002" network error).
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
