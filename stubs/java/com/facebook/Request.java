// Stand-in for the Facebook SDK (no Facebook server): Graph requests answered by a small in-memory Graph.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /** The Graph: objects by id. A user is {id, name}; an app request sent to a user is stored as "<requestId>_<userId>". */
    private static final Map<String, JSONObject> graph = new LinkedHashMap<>();
    private static long lastId = 100000;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        new Request(session, "me", null, HttpMethod.GET, response ->
                callback.onCompleted(response.json == null ? null : new GraphUser(response.json), response)).executeAsync();
    }

    /**
     * Returns nothing here, whereas the SDK's executeAsync returns a RequestAsyncTask; the answer
     * comes from the in-memory Graph, posted to the main thread.
     */
    public void executeAsync() {
        RequestBatch batch = new RequestBatch();
        batch.add(this);
        executeBatchAsync(batch);
    }

    public static void executeBatchAsync(final RequestBatch requests) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Request request : requests) {
                Response response = request.answer();
                if (request.callback != null) {
                    request.callback.onCompleted(response);
                }
            }
        });
    }

    /** The Graph user of a signed-in account, made at its first sign-in; returns the user id. */
    static String signIn(String name) {
        for (JSONObject object : graph.values()) {
            if (name.equals(object.optString("name")) && !object.has("from")) {
                return object.optString("id");
            }
        }
        String id = newId();
        try {
            graph.put(id, new JSONObject().put("id", id).put("name", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    private static String newId() {
        return Long.toString(++lastId);
    }

    private Response answer() {
        // Only the session's state is checked, never its access token, whereas the Graph API
        // validates the token it is sent.
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(190, "OAuthException", "An active access token must be used."));
        }
        String me = session.userId;
        String path = graphPath.equals("me") || graphPath.startsWith("me/") ? me + graphPath.substring(2) : graphPath;
        try {
            switch (httpMethod) {
                case GET: {
                    JSONObject object = find(path, me);
                    return object != null ? new Response(object, null) : unknown(path);
                }
                case DELETE:
                    return graph.remove(path) != null
                            ? new Response(new JSONObject().put("FACEBOOK_NON_JSON_RESULT", true), null) : unknown(path);
                default:
                    return post(path, me);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(1, "GraphMethodException", e.getMessage()));
        }
    }

    /** An object by id; a request id alone finds the copy sent to me, else the first copy stored. */
    private static JSONObject find(String path, String me) {
        JSONObject object = graph.containsKey(path) ? graph.get(path) : graph.get(path + "_" + me);
        if (object != null) {
            return object;
        }
        for (Map.Entry<String, JSONObject> entry : graph.entrySet()) {
            if (entry.getKey().startsWith(path + "_") && entry.getValue().has("to")) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Response unknown(String path) {
        return new Response(null, new FacebookRequestError(803, "OAuthException",
                "(#803) Some of the aliases you requested do not exist: " + path));
    }

    /** "me/feed" stores a post and answers its id; "me/apprequests" stores a request for each recipient. */
    private Response post(String path, String me) throws JSONException {
        JSONObject from = new JSONObject().put("name", graph.get(me).optString("name")).put("id", me);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject fields = new JSONObject().put("from", from).put("created_time", iso.format(new Date()));
        for (String key : parameters.keySet()) {
            if (!fields.has(key) && parameters.getString(key) != null) {
                fields.put(key, parameters.getString(key));
            }
        }
        String id = newId();
        if (path.equals(me + "/feed")) {
            String postId = me + "_" + id;
            graph.put(postId, new JSONObject(fields.toString()).put("id", postId));
            return new Response(new JSONObject().put("id", postId), null);
        }
        if (path.equals(me + "/apprequests")) {
            String to = parameters.getString("to", parameters.getString("suggestions", ""));
            JSONArray recipients = new JSONArray();
            for (String userId : to.split(",")) {
                if (!userId.trim().isEmpty()) {
                    recipients.put(userId.trim());
                }
            }
            if (recipients.length() == 0) {
                return new Response(null, new FacebookRequestError(100, "OAuthException", "(#100) No recipients"));
            }
            for (int i = 0; i < recipients.length(); i++) {
                String userId = recipients.getString(i);
                JSONObject recipient = new JSONObject().put("id", userId);
                if (graph.containsKey(userId)) {
                    recipient.put("name", graph.get(userId).optString("name"));
                }
                graph.put(id + "_" + userId, new JSONObject(fields.toString()).put("id", id + "_" + userId).put("to", recipient));
            }
            return new Response(new JSONObject().put("request", id).put("to", recipients), null);
        }
        // Only me/feed and me/apprequests posts are served; other paths get this error, while the
        // Graph API accepts many other post targets.
        return new Response(null, new FacebookRequestError(100, "GraphMethodException", "Unsupported post request."));
    }
}
