/*
 * The kinds of problem the SDK counts in Diagnostics.
 */
package com.apptimize;

public enum DiagnosticCode {
    VALUE_MISMATCH,
    SETTING_SAVE_FAILED
}
