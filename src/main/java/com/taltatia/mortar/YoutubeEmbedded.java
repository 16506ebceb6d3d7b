/*
 * Shows a video preview page in a WebView laid over the game's view container, and opens the video
 * when the play link is tapped. All WebView work is posted to Advertising.handler, so it runs
 * there in posting order. Init, queued by the constructor, therefore runs before any later
 * SetRenderPos, LoadMovie, ClearContents or Destroy. mIsAdded records whether the view is in the
 * container, so the first SetRenderPos adds it and later ones only move it. When the page built by
 * LoadMovie finishes loading, the native FinishedLoading method is called.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.List;

class YoutubeEmbedded extends WebViewClient
{
	 
	 WebView mWebView;
	 long mNativePtr;
	 /**
	  * This flag is read and written only inside posted runnables, so it is confined to the
	  * handler's thread.
	  */
	 boolean mIsAdded = false;
	 
	 public YoutubeEmbedded()
	 {	
				// mWebView stays null until this runnable runs. An exception is logged here
				// because there is no caller left to throw it to.
				Advertising.handler.post(new Runnable() 
				{
			        public void run() 
			        {
			             try
			             {
			                   Init();
			         	  } catch(Exception ex)
			         	  {
			         		  Log.e("taltatia.Mortar","Exception encountered while running 'Init()'");
			         		  ex.printStackTrace();
			         	  }
			       }});	
	 }

	 private void Init()
	 {
		 WebView webView = new WebView(MortarGameActivity.sActivity);
		 // Registering this object as the client routes page-finished and link callbacks to the
		 // overrides below.
		 webView.setWebViewClient(this);
	 	
		 webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 
		 mWebView = webView;
	 }
	 
	 public void Destroy()
	 {
			Advertising.handler.post(new Runnable() 
			{
	        public void run() 
	        {
	        		 // The view is taken out of the container before it is destroyed, and the
	        		 // field is cleared so nothing else touches the destroyed view.
	        		 ImmediateRemoveFromView();
	        		 WebView webView = mWebView;
	        		 mWebView = null;
	        		 
	        		 webView.destroy();
	       }});		
	 }
	 
	 
	 public void onPageFinished(WebView view, String url)
	 {
		 super.onPageFinished(view, url);
		 Log.e("taltatia.Mortar","Finished loading(\"" + url + "\"");
		 	
			if(view.getTitle() != null)
				Log.e("taltatia.Mortar","Title: " + view.getTitle());
			else
				Log.e("taltatia.Mortar","No Title!");
		 
		 
		 // Only LoadMovie's page has this title, so the blank page from ClearContents never
		 // triggers FinishedLoading.
		 if("EmbeddedYoutubeVideo".equals(view.getTitle()))
			 FinishedLoading();
	 }
	 
	 public boolean shouldOverrideUrlLoading(WebView view, String url)
	 {
		 Log.e("taltatia.Mortar","shouldOverrideUrlLoading(\"" + url + "\"");
		 
		 boolean consumeEvent;
		 
		 // Returning true stops the WebView from trying to load the custom scheme itself.
		 if(url.startsWith("vnd.youtube:"))
		 {
			 consumeEvent = true;
			 
			 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		     List<ResolveInfo> list = MortarGameActivity.sActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		     // An empty list means no installed activity handles the scheme.
		     if( list.size() == 0 )
		     {
			 	Log.e("taltatia.Mortar","YOUTUBE : ResolveInfo list empty.");
				
		    	 // no app handles the youtube scheme, fall back to the web page
		    	 String youtubeScheme = "vnd.youtube:";
		    	 String youtubeWatchUrl = "http://www.youtube.com/watch?v=";
		    	 
		    	 url = url.replace(youtubeScheme, youtubeWatchUrl);
		    	 url += "&autoplay=1&showinfo=0";
		    	 
		    	 i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	 MortarGameActivity.sActivity.startActivity(i);		    	 
		     }
		     else
		     {
			 	Log.e("taltatia.Mortar","YOUTUBE : Activity started.");
		    	 MortarGameActivity.sActivity.startActivity(i);
		     }
		 }
		 else
		 {
			 // Every other URL gets the default WebViewClient handling.
			 consumeEvent = super.shouldOverrideUrlLoading(view, url);
		 }
	     
		 return consumeEvent;
	 }
	 
	 public void SetRenderPos(final int x, final int y, final int width, final int height)
	 {
			Advertising.handler.post(new Runnable() 
			{
		        public void run() 
		        {
				        // Size and margins are in pixels, and LEFT|TOP gravity makes x and y
				        // offsets from the container's top-left corner.
				        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
				        p.leftMargin = x;
				        p.topMargin = y;
				        p.rightMargin = 0;
				        p.bottomMargin = 0;
				        p.gravity = Gravity.LEFT | Gravity.TOP;
				 
				        FrameLayout containerLayout = MortarGameActivity.sActivity.mViewContainer;
				         
				        // A view that already has a parent cannot be added again, so only the
				        // first call adds it and later calls just update its layout.
				        if(!mIsAdded)
				        {
				        	mIsAdded = true;
				        	containerLayout.addView(mWebView, p);
				        }
				        else
				        {
				        	containerLayout.updateViewLayout(mWebView, p);
				        }		        	
		       }});		
	 }
	 
	 private void ImmediateRemoveFromView()
	 {
		 // Clearing the flag lets the next SetRenderPos add the view back.
		 if(mIsAdded)
		 {
			 mIsAdded = false;
			 MortarGameActivity.sActivity.mViewContainer.removeView(mWebView);
		 }
	 }
	 
	 public void RemoveFromView()
	 {
		 Advertising.handler.post(new Runnable() 
			{
		        public void run() 
		        {
		        		 ImmediateRemoveFromView();
		       }});		       
	 }
	 
	 public void ClearContents()
	 {
		 Advertising.handler.post(new Runnable() 
			{
		        public void run() 
		        {
			        	// This is a blank black page with no title, so onPageFinished does not
			        	// call FinishedLoading for it.
			        	String data = "<html><body style=\"margin:0px; background-color: black;\"></body></html>";
		    			
		    			String mimeType = "text/html";
		    			String encoding = null;
		    			mWebView.loadData(data, mimeType, encoding);
		       }});	    			
	 }
	 
	 public void LoadMovie(final String videoID, final String previewImgUrl)
	 {
			Advertising.handler.post(new Runnable() 
			{
	        public void run() 
	        {
	     			// The page draws the preview image at full width behind a centred play-button
	     			// link to "vnd.youtube:" plus the video ID. A tap on it reaches
	     			// shouldOverrideUrlLoading.
	     			String html =  	"<html>\t\r\n" +
	    					"\t<head>\r\n" +
	    					"\t<title>EmbeddedYoutubeVideo</title>\r\n" +
	    					"\t<style  type=\"text/css\">\r\n" +
	    					"\tbody {\r\n" +
	    					"\t\tmargin:0px;\t\t" +
	    					"overflow: hidden;" +
	    					"\t\tbackground-image: url("+ previewImgUrl +");" +
	    					"\t\tbackground-position: center;" +
	    					"\t\tbackground-size: 100% auto;" +
	    					"\t\tbackground-repeat: no-repeat;" +
	    					"\t\tbackground-color: black;" +
	    					"\t}" +
	    					"\t.PlayButton {" +
	    					"\t\twidth: 100%; height: 100%;" +
	    					"\t\tbackground-image: url(file:///android_asset/mortar/youtube/playbutton.png);" +
	    					"\t\tbackground-repeat: no-repeat;" +
	    					"\t\tbackground-position: center;" +
	    					"\t}" +
	    					"\t.PlayButton:hover {" +
	    					"\t\tbackground-image: url(file:///android_asset/mortar/youtube/playbutton-hover.png);" +
	    					"\t}" +
	    					"\t.PlayButton:active {" +
	    					"\t\tbackground-image: url(file:///android_asset/mortar/youtube/playbutton-hover.png);" +
	    					"\t}" +
	    					"\t</style>" +
	    					"\t</head>" +
	    					"\t<body>" +
	    					"\t\t<a href=\"vnd.youtube:" + videoID + "\">" +
	    					"\t\t\t<div class=\"PlayButton\">" +
	    					"\t\t\t</div>" +
	    					"\t\t</a>" +
	    					"\t</body>" +
	    					"</html>";
	        		 
	    	         mWebView.loadDataWithBaseURL("http://www.youtube.com/", html, "text/html", null, null);
	       }});	   
	 }
	 
	 /**
	  * Implemented in native code and called from onPageFinished once the movie page is loaded.
	  */
	 private native void FinishedLoading();
}
