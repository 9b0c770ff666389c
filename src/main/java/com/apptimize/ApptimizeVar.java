package com.apptimize;

/**
 * A dynamic variable: its name, type and default, and optionally the string value it is expected to have.
 */
public class ApptimizeVar<T> {
    final String name;
    final Class<T> type;
    final T defaultValue;
    final String expectedValue;

    public ApptimizeVar(String name, Class<T> type, T defaultValue, String expectedValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.expectedValue = expectedValue;
    }
}
