/*
 * Callback for activity resumes that ActivityHost forwards after its lifecycle listeners have been
 * told.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityCallback {
    void onActivityResumed(Activity activity);
}
