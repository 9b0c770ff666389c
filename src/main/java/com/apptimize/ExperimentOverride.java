package com.apptimize;

/**
 * Names the variant of a code-block test to run: the variant name is the test method.
 */
public class ExperimentOverride extends ExperimentValue {
    private final String variantName;

    public ExperimentOverride(String testName, String variantName, boolean available, Class<?> type, Object value) {
        super(type, value, available);
        this.variantName = variantName;
    }

    public String getName() {
        return variantName;
    }
}
