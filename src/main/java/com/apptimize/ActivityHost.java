/*
 * Receives the application's activity lifecycle events and passes them on. Resume, pause and stop
 * go to each LifecycleListener, and a resume then also goes to each ActivityCallback. Created,
 * started, save-state and destroyed events are ignored.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the application's activity lifecycle on to the SDK's listeners and callbacks.
 */
class ActivityHost implements Application.ActivityLifecycleCallbacks {
    final EventTracker tracker;
    /**
     * Copy-on-write lists let listeners be added while an event is being delivered: each loop
     * walks a snapshot and cannot throw ConcurrentModificationException.
     */
    final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    final List<ActivityCallback> callbacks = new CopyOnWriteArrayList<>();

    ActivityHost(EventTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Every listener is told onForeground before any callback receives the resumed activity.
     */
    @Override public void onActivityResumed(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onForeground();
        }
        for (ActivityCallback callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override public void onActivityStopped(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
    }
}
