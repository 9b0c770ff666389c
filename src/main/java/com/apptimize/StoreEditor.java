package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * An edit session on a Cache: puts and removes are written on close(), and only if the session
 * was marked successful.
 */
public class StoreEditor extends StoreSession {
    private final Map<String, String> pending = new LinkedHashMap<>();

    StoreEditor(Cache cache, Lock lock) {
        super(cache, lock);
    }

    public void put(String key, String value) {
        pending.put(key, value);
    }

    public void remove(String key) {
        pending.put(key, null);
    }

    @Override public void close() {
        try {
            if (successful) {
                for (Map.Entry<String, String> e : pending.entrySet()) {
                    cache.write(e.getKey(), e.getValue());
                }
            }
        } finally {
            super.close();
        }
    }
}
