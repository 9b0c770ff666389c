package com.apptimize;

/**
 * Guards the values that SettingsSync saves and hears when they are saved.
 */
public interface SyncLock {
    void onSaved();
}
