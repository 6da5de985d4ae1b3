/*
 * As a VolleyError, it follows the same error delivery as a network failure.
 */
package com.seldavan.net;

/**
 * Error while building a request's credentials or params.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
