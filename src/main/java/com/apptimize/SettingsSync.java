/*
 * Persists registered settings to a key-value store and restores them. Each registration pairs a
 * typed key, which parses stored strings, with a handler that names the setting, supplies its
 * value and applies a loaded one. load reads all names in one read session and applies the values
 * afterwards. save snapshots the values under the shared lock and writes them in one edit session.
 * stop makes load and save do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSync {
    /**
     * Shared key instances, assigned once in the static initializer.
     */
    public static TypedKey<JSONObject> jsonObjectType;
    public static TypedKey<JSONArray> jsonArrayType;
    public static TypedKey<Long> longType;

    private final String logTag = SettingsSync.class.getSimpleName();

    private ApptimizeRuntime runtime;
    /**
     * Kept in registration order; if two handlers share a name, they share one store key, and the
     * later one's value wins in save.
     */
    private List<Registration<?>> entries = new ArrayList<>();
    private final SyncLock lock;
    private final Flusher2 cacheProvider;
    private final Scheduler scheduler;
    /**
     * Set only by stop and never cleared; remove and schedule ignore it.
     */
    private boolean stopped = false;

    public <T> void register(TypedKey<T> key, ValueHandler<T> handler) {
        Registration<T> entry = new Registration<>();
        entry.setKey(key);
        entry.setHandler(handler);
        entries.add(entry);
    }

    public SettingsSync(final SyncLock lock, final Flusher2 cacheProvider, ApptimizeRuntime runtime) {
        this.lock = lock;
        this.cacheProvider = cacheProvider;
        this.runtime = runtime;
        this.scheduler = runtime.getSchedulerFactory().create(new ReloadCallback(this));
    }

    public void load() {
        if (!stopped) {
            Map<String, String> cached = new HashMap<>();
            StoreSession cache = cacheProvider.getStore().beginRead();
            // Values are collected first and applied only after the read session closes, so
            // handler code never runs while the store is open.
            try {
                for (Registration<?> r : entries) {
                    String value = cache.get(r.getHandler().getName());
                    cached.put(r.getHandler().getName(), value);
                }
                cache.markSuccessful();
            } finally {
                cache.close();
            }
            for (Registration<?> r : entries) {
                applyValue(cached.get(r.getHandler().getName()), r);
            }
        }
    }

    private <T> void applyValue(String value, Registration<T> r) {
        try {
            T t = null;
            // A missing stored value is still applied, as null, so the handler sees the setting as
            // absent.
            if (value != null) {
                t = r.getKey().parse(value);
            }
            r.getHandler().apply(t);
        } catch (JSONException x) {
            Logger.error(logTag, messages[2] + r.getHandler().getName(), x);
        } catch (NumberFormatException e) {
            Logger.error(logTag, messages[1] + r.getHandler().getName(), e);
        }
    }

    final void save() {
        if (!stopped && runtime.getStorage().isEnabled()) {
            Map<String, String> map = new HashMap<>();
            // The lock guards only the reading of handler values; the store is written after the
            // lock is released.
            synchronized (lock) {
                for (Registration<?> r : entries) {
                    if (r.getHandler().shouldRemove()) {
                        map.put(r.getHandler().getName(), null);
                    } else {
                        try {
                            Object value = r.getHandler().getValue();
                            if (value == null) {
                                map.put(r.getHandler().getName(), null);
                            } else {
                                map.put(r.getHandler().getName(), value.toString());
                            }
                        } catch (JSONException x) {
                            Logger.error(logTag, messages[0] + r.getHandler().getName(), x);
                            runtime.getDiagnostics().report(DiagnosticCode.SETTING_SAVE_FAILED, new ReportErrorTask(this, r, x));
                        }
                    }
                }
            }
            StoreEditor cacheEditor = cacheProvider.getStore().beginEdit();
            try {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    if (e.getValue() != null) {
                        cacheEditor.put(e.getKey(), e.getValue());
                    } else {
                        cacheEditor.remove(e.getKey());
                    }
                }
                cacheEditor.markSuccessful();
                lock.onSaved();
            } finally {
                cacheEditor.close();
            }
        }
    }

    /**
     * Removes one store key directly, with no check of the stopped flag or the registrations.
     */
    public void remove(String key) {
        if (runtime.getStorage().isEnabled()) {
            StoreEditor cacheEditor = cacheProvider.getStore().beginEdit();
            try {
                cacheEditor.remove(key);
                cacheEditor.markSuccessful();
            } finally {
                cacheEditor.close();
            }
        }
    }

    public void schedule(long delayMs) {
        if (runtime.getStorage().isEnabled()) {
            scheduler.schedule(delayMs);
        }
    }

    public void scheduleDefault() {
        schedule(2000);
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Log prefixes by failure: index 0 for save, 1 for a number parse, 2 for a JSON parse.
     */
    private static final String[] messages = {decode(""), decode(""), decode("")};

    static {
        jsonObjectType = new JsonObjectKey();
        jsonArrayType = new JsonArrayKey();
        longType = new LongKey();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
