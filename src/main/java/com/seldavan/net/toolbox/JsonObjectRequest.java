/*
 * Parses a reply body as a JSON object in BaseJsonRequest's PROTOCOL_CHARSET; BaseJsonRequest
 * handles the params and the listeners.
 */
package com.seldavan.net.toolbox;

import com.seldavan.net.NetworkResponse;
import com.seldavan.net.Response;
import com.seldavan.net.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose reply is a JSON object; a reply that isn't one is an error.
 */
public class JsonObjectRequest extends BaseJsonRequest<JSONObject> {

    public JsonObjectRequest(String url, Response.Listener listener, NetWorkConnect<JSONObject> errorListener, Map<String, String> params) {
        super(url, listener, errorListener, params);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // An empty body or a JSON array doesn't parse as an object, so it becomes an error
            // response, which RequestQueue delivers to the error listener just like a network
            // failure.
            return Response.success(new JSONObject(new String(response.data, PROTOCOL_CHARSET)), null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
