package com.apptimize;

import org.json.JSONException;

/**
 * Parses a setting's cached text into its type.
 */
public interface TypedKey<T> {
    T parse(String value) throws JSONException;
}
