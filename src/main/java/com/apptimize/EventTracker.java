package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Tracks whether the app is in the foreground and which activity was resumed last.
 */
public class EventTracker {
    volatile boolean foreground;
    volatile WeakReference<Activity> activity = new WeakReference<>(null);

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void handleActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
