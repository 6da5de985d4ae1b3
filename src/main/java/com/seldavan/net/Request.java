/*
 * Base of the requests that RequestQueue sends. It holds the method, URL, listeners, tag and retry
 * policy, builds a POST body from getParams, and leaves parsing and typed delivery to subclasses.
 * On the main thread, deliver first tells the listener or the error listener with the tag as text,
 * and on success then hands the parsed result to deliverResponse.
 */
package com.seldavan.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request: method 0 is a GET, method 1 a POST of its params, form-encoded.
 *
 * @param <T> The type of the parsed reply
 */
public abstract class Request<T> {

    private final int method;
    private final String url;
    private final Response.Listener listener;
    private final Response.ErrorListener errorListener;
    private Object tag;
    /**
     * RequestQueue.send reads this without a null check, so it must be set before the request is
     * added.
     */
    private RetryPolicy retryPolicy;

    public Request(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Params of a POST; none by default. */
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null makes getBody return an empty body.
        return null;
    }

    /** The params, form-encoded in UTF-8. */
    byte[] getBody() throws AuthFailureError, UnsupportedEncodingException {
        // Example: params {cporderid=a b, price=0.01} give cporderid=a+b&price=0.01; pairs come in
        // the map's iteration order, with & only between pairs.
        StringBuilder body = new StringBuilder();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return body.toString().getBytes("UTF-8");
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    /** Hands a parsed reply, or its error, to the listeners with this request's tag. */
    @SuppressWarnings("unchecked")
    void deliver(Response<?> response) {
        // The tag is passed as its toString text, or as null when unset.
        String tagText = tag == null ? null : tag.toString();
        if (response.isSuccess()) {
            // The listener gets only the tag; the parsed value goes to deliverResponse.
            listener.onResponse(tagText);
            deliverResponse((T) response.result);
        } else {
            errorListener.onErrorResponse(tagText, response.error);
        }
    }
}
