/*
 * Lets one object receive both a request's parsed reply and, through ErrorListener, its failure.
 */
package com.seldavan.net.toolbox;

import com.seldavan.net.Response;

/**
 * Receives a request's parsed reply, or its error, with the request's tag.
 */
public interface NetWorkConnect<T> extends Response.ErrorListener {
    public void onReply(String tag, T reply);
}
