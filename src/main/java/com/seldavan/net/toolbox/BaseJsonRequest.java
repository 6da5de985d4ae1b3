package com.seldavan.net.toolbox;

import com.seldavan.net.AuthFailureError;
import com.seldavan.net.NetworkResponse;
import com.seldavan.net.Request;
import com.seldavan.net.Response;

import java.util.Map;

public abstract class BaseJsonRequest<T> extends Request<T> {

	private Map<String, String> params;
	private NetWorkConnect<T> connect;

    private BaseJsonRequest(int method, String url, Response.Listener listener, NetWorkConnect<T> errorListener) {
        super(method, url, listener, errorListener);
        // The same object serves as the error listener and as the target for parsed replies.
        this.connect = errorListener;
    }

    /**
     * Creates a new request; method 0 without params, method 1 with params.
     *
     * @param url URL to fetch the JSON at
     * @param listener Listener passed on to the request
     * @param errorListener Receives the parsed reply
     * @param params Request parameters, or null
     */
    public BaseJsonRequest(String url, Response.Listener listener, NetWorkConnect<T> errorListener, Map<String, String> params) {
        // Any non-null params map, even an empty one, selects method 1.
        this(params == null ? 0 : 1, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	@Override
	protected void deliverResponse(T response) {
		// The tag must be set before delivery, because a null tag throws here.
		connect.onReply(getTag().toString(), response);
	}

	@Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns null for requests built without params.
        return params;
    }

    /** Charset name of the protocol. */
    protected static final String PROTOCOL_CHARSET = "utf-8";
}
