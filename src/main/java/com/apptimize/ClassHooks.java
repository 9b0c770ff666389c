package com.apptimize;

/**
 * Holds the probe method that the hook check hooks and calls.
 */
class ClassHooks {
    static String a(String value) {
        return value;
    }
}
