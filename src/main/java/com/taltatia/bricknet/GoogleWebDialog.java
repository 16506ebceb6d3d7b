/*
 * Shows a web page full-screen in a WebView over a translucent theme and reports back through
 * OnCompleteListener at most once. When navigation reaches the address named by the start url's
 * continue query parameter, that url's query parameters go to the listener as a Bundle. A load
 * error passes an Exception instead, and cancelling passes two nulls. complete() clears the
 * listener before calling it and then dismisses the dialog, so any later event finds no listener.
 */
package com.taltatia.bricknet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// A dialog showing a Google web page; it completes when the page navigates to the url's "continue" address
public class GoogleWebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, Exception error);
	}

	private final String m_url;
	private final String m_continueUrl;
	private OnCompleteListener m_listener = null;

	public GoogleWebDialog(Context context, String url)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		m_url = url;
		// Null when the url has no continue parameter; then no navigation is intercepted, and only
		// a load error or a cancel ends the dialog.
		m_continueUrl = Uri.parse(url).getQueryParameter("continue");
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				complete(null, null);
			}
		});
	}

	public void setOnCompleteListener(OnCompleteListener listener)
	{
		m_listener = listener;
	}

	private void complete(Bundle values, Exception error)
	{
		OnCompleteListener listener = m_listener;
		m_listener = null;
		if (listener != null)
			listener.onComplete(values, error);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A prefix match, so a continue address followed by its own query string, such as
				// the address plus "?code=1", still completes the dialog.
				if (m_continueUrl == null || !url.startsWith(m_continueUrl))
					return false;
				Bundle values = new Bundle();
				Uri uri = Uri.parse(url);
				for (String name : uri.getQueryParameterNames())
					values.putString(name, uri.getQueryParameter(name));
				complete(values, null);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				complete(null, new Exception(description));
			}
		});
		webView.loadUrl(m_url);
		setContentView(webView);
	}
}
