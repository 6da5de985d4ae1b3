/*
 * The callback through which the SDK reports each payment or query outcome as a code and a
 * message.
 */
package com.seldavan.mp;

/**
 * Receives the outcome of a payment or of a payment query.
 */
public interface XxBeiResult {
    public void payResult(int code, String msg);
}
