/*
 * Drives MoPub fullscreen (interstitial) and banner ads for the native game through static calls
 * on one lazily created instance. Initialise must run first. It creates the instance that holds
 * the banner map and the viewport bounds and acts as listener for every ad, and most banner
 * methods dereference it without a null check. View work is posted to the UI thread, while load
 * results, dismissals and banner pixels go back to native code through the declared native
 * methods. Banner positions arrive in viewport coordinates, and SetBannerAdPosition turns them
 * into pixel rectangles inside the game view's container.
 */
package com.taltatia.mortar;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Provider_MoPubBackend implements MoPubInterstitial.InterstitialAdListener, MoPubView.OnAdLoadedListener, MoPubView.OnAdFailedListener {
    /**
     * Banner ads keyed by ad unit id. The map is synchronized because entries are added on the UI
     * thread and looked up on whatever thread calls the static methods.
     */
    private Map<String, CustomAdUnit> m_adViews = Collections.synchronizedMap(new HashMap<String, CustomAdUnit>());
    private static Provider_MoPubBackend s_instance = null;
    /**
     * The current interstitial, or null when none was requested or the last one was hidden;
     * IsInterstitialLoaded reports from this field.
     */
    private static MoPubInterstitial s_interstitial = null;
    private static final String TAG = "Provider_MoPubBackend";

    /**
     * Rectangle in which banner positions are expressed. Initialise sets it from the container's
     * first child, and SetViewportBounds sets it otherwise; SetBannerAdPosition divides by its
     * width and height.
     */
    private RectBounds m_viewportBounds = new RectBounds();

    static public void TestFunc() {
        
    }
    
    static public void Initialise() {
        // Only the first call builds the instance; later calls do nothing until Destroy clears it.
        if (s_instance == null) {
            s_instance = new Provider_MoPubBackend();

            // Get viewport for calculations
            View targetView = MortarGameActivity.sActivity.mViewContainer.getChildAt(0);
            
            // If the container has no child yet, the bounds keep their initial values until
            // SetViewportBounds is called.
            if (targetView != null) {
                SetViewportBounds(targetView.getLeft(), targetView.getTop(), targetView.getLeft() + targetView.getWidth(), targetView.getTop() + targetView.getHeight());
            }

            MoPubConversionTracker conversionTracker = new MoPubConversionTracker();
            conversionTracker.reportAppOpen(MortarGameActivity.sActivity);
        }
    }

    /**
     * Releases the interstitial and drops the instance. Banner views in the map are left as they
     * are, and Initialise must run again before any banner call.
     */
    static public void Destroy() {
        if (null != s_interstitial) {
            s_interstitial.destroy();
        }
        s_interstitial = null;

        s_instance = null;        
    }

    static public void Update() {
    }

    // FULLSCREEN ADS
    
    static public void LoadFullscreenAd(final String spaceId) {
        // Dropping the old interstitial on the calling thread makes IsInterstitialLoaded report 0
        // at once. The second HideFullscreenAd on the UI thread destroys anything set in between
        // before the new ad replaces it.
        HideFullscreenAd();

        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
           @Override
            public void run() {
               HideFullscreenAd();
               s_interstitial = new MoPubInterstitial(MortarGameActivity.sActivity, spaceId);
               // Load and dismiss callbacks come back to the shared instance. It forwards them to
               // FullscreenAdLoadResult and FullscreenAdDismissed.
               s_interstitial.setInterstitialAdListener(s_instance);
               s_interstitial.load();

               Log.d(TAG, "Loading interstitial");
           }
        });
    }

    static public void ShowFullscreenAd() {
        if (null == s_interstitial || !s_interstitial.isReady()) {
            Log.d(TAG, "No interstitial to show!");
            
            // No ad to show so just dismiss this one and send callback
            // immediately
            HideFullscreenAd();
            // The dismissal runs on the calling thread. It reaches native code only while the
            // instance exists.
            if (null != s_instance) {
                s_instance.onInterstitialDismissed(null);
            }            
        } else {
            Log.d(TAG, "Showing interstitial");

            MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the UI thread because a HideFullscreenAd in the meantime may
                    // have cleared the field.
                    if (null != s_interstitial) {
                        s_interstitial.show();
                    }
                }
            });
        }
    }

    static public void HideFullscreenAd() {
        if (null != s_interstitial) {
            s_interstitial.destroy();
        }
        s_interstitial = null;
    }
    
    private static native void FullscreenAdLoadResult(boolean succeeded);
    private static native void FullscreenAdDismissed();
    
    // BANNER ADS

    static public boolean SupportsBannerAds() {
        // API level 11 is the first with View.setScaleX, setScaleY and setAlpha, which
        // SetBannerAdPosition and SetBannerAdOpacity use.
        return Build.VERSION.SDK_INT >= 11;
    }
        
    static public void LoadBannerAd(final String adSpaceId, final int adWidth, final int adHeight) {
        Log.d(TAG, "Loading banner ad");
        // Any banner already stored under the same id is destroyed and removed first, so one id
        // maps to at most one view.
        HideBannerAd(adSpaceId);
        
        final Map<String, CustomAdUnit> adViews = s_instance.m_adViews;
        
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run() {
                CustomAdUnit adView = new CustomAdUnit(MortarGameActivity.sActivity, adWidth, adHeight);
                adView.setAdUnitId(adSpaceId);
                adView.setAutorefreshEnabled(false);
                adView.setOnAdLoadedListener(s_instance);
                adView.setOnAdFailedListener(s_instance);

                Log.d(TAG, "adView.loadAd() " + adSpaceId);
                adView.loadAd();
            
                // The map entry appears only when this runnable runs on the UI thread. GetAdWidth,
                // IsBannerAdLoaded or ShowBannerAd called straight after LoadBannerAd can still
                // find nothing, and so return 0 or false or do nothing.
                adViews.put(adSpaceId, adView);
            }
        });
    }
    
    static private native void BannerAdLoadResult(boolean succeeded);
    static private native void SetPixelData(String name, int[] pixelData, int pixelDataWidth, int pixelDataHeight);
    
    /**
     * Returns 0 when no banner is stored under the name. The width is CustomAdUnit's own GetWidth
     * value, which SetBannerAdPosition multiplies by display density to get pixels.
     */
    static public int GetAdWidth(String adUnitName) {
        CustomAdUnit adView = s_instance.m_adViews.get(adUnitName);
        if (adView != null) {
            return adView.GetWidth();
        }
        
        return 0;
    }
    
    static public int GetAdHeight(String adUnitName) {
        CustomAdUnit adView = s_instance.m_adViews.get(adUnitName);
        if (adView != null) {
            return adView.GetHeight();
        }
        
        return 0;
    }     
    
    static public boolean IsBannerAdLoaded(String adUnitName) {
        CustomAdUnit adView = s_instance.m_adViews.get(adUnitName);
        if (adView != null) {
            return adView.IsLoaded();
        }
        
        return false;
    }
    
    /**
     * Captures the pixels on the UI thread, then queues the hand-off to the render thread and
     * takes the native sync lock there, so SetPixelData never runs alongside NativeGameLib.step. A
     * name with no banner does nothing and sends no callback.
     */
    static public void GetBannerAdPixelData(final String name) {
    	MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run() {
            	final CustomAdUnit adView = s_instance.m_adViews.get(name);
                if (adView != null) 
                {
                	final int[] pixelData = adView.GetPixelData();
                	MortarGameActivity.QueueEventOnRenderThread(new Runnable() {
            			public void run() {
            				synchronized(NativeGameLib.GetSyncObj())
        					{
            					SetPixelData(name, pixelData, adView.GetWidth(), adView.GetHeight());
        					}
            			}
                	});
                }
            }
    	});
    	
    }
    
    /**
     * Ignored until Initialise has created the instance.
     */
    static public void SetViewportBounds(int left, int top, int right, int bottom) {
        if (s_instance != null) {
            s_instance.m_viewportBounds.m_left = left;
            s_instance.m_viewportBounds.m_top = top;
            s_instance.m_viewportBounds.m_right = right;
            s_instance.m_viewportBounds.m_bottom = bottom;        
        }
    }
    
    /**
     * Converts a point in viewport units into a pixel rectangle in the game view and scales the
     * ad's children to the desired size. It returns a fresh, unfilled RectBounds when the ad or
     * view is missing or the API level is below 11.
     */
    static private RectBounds SetBannerAdPosition(final CustomAdUnit adView, int x, int y, boolean centred,
                                                  final int desiredWidthPx, final int desiredHeightPx)
    {
        View view = MortarGameActivity.sActivity.mViewContainer.getChildAt(0);
        
        RectBounds calculatedAdRect = new RectBounds();
        
        if (adView != null && view != null && SupportsBannerAds()) {       
            DisplayMetrics m = new DisplayMetrics();
            MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay().getMetrics(m);
                       
            float viewportWidth = s_instance.m_viewportBounds.m_right - s_instance.m_viewportBounds.m_left;
            float viewportHeight = s_instance.m_viewportBounds.m_bottom - s_instance.m_viewportBounds.m_top;

            float viewWidth = view.getWidth();
            float viewHeight = view.getHeight();
            
            float fullVirtualWidth = 0.0f;
            float fullVirtualHeight = 0.0f;
            
            // The longer view side becomes the virtual width when the viewport is wider than tall,
            // and the shorter side otherwise. The mapping thus follows the game's orientation even
            // when the view reports the other one.
            if (viewportWidth > viewportHeight) {
                // Game is in landscape orientation
                
                fullVirtualWidth = (viewWidth > viewHeight ? viewWidth : viewHeight);
                fullVirtualHeight = (viewWidth > viewHeight ? viewHeight : viewWidth);
            } else {
                // Game is in portrait orientation
                
                fullVirtualWidth = (viewWidth > viewHeight ? viewHeight : viewWidth);
                fullVirtualHeight = (viewWidth > viewHeight ? viewWidth : viewHeight);
            }
            
            // Base width and height of the ad at scale 1
            int baseAdWidth = (int)(adView.GetWidth() * m.density);
            int baseAdHeight = (int)(adView.GetHeight() * m.density);
            
            // Scale factor from viewport units to view pixels
            float clientScaleFactorX = fullVirtualWidth / Math.abs(viewportWidth);
            float clientScaleFactorY = fullVirtualHeight / Math.abs(viewportHeight);

            // Example: a viewport from 0,0 to 960,640 and a 1280 by 720 view give factors 1280/960
            // ≈ 1.333 and 720/640 = 1.125. A desired 320 by 50 therefore becomes 426 by 56 pixels
            // after truncation.
            int desiredPhysicalWidthPx = (int)(clientScaleFactorX * (float)desiredWidthPx);
            int desiredPhysicalHeightPx = (int)(clientScaleFactorY * (float)desiredHeightPx);
            
            // With an ad of 320 by 50 and density 2, the child scale is 426/320/2 ≈ 0.666 by
            // 56/50/2 = 0.56. That is the desired size over the density-scaled base size.
            float autoScaleRatioX = (float)desiredPhysicalWidthPx / adView.GetWidth() / m.density;
            float autoScaleRatioY = (float)desiredPhysicalHeightPx / adView.GetHeight() / m.density;

            // The layout box never shrinks below the density-scaled base size. In the example,
            // max(426, 640) = 640 and max(56, 100) = 100, so the box stays 640 by 100 while the
            // content is scaled down.
            int realBaseAdWidth = (desiredPhysicalWidthPx > baseAdWidth ? desiredPhysicalWidthPx : baseAdWidth);
            int realBaseAdHeight = (desiredPhysicalHeightPx > baseAdHeight ? desiredPhysicalHeightPx : baseAdHeight);

            // Maps the point proportionally into view pixels; x 480 and y 320 in the example give
            // 640, 360.
            int adX = (int)(fullVirtualWidth * ((float)(x - s_instance.m_viewportBounds.m_left) / viewportWidth));
            int adY = (int)(fullVirtualHeight * ((float)(y - s_instance.m_viewportBounds.m_top) / viewportHeight));
            
            // Centred placement puts the box centre on the point: 640 - 320 and 360 - 50 give a
            // box from 320,310 to 960,410.
            if (centred)
            {
                adX -= (int)((float)realBaseAdWidth * 0.5f);
                adY -= (int)((float)realBaseAdHeight * 0.5f);
            } else
            {
                // Otherwise the box shifts left and up by half the gap between box size and
                // desired size. The desired-size region centred inside the box then starts at the
                // point: 640 - 107 and 360 - 22 give 533,338.
                adX -= (desiredPhysicalWidthPx < realBaseAdWidth ? (int)((float)(realBaseAdWidth - desiredPhysicalWidthPx) * 0.5f) : 0);
                adY -= (desiredPhysicalHeightPx < realBaseAdHeight ? (int)((float)(realBaseAdHeight - desiredPhysicalHeightPx) * 0.5f) : 0);
            }
            
            // Only the ad's direct children are scaled; the ad view itself is laid out at the full
            // box size.
            for (int i = 0; i < adView.getChildCount(); ++i) {
                View adChildView = adView.getChildAt(i);
                adChildView.setScaleX(autoScaleRatioX);
                adChildView.setScaleY(autoScaleRatioY);
            }

            calculatedAdRect.m_left = adX;
            calculatedAdRect.m_top = adY;
            calculatedAdRect.m_right = adX + realBaseAdWidth;
            calculatedAdRect.m_bottom = adY + realBaseAdHeight;
        }
        
        return calculatedAdRect;
    }
    
    /**
     * Places the ad as a child whose left and top margins sit at the rectangle's corner, sized to
     * its absolute width and height. With replace set, the view is removed first, since adding a
     * view that already has a parent throws.
     */
    static private void LayoutAdView(final CustomAdUnit adView,
                                      final RectBounds adBounds,
                                      final boolean replace)
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run() {
                int width = Math.abs(adBounds.m_right - adBounds.m_left);
                int height = Math.abs(adBounds.m_bottom - adBounds.m_top);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.setMargins(adBounds.m_left,
                                        adBounds.m_top,
                                        0, 0);

                if (replace) {
                    MortarGameActivity.sActivity.mViewContainer.removeView(adView);
                }
                
                MortarGameActivity.sActivity.mViewContainer.addView(adView, layoutParams);
            }
        });
    }
    
    /**
     * Turns a scale factor into desired sizes from the ad's own dimensions, for example 320 by 50
     * at 1.5 gives 480 by 75, then shows the ad through the size-based overload.
     */
    static public void ShowBannerAd(final String name, int x, int y, boolean centred, float scaleFactor) {
        CustomAdUnit adView = s_instance.m_adViews.get(name);
        if (adView != null) {
            int desiredWidthPx = (int)((float)adView.GetWidth() * scaleFactor);
            int desiredHeightPx = (int)((float)adView.GetHeight() * scaleFactor);
            ShowBannerAd(name, x, y, centred, desiredWidthPx, desiredHeightPx);  
        }
    }
    
    static public void ShowBannerAd(final String name, int x, int y, boolean centred, final int desiredWidthPx, final int desiredHeightPx) {   
        CustomAdUnit adView = s_instance.m_adViews.get(name);
        // Does nothing for unknown banners or banners not yet marked loaded.
        if (adView == null || adView.IsLoaded() == false) {
            return;
        }

        // Position and layout are applied only while the view is GONE. A banner already showing
        // stays where it is, and moving it takes MoveBannerAd.
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);

            RectBounds adjustedPosition = SetBannerAdPosition(adView, x, y, centred, desiredWidthPx, desiredHeightPx);
            LayoutAdView(adView, adjustedPosition, false);
        }
        
    }
    
    /**
     * The map entry is removed on the calling thread right away. Destroying the view and removing
     * it from the container happen later on the UI thread, through the captured view.
     */
    static public void HideBannerAd(final String name) {
        final CustomAdUnit adView = s_instance.m_adViews.get(name);
        if (adView != null) {
        	MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
                public void run() {
                    adView.destroy();
    	    		MortarGameActivity.sActivity.mViewContainer.removeView(adView);
                }
    		});
            s_instance.m_adViews.remove(name);
        }
    }
    
    static public void MoveBannerAd(String name, int x, int y, boolean centred) {
        CustomAdUnit adView = s_instance.m_adViews.get(name);
        if (adView != null) {
            // Uses the ad's own width and height as the desired size, a scale of 1, and replaces
            // the existing layout whether or not the banner is loaded or visible.
            RectBounds adjustedPosition = SetBannerAdPosition(adView, x, y, centred, adView.GetWidth(), adView.GetHeight());
            LayoutAdView(adView, adjustedPosition, true);
        }
    }

    static public void MoveBannerAdWithScale(String name, int x, int y, boolean centred, float scaleFactor) {
        CustomAdUnit adView = s_instance.m_adViews.get(name);
        if (adView != null) {
            int desiredWidthPx = (int)((float)adView.GetWidth() * scaleFactor);
            int desiredHeightPx = (int)((float)adView.GetHeight() * scaleFactor);
            RectBounds adjustedPosition = SetBannerAdPosition(adView,
                                                              x, y,
                                                              centred,
                                                              desiredWidthPx,
                                                              desiredHeightPx);
            
            LayoutAdView(adView,
                         adjustedPosition,
                         true);
        }
    }

    static public void SetBannerAdOpacity(final String name, final float opacity)
    {
        if (!SupportsBannerAds()) {
            return;
        }

        // The alpha is applied on the UI thread; unknown names are ignored.
        final CustomAdUnit adView = s_instance.m_adViews.get(name);
        if (adView != null) {

            MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
                public void run() {
                    adView.setAlpha(opacity);
                }
            });
        }       
    }

    // Interstitial events
    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        Log.d(TAG, "Interstitial loaded!");
        FullscreenAdLoadResult(true);        
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        Log.d(TAG, "Failed to load interstitial");
        FullscreenAdLoadResult(false);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        // Also reached with null from ShowFullscreenAd when no ad was ready.
        FullscreenAdDismissed();
    }

    /**
     * Returns 0 when no interstitial exists, 1 when it is ready to show, and 2 when it exists but
     * is not ready, for example while still loading or after a failed load.
     */
    static int IsInterstitialLoaded() {
        if (null == s_interstitial) {
            return 0;
        }

        return s_interstitial.isReady() ? 1 : 2;
    }

    // Banner ad events
    @Override
    public void OnAdLoaded(MoPubView moPubView) {
        Log.d(TAG, "Ad loaded");
        
        // Banners made by LoadBannerAd are CustomAdUnit instances, so the cast holds for them.
        // Marking the banner loaded is what lets ShowBannerAd display it.
        if (null != moPubView) {
            ((CustomAdUnit)moPubView).SetLoaded(true);
        }
        
        BannerAdLoadResult(true);
    }

    @Override
    public void OnAdFailed(MoPubView moPubView) {
        // A failed banner is destroyed and dropped from the map by its ad unit id, so lookups
        // treat it as absent afterwards. BannerAdLoadResult carries only a boolean, not which
        // banner finished.
        HideBannerAd(moPubView.getAdUnitId());
        Log.d(TAG, "Ad failed to load");
        BannerAdLoadResult(false);
    }
}
