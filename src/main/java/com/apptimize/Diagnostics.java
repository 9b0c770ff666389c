/*
 * Counts how often each diagnostic code is reported.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts the diagnostic codes reported by the SDK.
 */
public class Diagnostics {
    final Map<DiagnosticCode, Integer> counts = new EnumMap<>(DiagnosticCode.class);

    public synchronized void report(DiagnosticCode code) {
        // merge starts a code at 1 and adds 1 on each later report; three VALUE_MISMATCH reports
        // leave 3.
        counts.merge(code, 1, Integer::sum);
    }

    /**
     * The detail task runs after the count is updated, outside the monitor.
     */
    public void report(DiagnosticCode code, Runnable detail) {
        report(code);
        detail.run();
    }
}
