package com.apptimize;

import java.lang.reflect.Method;

/**
 * A value to set on a view through a setter, converted first.
 */
public class HandlerPair<S, T, V> {
    final Converter<S, T> converter;
    final S value;
    final Method setter;

    public HandlerPair(Converter<S, T> converter, S value, Method setter) {
        this.converter = converter;
        this.value = value;
        this.setter = setter;
    }
}
