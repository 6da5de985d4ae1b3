/*
 * Posts each delivery to a Handler on the main looper, so listeners run on the main thread in post
 * order, with the optional runnable after the request's own delivery.
 */
package com.seldavan.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers responses and errors on the main thread.
 */
public class MainThreadDelivery implements ResponseDelivery {

    /**
     * Bound to the main looper at construction, whichever thread builds it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliver(response);
                // The runnable runs only after the request's listeners have seen the response, so
                // RequestQueue's finished listeners always come last.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Errors posted this way carry no runnable, so no finished listener is told of them.
        postResponse(request, Response.error(error));
    }
}
