package com.apptimize;

import org.json.JSONException;

/**
 * A setting kept by SettingsSync: its name, the value to save, and where a loaded value goes.
 */
public interface ValueHandler<T> {
    String getName();

    void apply(T value);

    boolean shouldRemove();

    T getValue() throws JSONException;
}
