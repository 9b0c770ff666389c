/*
 * Keeps experiment and tracking state in memory, guarded by the store's own monitor. It holds
 * experiment values by key, participation counts per experiment with run listeners, attributes,
 * named scopes of values, and an ordered event log. Each logged event gets the next sequence
 * number, is serialized to JSON, and is queued under that number on both the primary and backup
 * flushers. Nothing reaches disk until a queue is flushed. Map getters return shallow copies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Holds experiment data, participation, attributes, scoped values and the event log, whose
 * entries are queued on both flushers.
 */
public class ExperimentStore {
    final Session session = new Session();
    final Map<String, Object> attributes = new HashMap<>();

    private final Flusher2 primary;
    private final Flusher2 backup;
    private final Map<String, ExperimentValue> experiments = new HashMap<>();
    private final Map<String, ApptimizeTestInfo> testInfos = new LinkedHashMap<>();
    private final List<Apptimize.OnExperimentRunListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Map<String, Object>> eventLog = new LinkedHashMap<>();
    private final Map<ScopeKey, Map<String, Object>> scopes = new HashMap<>();
    /**
     * The last event number issued; it starts at 0, so the first event is 1.
     */
    private long sequence;

    public ExperimentStore(Flusher2 primary, Flusher2 backup) {
        this.primary = primary;
        this.backup = backup;
    }

    public synchronized void putExperiment(String key, ExperimentValue value) {
        experiments.put(key, value);
    }

    public synchronized ExperimentValue getExperiment(String key) {
        return experiments.get(key);
    }

    /**
     * The count is updated atomically under the monitor, but listeners are notified outside it, so
     * a listener can call back into the store. Three calls for "a" store 1, 2, 3 and report
     * firstRun as true, false, false.
     */
    public void record(String key) {
        boolean firstRun;
        synchronized (this) {
            ApptimizeTestInfo info = testInfos.get(key);
            firstRun = info == null;
            testInfos.put(key, new ApptimizeTestInfo(key, firstRun ? 1 : info.getParticipations() + 1));
        }
        for (Apptimize.OnExperimentRunListener listener : listeners) {
            listener.onExperimentRun(key, firstRun);
        }
    }

    public void addExperimentListener(Apptimize.OnExperimentRunListener listener) {
        listeners.add(listener);
    }

    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        return new LinkedHashMap<>(testInfos);
    }

    /**
     * Metadata is copied first and the event name is put last, so an event name equal to a
     * metadata key overwrites that value.
     */
    public void trackEvent(String event, EventData data, Map<String, Object> metadata) {
        Map<String, Object> entry = new HashMap<>(metadata);
        entry.put(event, data.getValue());
        addEntry(entry);
    }

    public void trackDouble(String name, double value) {
        Map<String, Object> entry = new HashMap<>();
        entry.put(name, value);
        addEntry(entry);
    }

    /**
     * Synchronized so that numbering, log order and queue order agree. The same JSON goes to both
     * queues, keyed by the decimal number, for example "1" for the first event.
     */
    private synchronized void addEntry(Map<String, Object> entry) {
        long number = ++sequence;
        eventLog.put(number, entry);
        String json = new JSONObject(entry).toString();
        primary.getQueue().add(String.valueOf(number), json);
        backup.getQueue().add(String.valueOf(number), json);
    }

    public synchronized Map<Long, Map<String, Object>> getEventLog() {
        return new LinkedHashMap<>(eventLog);
    }

    public synchronized void setDouble(String name, double value) {
        attributes.put(name, value);
    }

    public synchronized void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * Session.userId is volatile, so this needs no store lock.
     */
    public void setUserId(String userId) {
        session.userId = userId;
    }

    public String getSessionId() {
        return session.id;
    }

    public synchronized void setScopedValue(ScopeKey scope, String name, Object value) {
        scopeValues(scope).put(name, value);
    }

    public synchronized void setScopedValues(ScopeKey scope, Map<String, Object> values) {
        scopeValues(scope).putAll(values);
    }

    /**
     * Called only from synchronized methods; it creates an empty map for a scope on first use.
     */
    private Map<String, Object> scopeValues(ScopeKey scope) {
        Map<String, Object> values = scopes.get(scope);
        if (values == null) {
            values = new HashMap<>();
            scopes.put(scope, values);
        }
        return values;
    }

    public synchronized void clearScope(ScopeKey scope) {
        scopes.remove(scope);
    }

    public synchronized Map<String, Object> getScopedValues(ScopeKey scope) {
        Map<String, Object> values = scopes.get(scope);
        // An unknown or cleared scope gives a new empty map rather than null.
        return values == null ? new HashMap<String, Object>() : new HashMap<>(values);
    }
}
