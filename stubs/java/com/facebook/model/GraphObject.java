// Stand-in for the Facebook SDK (no Facebook server): a Graph object, read through its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }
}
