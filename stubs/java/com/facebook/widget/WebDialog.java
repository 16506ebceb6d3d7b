// Stand-in for the Facebook SDK (no Facebook server): the "feed" and "apprequests" dialogs, sent to the in-memory Graph.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

public class WebDialog extends AlertDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private OnCompleteListener listener;

    /**
     * Shows a plain alert with the title, message and two buttons and posts the parameters
     * directly, where the SDK's dialog loads Facebook's web page in a WebView for the user to fill
     * in.
     */
    private WebDialog(Context context, final Session session, final String action, final Bundle parameters,
            OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        boolean feed = "feed".equals(action);
        setTitle(parameters.getString(feed ? "name" : "title", action));
        setMessage(parameters.getString("message"));
        setButton(BUTTON_POSITIVE, feed ? "Share" : "Send", (dialog, which) ->
                new Request(session, "me/" + action, parameters, HttpMethod.POST, response -> {
                    if (response.getError() != null) {
                        complete(null, new FacebookException(response.getError().toString()));
                        return;
                    }
                    GraphObject result = response.getGraphObject();
                    Bundle values = new Bundle();
                    if (feed) {
                        values.putString("post_id", (String) result.getProperty("id"));
                    } else {
                        values.putString("request", (String) result.getProperty("request"));
                        JSONArray to = (JSONArray) result.getProperty("to");
                        for (int i = 0; i < to.length(); i++) {
                            values.putString("to[" + i + "]", to.optString(i));
                        }
                    }
                    complete(values, null);
                }).executeAsync());
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> cancel());
        setOnCancelListener(dialog -> complete(null, new FacebookOperationCanceledException()));
    }

    private void complete(Bundle values, FacebookException error) {
        OnCompleteListener once = listener;
        listener = null;
        if (once != null) {
            once.onComplete(values, error);
        }
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("Attempted to use a Session that was not open.");
            }
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, action, parameters, listener);
        }
    }
}
