/*
 * Converts between Integer and IntWrapper: convert wraps the value with a null first argument, and
 * reverse returns the wrapper's getValue().
 */
package com.apptimize;

public class IntegerWrapperConverter implements Converter<Integer, IntWrapper> {

    @Override
    public IntWrapper convert(Integer source) {
        return new IntWrapper(null, source);
    }

    @Override public Integer reverse(IntWrapper target) {
        return target.getValue();
    }

    @Override public Class<Integer> getSourceClass() {
        return Integer.class;
    }

    @Override public Class<IntWrapper> getTargetClass() {
        return IntWrapper.class;
    }
}
