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
    private static boolean s_added;
    private static Activity s_activity;
    private static int s_height;
    private static BricknetWebView s_instance;
    private static boolean s_inputEnabled;
    private static int s_left;
    private static FrameLayout.LayoutParams s_frame;
    private static FrameLayout s_parentLayout;
    private static int s_screenHeight;
    private static int s_screenWidth;
    private static int s_top;
    private static String s_url;
    private static WebView s_webView;
    private static int s_width;

    static {
        BricknetWebView.s_instance = null;
        BricknetWebView.s_activity = null;
        BricknetWebView.s_webView = null;
        BricknetWebView.s_screenWidth = 0;
        BricknetWebView.s_screenHeight = 0;
        BricknetWebView.s_width = 0;
        BricknetWebView.s_height = 0;
        BricknetWebView.s_left = 0;
        BricknetWebView.s_top = 0;
        BricknetWebView.s_inputEnabled = true;
        BricknetWebView.s_added = false;
        BricknetWebView.s_url = "";
        BricknetWebView.s_bricknetWebViewClient = null;
        BricknetWebView.s_javascriptInterface = null;
    }

    public static void setActivity(final Activity activity) {
        BricknetWebView.s_activity = activity;
    }

    public static void setFrameLayout(final FrameLayout parentLayout) {
        if (BricknetWebView.s_parentLayout != parentLayout) {
            BricknetWebView.s_instance = null;
            BricknetWebView.s_webView = null;
            BricknetWebView.s_added = false;
        }
        BricknetWebView.s_parentLayout = parentLayout;
    }

    public static void Initialise() {
        final DisplayMetrics dm = new DisplayMetrics();
        BricknetWebView.s_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        BricknetWebView.s_screenWidth = dm.widthPixels;
        BricknetWebView.s_screenHeight = dm.heightPixels;
        int max = Math.max(BricknetWebView.s_screenWidth, BricknetWebView.s_screenHeight);
        int min = Math.min(BricknetWebView.s_screenWidth, BricknetWebView.s_screenHeight);
        BricknetWebView.s_width = Math.round(max * 0.6666f);
        if (BricknetWebView.s_width > min) {
            BricknetWebView.s_width = min;
        }
        BricknetWebView.s_height = (int) (BricknetWebView.s_width * 0.85f);
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BricknetWebView.s_instance == null) {
                    BricknetWebView.s_frame = new FrameLayout.LayoutParams(BricknetWebView.s_width, BricknetWebView.s_height);
                    BricknetWebView.s_frame.leftMargin = 0;
                    BricknetWebView.s_frame.topMargin = 0;
                    BricknetWebView.s_frame.rightMargin = 0;
                    BricknetWebView.s_frame.bottomMargin = 0;
                    BricknetWebView.s_frame.gravity = Gravity.TOP | Gravity.LEFT;
                    BricknetWebView.s_instance = new BricknetWebView(BricknetWebView.s_activity);
                    BricknetWebView.s_instance.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    BricknetWebView.s_parentLayout.addView(BricknetWebView.s_instance);
                }
                CreateWebView();
                LogInfo("BNUI webview initialized.");
            }
        });
    }

    public BricknetWebView(final Context context) {
        super(context);
        BricknetWebView.s_bricknetWebViewClient = new BricknetWebViewClient();
        BricknetWebView.s_javascriptInterface = new JavaScriptInterface();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent me) {
        return !BricknetWebView.s_inputEnabled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        return BricknetWebView.s_inputEnabled && BricknetWebView.s_added;
    }

    public static void SendMessage(final String message) {
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BricknetWebView.s_webView.loadUrl("javascript:message.consume('" + escapeJavaScriptString(String.valueOf(message)) + "');");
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
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BricknetWebView.s_url = url;
                if (BricknetWebView.s_webView != null) {
                    LogInfo("BNUI webview loading " + BricknetWebView.s_url + ".");
                    BricknetWebView.s_webView.loadUrl(BricknetWebView.s_url);
                }
            }
        });
    }

    public static void SetEnabled(final boolean value) {
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value && !BricknetWebView.s_added) {
                    final DisplayMetrics dm = new DisplayMetrics();
                    BricknetWebView.s_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    BricknetWebView.s_screenWidth = dm.widthPixels;
                    BricknetWebView.s_screenHeight = dm.heightPixels;
                    if (BricknetWebView.s_inputEnabled) {
                        final Window win = BricknetWebView.s_activity.getWindow();
                        final WindowManager.LayoutParams winParams = win.getAttributes();
                        winParams.dimAmount = 0.7f;
                        // dim behind the web view
                        win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                    BricknetWebView.s_instance.addView(BricknetWebView.s_webView, BricknetWebView.s_frame);
                    BricknetWebView.s_webView.requestFocus();
                    BricknetWebView.s_added = true;
                } else if (!value && BricknetWebView.s_added) {
                    BricknetWebView.s_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    BricknetWebView.s_added = false;
                    BricknetWebView.s_instance.updateViewLayout(BricknetWebView.s_webView, BricknetWebView.s_frame);
                    BricknetWebView.s_instance.removeView(BricknetWebView.s_webView);
                }
            }
        });
    }

    public static void SetScreenPosition(final float x, final float y) {
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BricknetWebView.s_frame.leftMargin = (int) (x * BricknetWebView.s_screenWidth - BricknetWebView.s_frame.width / 2);
                    BricknetWebView.s_frame.topMargin = (int) (y * BricknetWebView.s_screenHeight - BricknetWebView.s_frame.height / 2);
                    BricknetWebView.s_instance.updateViewLayout(BricknetWebView.s_webView, BricknetWebView.s_frame);
                } catch (Exception ex) {
                }
            }
        });
    }


    public static void SetOverlayOpacity(final float value) {
    }

    public static int GetScreenWidth() {
        return BricknetWebView.s_screenWidth;
    }

    public static int GetScreenHeight() {
        return BricknetWebView.s_screenHeight;
    }


    public static int GetWidth() {
        return BricknetWebView.s_frame.width;
    }

    public static int GetHeight() {
        return BricknetWebView.s_frame.height;
    }

    public static String GetAssetDir() {
        return "file:///android_asset";
    }

    public static void SetInputEnabled(boolean value) {
        BricknetWebView.s_inputEnabled = value;
    }

    public static void SetWidth(final int width) {
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BricknetWebView.s_frame.width = width;
                    BricknetWebView.s_instance.updateViewLayout(BricknetWebView.s_webView, BricknetWebView.s_frame);
                } catch (Exception ex) {
                }
            }
        });
    }

    public static void SetHeight(final int height) {
        BricknetWebView.s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BricknetWebView.s_frame.height = height;
                    BricknetWebView.s_instance.updateViewLayout(BricknetWebView.s_webView, BricknetWebView.s_frame);
                } catch (Exception ex) {
                }
            }
        });
    }

    public static void CreateWebView() {
        if (BricknetWebView.s_webView == null) {
            BricknetWebView.s_webView = new WebView(BricknetWebView.s_activity);
            BricknetWebView.s_webView.setVerticalScrollBarEnabled(false);
            BricknetWebView.s_webView.setHorizontalScrollBarEnabled(false);
            BricknetWebView.s_webView.getSettings().setJavaScriptEnabled(true);
            BricknetWebView.s_webView.setBackgroundColor(Color.TRANSPARENT);
            BricknetWebView.s_webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
                    LogInfo("BNUI: " + message);
                }
            });
            BricknetWebView.s_webView.setWebViewClient(BricknetWebView.s_bricknetWebViewClient);
            BricknetWebView.s_webView.addJavascriptInterface(BricknetWebView.s_javascriptInterface, "JSInterface");
            BricknetWebView.s_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            BricknetWebView.s_webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    // back key press closes the window
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && BricknetWebView.s_inputEnabled && BricknetWebView.s_added) {
                        MessageReceived("{\"id\":\"hackmsg\", \"name\":\"bnuiCloseWindow\", \"type\":\"request\"}");
                        return true;
                    }
                    return false;
                }
            });
            if (!"".equals(BricknetWebView.s_url)) {
                LoadHTML(BricknetWebView.s_url);
            }
            LogInfo("Created BNUI Webview.");
        }
    }

    protected static native void MessageReceivedNative(final String s);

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
