/*
 * Collects key/value pairs, where a later value for the same key wins. flush writes them in
 * insertion order to the Cache within one write-locked edit session.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps entries pending until flush() writes them all in one edit session.
 */
public class FlushQueue {
    private final Cache store;
    private final Map<String, String> pending = new LinkedHashMap<>();

    FlushQueue(Cache store) {
        this.store = store;
    }

    public synchronized void add(String key, String value) {
        pending.put(key, value);
    }

    public synchronized void flush() {
        StoreEditor editor = store.beginEdit();
        try {
            for (Map.Entry<String, String> e : pending.entrySet()) {
                editor.put(e.getKey(), e.getValue());
            }
            editor.markSuccessful();
        } finally {
            editor.close();
        }
        // Pending entries are cleared only after close returns, so an exception thrown from close
        // leaves them queued for the next flush.
        pending.clear();
    }
}
