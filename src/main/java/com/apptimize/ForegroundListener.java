/*
 * Keeps the tracker's foreground flag in step with the lifecycle: set to true on foreground,
 * cleared on any activity pause or stop.
 */
package com.apptimize;

import android.app.Activity;

class ForegroundListener implements LifecycleListener {
    final EventTracker tracker;

    ForegroundListener(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override public void onForeground() {
        tracker.setForeground(true);
    }

    @Override public void onActivityPaused(Activity activity) {
        tracker.setForeground(false);
    }

    @Override public void onActivityStopped(Activity activity) {
        // A stop is handled exactly like a pause.
        onActivityPaused(activity);
    }
}
