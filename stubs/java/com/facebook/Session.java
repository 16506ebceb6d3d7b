// Stand-in for the Facebook SDK (no Facebook server): sign-in with the device's first account.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static Session activeSession;
    /** Callbacks of resumed UiLifecycleHelpers: they hear every change of the active session. */
    static final List<StatusCallback> helperCallbacks = new ArrayList<>();

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.OPENING;
    private String accessToken;
    private Date expirationDate;
    String userId;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(final Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null; // no cached token to open without the login UI
        }
        final Session session = new Session();
        activeSession = session;
        session.callbacks.add(callback);
        session.setState(SessionState.OPENING, null);
        // No Facebook login is shown: the name of the device's first account becomes the user,
        // where the SDK shows Facebook's login UI.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session.state != SessionState.OPENING) {
                return;
            }
            Account[] accounts = AccountManager.get(activity).getAccounts();
            if (accounts.length == 0) {
                session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No account on the device"));
                return;
            }
            session.userId = Request.signIn(accounts[0].name);
            session.accessToken = UUID.randomUUID().toString().replace("-", "");
            session.expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            session.setState(SessionState.OPENED, null);
        });
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        expirationDate = null;
        setState(SessionState.CLOSED, null);
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> listeners = new ArrayList<>(callbacks);
        if (this == activeSession) {
            listeners.addAll(helperCallbacks);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback listener : listeners) {
                listener.call(this, newState, exception);
            }
        });
    }
}
