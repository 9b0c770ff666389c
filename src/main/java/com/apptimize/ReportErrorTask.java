package com.apptimize;

import org.json.JSONException;

/**
 * Drops the cached value of a setting whose value could not be saved.
 */
public class ReportErrorTask implements Runnable {
    private final SettingsSync sync;
    private final Registration<?> registration;

    public ReportErrorTask(SettingsSync sync, Registration<?> registration, JSONException error) {
        this.sync = sync;
        this.registration = registration;
    }

    @Override public void run() {
        sync.remove(registration.getHandler().getName());
    }
}
