package com.seldavan.net;

/**
 * Cache of responses. Replies are not cached, so only the entry type is used.
 */
public interface Cache {

    /** Cache metadata of a response. */
    class Entry {
    }
}
