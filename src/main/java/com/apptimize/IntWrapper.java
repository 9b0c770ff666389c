package com.apptimize;

/**
 * An Integer value with an optional name.
 */
public class IntWrapper {
    private final Integer value;

    public IntWrapper(String name, Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
