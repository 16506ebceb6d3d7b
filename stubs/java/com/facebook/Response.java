// Stand-in for the Facebook SDK (no Facebook server): the answer of the in-memory Graph to a Request.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    final JSONObject json;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return json == null ? null : new GraphObject(json);
    }
}
