/*
 * Decides after each timeout whether RequestQueue may send the request again, and with how long a
 * timeout.
 */
package com.seldavan.net;

/**
 * Retries a timed out request while retries remain, the timeout growing by the backoff each time.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // Example: initial 1000 ms, backoff 1.0, one retry: the first timeout sets the count to 1
        // and the timeout to 2000 ms, and a second send follows; the second timeout sets the count
        // to 2, which is above 1, so it throws. maxNumRetries 1 thus means two sends.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        // The count is compared after the increment, so the timeout also grows on the call that
        // gives up.
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
