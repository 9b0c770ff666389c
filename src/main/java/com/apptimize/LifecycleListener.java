/*
 * Listener for the foreground, pause and stop events that ActivityHost forwards.
 */
package com.apptimize;

import android.app.Activity;

interface LifecycleListener {
    void onForeground();

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
