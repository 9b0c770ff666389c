/*
 * Static wrappers over android.util.Log. Only verbose output depends on the verbose flag; debug,
 * warn, error and critical always write.
 */
package com.apptimize;

import android.util.Log;

/**
 * Static logging through android.util.Log; verbose messages are written only while verbose is set.
 */
public class Logger {
    public static boolean verbose;
    public static boolean PE_FLAGGED;

    public static void verbose(String tag, String msg) {
        if (verbose) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Writes at error level, the same as error.
     */
    public static void critical(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
