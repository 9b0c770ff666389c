/*
 * Writes a warning whose message and detail are joined by a newline.
 */
package com.apptimize;

import android.util.Log;

public class RuntimeLog {
    public void log(String tag, String message, String detail) {
        Log.w(tag, message + '\n' + detail);
    }
}
