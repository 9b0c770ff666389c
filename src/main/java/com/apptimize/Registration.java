package com.apptimize;

/**
 * A setting registered with SettingsSync: its typed key and its handler.
 */
public class Registration<T> {
    private TypedKey<T> key;
    private ValueHandler<T> handler;

    public void setKey(TypedKey<T> key) {
        this.key = key;
    }

    public void setHandler(ValueHandler<T> handler) {
        this.handler = handler;
    }

    public TypedKey<T> getKey() {
        return key;
    }

    public ValueHandler<T> getHandler() {
        return handler;
    }
}
