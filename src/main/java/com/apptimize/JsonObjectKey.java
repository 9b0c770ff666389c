/*
 * Typed key whose cached text parses as a JSON object; malformed text throws JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectKey implements TypedKey<JSONObject> {
    @Override public JSONObject parse(String value) throws JSONException {
        return new JSONObject(value);
    }
}
