/*
 * Runs each added request on one worker thread, in add order. It opens an HttpURLConnection,
 * retries timeouts through the request's retry policy and turns the reply into a Response. That
 * Response goes to the ResponseDelivery together with a runnable that tells the finished
 * listeners. Connection, status, parse and retry failures become error Responses rather than
 * exceptions.
 */
package com.seldavan.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends its requests one by one on a worker thread and hands each reply to the delivery.
 */
public class RequestQueue {

    /** Told, on the main thread, of each request once its reply or error is delivered. */
    public interface RequestFinishedListener {
        public void onRequestFinished(Request<?> request);
    }

    private final ResponseDelivery delivery;
    /**
     * Read inside the delivery runnable, on the delivery's thread.
     */
    private final List<RequestFinishedListener> finishedListeners = new ArrayList<RequestFinishedListener>();
    /**
     * No core threads and at most one: the single worker is created on demand, runs queued
     * requests one at a time in add order, and ends after 30 s idle; the queue is unbounded, so
     * add neither blocks nor rejects.
     */
    private final ExecutorService worker =
            new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public RequestQueue(ResponseDelivery delivery) {
        this.delivery = delivery;
    }

    public void addRequestFinishedListener(RequestFinishedListener listener) {
        finishedListeners.add(listener);
    }

    public <T> Request<T> add(final Request<T> request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        // Returned at once; the reply arrives later through the delivery.
        return request;
    }

    private void perform(final Request<?> request) {
        Response<?> response;
        try {
            NetworkResponse reply = send(request);
            // Redirects and error statuses both count as failures: a 302 or a 404 becomes an error
            // "HTTP status 302" or "HTTP status 404", and the body is not parsed.
            if (reply.statusCode >= 300) {
                response = Response.error(new VolleyError("HTTP status " + reply.statusCode));
            } else {
                response = request.parseNetworkResponse(reply);
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        }
        // The listener loop is passed as the runnable so that it runs after the request's
        // listeners, on the delivery's thread.
        delivery.postResponse(request, response, new Runnable() {
            @Override
            public void run() {
                for (RequestFinishedListener listener : finishedListeners) {
                    listener.onRequestFinished(request);
                }
            }
        });
    }

    /** Sends the request, again after each timeout while its retry policy allows. */
    private NetworkResponse send(Request<?> request) throws VolleyError {
        // Each pass uses the policy's current timeout, which retry enlarges.
        RetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            try {
                return open(request, retryPolicy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                // retry either returns, and the loop sends again with the longer timeout, or
                // throws this error and ends the loop.
                retryPolicy.retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }

    private static NetworkResponse open(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // The same value bounds the connect and each single read.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (request.getMethod() == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody());
                out.close();
            }
            int status = connection.getResponseCode();
            // Error statuses are read from the error stream, which may be null, and the body is
            // empty then.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, count);
                }
                in.close();
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (String name : connection.getHeaderFields().keySet()) {
                // HttpURLConnection lists the status line under a null key, so skipping it keeps
                // only named headers; getHeaderField keeps the last value of a repeated header.
                if (name != null) {
                    headers.put(name, connection.getHeaderField(name));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } finally {
            // Disconnecting in finally releases the connection after both success and failure.
            connection.disconnect();
        }
    }
}
