/*
 * Typed key whose cached text parses as a JSON array; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayKey implements TypedKey<JSONArray> {
    @Override public JSONArray parse(String value) throws JSONException {
        return new JSONArray(value);
    }
}
