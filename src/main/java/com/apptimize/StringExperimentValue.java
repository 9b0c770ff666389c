/*
 * Experiment value fixed to type String, with a typed getter for that value.
 */
package com.apptimize;

public class StringExperimentValue extends ExperimentValue {
    public StringExperimentValue(String value, boolean available) {
        super(String.class, value, available);
    }

    public String getStringValue() {
        return (String) getValue();
    }
}
