package com.apptimize;

/**
 * Converts a value to a target type and back.
 */
public interface Converter<S, T> {
    T convert(S source);

    S reverse(T target);

    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();
}
