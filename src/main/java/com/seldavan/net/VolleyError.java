/*
 * Wraps every request failure in one type: the message form carries a status text, the cause form
 * an exception.
 */
package com.seldavan.net;

/**
 * Error of a request: no connection, a timeout, an error status or an unreadable reply.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
