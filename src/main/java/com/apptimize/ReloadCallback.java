package com.apptimize;

/**
 * The scheduled task of SettingsSync: saves its settings.
 */
public class ReloadCallback implements Runnable {
    private final SettingsSync sync;

    public ReloadCallback(SettingsSync sync) {
        this.sync = sync;
    }

    @Override public void run() {
        sync.save();
    }
}
