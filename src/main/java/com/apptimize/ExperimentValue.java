package com.apptimize;

/**
 * A typed value for an experiment; an available value is a preview, used only in debug mode.
 */
public class ExperimentValue {
    private final Class<?> type;
    private final Object value;
    private final boolean available;

    public ExperimentValue(Class<?> type, Object value, boolean available) {
        this.type = type;
        this.value = value;
        this.available = available;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean isAvailable() {
        return available;
    }
}
