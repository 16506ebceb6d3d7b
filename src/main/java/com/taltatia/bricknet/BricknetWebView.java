/*
 * Shows one shared WebView as a movable overlay inside a full-size container added to a host
 * FrameLayout, with every piece of state held in static fields. Callers set the activity and
 * parent layout first, then call Initialise, which builds the container and the WebView on the UI
 * thread; after that, LoadHTML, SetEnabled and the sizing and position methods post their work to
 * the UI thread. Text reaches the page through SendMessage, which injects a call to
 * message.consume. Page calls to JSInterface.appcall, and back-key presses, are passed to native
 * code while holding the NativeGameLib sync object.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.taltatia.mortar.NativeGameLib;

import java.net.URLDecoder;

public class BricknetWebView extends FrameLayout {
    public static BricknetWebViewClient s_bricknetWebViewClient;
    public static JavaScriptInterface s_javascriptInterface;
    /**
     * True only while the WebView is a child of the container; SetEnabled uses it so that repeated
     * enable or disable calls do nothing.
     */
    private static boolean s_added;
    private static Activity s_activity;
    private static int s_height;
    private static BricknetWebView s_instance;
    private static boolean s_inputEnabled;
    private static int s_left;
    /**
     * Layout params shared by every add and update of the WebView, so size and margins set while
     * it is hidden still apply when it is shown again.
     */
    private static FrameLayout.LayoutParams s_frame;
    private static FrameLayout s_parentLayout;
    private static int s_screenHeight;
    private static int s_screenWidth;
    private static int s_top;
    /**
     * Last URL given to LoadHTML; the empty string means none, so CreateWebView loads nothing.
     */
    private static String s_url;
    private static WebView s_webView;
    private static int s_width;

    static {
        s_instance = null;
        s_activity = null;
        s_webView = null;
        s_screenWidth = 0;
        s_screenHeight = 0;
        s_width = 0;
        s_height = 0;
        s_left = 0;
        s_top = 0;
        s_inputEnabled = true;
        s_added = false;
        s_url = "";
        s_bricknetWebViewClient = null;
        s_javascriptInterface = null;
    }

    public static void setActivity(final Activity activity) {
        s_activity = activity;
    }

    /**
     * Passing a different parent drops the container and WebView so the next Initialise rebuilds
     * them there; passing the same parent keeps them.
     */
    public static void setFrameLayout(final FrameLayout parentLayout) {
        if (s_parentLayout != parentLayout) {
            s_instance = null;
            s_webView = null;
            s_added = false;
        }
        s_parentLayout = parentLayout;
    }

    /**
     * The overlay width is two thirds of the longer screen side, capped at the shorter side, and
     * the height is 85% of the width. On 1920x1080, 1920*0.6666 rounds to 1280, which is capped to
     * 1080, giving a height of 918.
     */
    public static void Initialise() {
        final DisplayMetrics dm = new DisplayMetrics();
        s_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        s_screenWidth = dm.widthPixels;
        s_screenHeight = dm.heightPixels;
        int max = Math.max(s_screenWidth, s_screenHeight);
        int min = Math.min(s_screenWidth, s_screenHeight);
        s_width = Math.round(max * 0.6666f);
        if (s_width > min) {
            s_width = min;
        }
        s_height = (int) (s_width * 0.85f);
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is built only once, filling the parent, while the WebView inside
                // it is placed with s_frame.
                if (s_instance == null) {
                    s_frame = new FrameLayout.LayoutParams(s_width, s_height);
                    s_frame.leftMargin = 0;
                    s_frame.topMargin = 0;
                    s_frame.rightMargin = 0;
                    s_frame.bottomMargin = 0;
                    s_frame.gravity = Gravity.TOP | Gravity.LEFT;
                    s_instance = new BricknetWebView(s_activity);
                    s_instance.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    s_parentLayout.addView(s_instance);
                }
                CreateWebView();
                LogInfo("BNUI webview initialized.");
            }
        });
    }

    /**
     * Replaces the static client and interface objects; CreateWebView reads them, so it must run
     * after this constructor, which Initialise ensures.
     */
    public BricknetWebView(final Context context) {
        super(context);
        s_bricknetWebViewClient = new BricknetWebViewClient();
        s_javascriptInterface = new JavaScriptInterface();
    }

    /**
     * With input disabled, the container takes every touch from the WebView, and onTouchEvent then
     * returns false, so the touch falls through to the views beneath.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent me) {
        return !s_inputEnabled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // While shown with input on, touches the WebView leaves unhandled are consumed here
        // instead of reaching the views behind.
        return s_inputEnabled && s_added;
    }

    /**
     * Needs CreateWebView to have run. A null message is sent as the text "null".
     */
    public static void SendMessage(final String message) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_webView.loadUrl("javascript:message.consume('" + escapeJavaScriptString(String.valueOf(message)) + "');");
            }
        });
    }

    private static String escapeJavaScriptString(final String value) {
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void LoadHTML(final String url) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL is kept even when no WebView exists yet, so CreateWebView can load it
                // later.
                s_url = url;
                if (s_webView != null) {
                    LogInfo("BNUI webview loading " + s_url + ".");
                    s_webView.loadUrl(s_url);
                }
            }
        });
    }

    /**
     * Only a change of state acts. Enabling takes a fresh reading of the screen size and adds the
     * WebView with s_frame; disabling removes it and always clears the dimming.
     */
    public static void SetEnabled(final boolean value) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value && !s_added) {
                    final DisplayMetrics dm = new DisplayMetrics();
                    s_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    s_screenWidth = dm.widthPixels;
                    s_screenHeight = dm.heightPixels;
                    // The window behind is dimmed only when the overlay accepts input.
                    if (s_inputEnabled) {
                        final Window win = s_activity.getWindow();
                        final WindowManager.LayoutParams winParams = win.getAttributes();
                        winParams.dimAmount = 0.7f;
                        // dim behind the web view
                        win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                    s_instance.addView(s_webView, s_frame);
                    s_webView.requestFocus();
                    s_added = true;
                } else if (!value && s_added) {
                    s_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    s_added = false;
                    s_instance.updateViewLayout(s_webView, s_frame);
                    s_instance.removeView(s_webView);
                }
            }
        });
    }

    /**
     * x and y are fractions of the screen size giving the overlay's centre. With a 1920 width, a
     * 1080 frame width and x 0.5, leftMargin is 960-540=420. Any exception, such as a null s_frame
     * before Initialise, is swallowed. The margins are still stored for the next show.
     */
    public static void SetScreenPosition(final float x, final float y) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    s_frame.leftMargin = (int) (x * s_screenWidth - s_frame.width / 2);
                    s_frame.topMargin = (int) (y * s_screenHeight - s_frame.height / 2);
                    s_instance.updateViewLayout(s_webView, s_frame);
                } catch (Exception ex) {
                }
            }
        });
    }


    public static void SetOverlayOpacity(final float value) {
    }

    public static int GetScreenWidth() {
        return s_screenWidth;
    }

    public static int GetScreenHeight() {
        return s_screenHeight;
    }


    /**
     * Returns the current frame size, including changes made by SetWidth and SetHeight; s_frame
     * exists only after Initialise.
     */
    public static int GetWidth() {
        return s_frame.width;
    }

    public static int GetHeight() {
        return s_frame.height;
    }

    /**
     * Base URL for pages shipped in the app's assets folder.
     */
    public static String GetAssetDir() {
        return "file:///android_asset";
    }

    /**
     * Takes effect at once without posting to the UI thread. It is read by the touch and back-key
     * handlers, and by SetEnabled at the moment of enabling.
     */
    public static void SetInputEnabled(boolean value) {
        s_inputEnabled = value;
    }

    public static void SetWidth(final int width) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The width is stored before the update, so it still applies on the next show
                    // if the update throws while the view is detached.
                    s_frame.width = width;
                    s_instance.updateViewLayout(s_webView, s_frame);
                } catch (Exception ex) {
                }
            }
        });
    }

    public static void SetHeight(final int height) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    s_frame.height = height;
                    s_instance.updateViewLayout(s_webView, s_frame);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Does nothing if the WebView already exists; it must run on the UI thread, as Initialise
     * does.
     */
    public static void CreateWebView() {
        if (s_webView == null) {
            s_webView = new WebView(s_activity);
            s_webView.setVerticalScrollBarEnabled(false);
            s_webView.setHorizontalScrollBarEnabled(false);
            s_webView.getSettings().setJavaScriptEnabled(true);
            s_webView.setBackgroundColor(Color.TRANSPARENT);
            s_webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
                    LogInfo("BNUI: " + message);
                }
            });
            s_webView.setWebViewClient(s_bricknetWebViewClient);
            // Makes appcall callable from page script as JSInterface.appcall.
            s_webView.addJavascriptInterface(s_javascriptInterface, "JSInterface");
            s_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            s_webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    // back key press closes the window
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && s_inputEnabled && s_added) {
                        // The back key is sent to native code as a close request shaped like a
                        // page message.
                        MessageReceived("{\"id\":\"hackmsg\", \"name\":\"bnuiCloseWindow\", \"type\":\"request\"}");
                        return true;
                    }
                    return false;
                }
            });
            // Replays a URL that LoadHTML stored before the WebView existed; this posts a second
            // UI-thread task.
            if (!"".equals(s_url)) {
                LoadHTML(s_url);
            }
            LogInfo("Created BNUI Webview.");
        }
    }

    protected static native void MessageReceivedNative(final String s);

    /**
     * Holding the NativeGameLib sync object keeps this from running alongside other code that
     * locks the same object, since appcall and the key listener may call in from different
     * threads.
     */
    protected static void MessageReceived(final String jsonText) {
        synchronized (NativeGameLib.GetSyncObj()) {
            MessageReceivedNative(jsonText);
        }
    }

    public static void LogInfo(final String message) {
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void appcall(final String jsonText) {
            try {
                MessageReceived(URLDecoder.decode(jsonText, "UTF-8"));
            } catch (Exception ex) {
                LogInfo("BNUI Webview URL decoding failed.");
            }
        }
    }

    /**
     * Only logs page loads and load errors; navigation is left to the WebViewClient defaults.
     */
    public class BricknetWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView webView, final String url) {
            LogInfo("BNUI Webview loaded.");
        }

        @Override
        public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingURL) {
            LogInfo("BNUI webview error: " + description);
        }
    }
}
