// Stand-in for the Facebook SDK (no Facebook server): tells a resumed activity's callback of the active session's state.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    // No login activity and no token cache: nothing to restore, save or take back from an activity result.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        if (callback != null && !Session.helperCallbacks.contains(callback)) {
            Session.helperCallbacks.add(callback);
        }
    }

    public void onPause() {
        Session.helperCallbacks.remove(callback);
    }

    public void onDestroy() {
        Session.helperCallbacks.remove(callback);
    }
}
