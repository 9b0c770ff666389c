package com.apptimize;

import java.util.concurrent.locks.Lock;

/**
 * A read session on a Cache: holds its lock until close().
 */
public class StoreSession {
    final Cache cache;
    boolean successful;
    private final Lock lock;

    StoreSession(Cache cache, Lock lock) {
        this.cache = cache;
        this.lock = lock;
        lock.lock();
    }

    public String get(String key) {
        return cache.read(key);
    }

    public void markSuccessful() {
        successful = true;
    }

    public void close() {
        lock.unlock();
    }
}
