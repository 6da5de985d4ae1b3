/*
 * Holds one HTTP reply as RequestQueue read it.
 */
package com.seldavan.net;

import java.util.Map;

/**
 * Raw reply of the server: status, body and headers.
 */
public class NetworkResponse {

    public final int statusCode;

    /**
     * Never null from RequestQueue: an empty array when the reply had no body stream.
     */
    public final byte[] data;

    /**
     * One value per header name.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
