package com.seldavan.net;

/**
 * Interface for delivering responses and errors of requests.
 */
public interface ResponseDelivery {
	/**
	 * Delivers a response for the given request.
	 */
	public void postResponse(Request<?> request, Response<?> response);

	/**
	 * Delivers a response for the given request, together with a Runnable.
	 */
	public void postResponse(Request<?> request, Response<?> response,
			Runnable runnable);

	/**
	 * Posts an error for the given request.
	 */
	public void postError(Request<?> request, VolleyError error);
}
