package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the view tree.
 */
public interface ViewNode {
    JSONObject toJson() throws JSONException;
}
