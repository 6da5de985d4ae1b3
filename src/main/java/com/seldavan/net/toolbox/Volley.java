/*
 * Builds RequestQueues that deliver replies on the main thread; each call makes a new queue with
 * its own worker thread.
 */
package com.seldavan.net.toolbox;

import android.content.Context;

import com.seldavan.net.MainThreadDelivery;
import com.seldavan.net.RequestQueue;

public class Volley {

    /** A request queue that delivers on the main thread. */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new MainThreadDelivery());
    }
}
