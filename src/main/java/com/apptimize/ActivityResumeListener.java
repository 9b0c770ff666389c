/*
 * Passes each resumed activity to the host's tracker through handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeListener implements ActivityCallback {
    final ActivityHost host;

    ActivityResumeListener(ActivityHost host) {
        this.host = host;
    }

    @Override public void onActivityResumed(Activity activity) {
        host.tracker.handleActivity(activity);
    }
}
