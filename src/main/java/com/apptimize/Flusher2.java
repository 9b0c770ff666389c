package com.apptimize;

/**
 * A cache and the queue of entries waiting to be written into it.
 */
public class Flusher2 {
    private final Cache store;
    private final FlushQueue queue;

    public Flusher2(Cache store) {
        this.store = store;
        this.queue = new FlushQueue(store);
    }

    public Cache getStore() {
        return store;
    }

    public FlushQueue getQueue() {
        return queue;
    }
}
