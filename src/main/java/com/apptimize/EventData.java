package com.apptimize;

/**
 * The value tracked with an event.
 */
public class EventData {
    private final double value;

    public EventData(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
