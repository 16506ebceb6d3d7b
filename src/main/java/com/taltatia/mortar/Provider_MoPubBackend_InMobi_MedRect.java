/*
 * Reuses the InMobi banner adapter's loading and callbacks but builds a 300x250 ad view instead of
 * a 320x50 one.
 */
package com.taltatia.mortar;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdView;

public class Provider_MoPubBackend_InMobi_MedRect extends Provider_MoPubBackend_InMobi_Banner implements IMAdListener {

	/**
	 * Called from the inherited constructor, so it replaces the parent's view creation; it assigns
	 * the parent's protected field on the UI thread.
	 */
	@Override
	public void Init()
	{
		final Provider_MoPubBackend_InMobi_MedRect ptrThis = this;
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			public void run() {
				String inMobiAppId = Provider_MoPubBackend_InMobi.GetAppId();
				try {
						if (inMobiAppId.length() > 0) {
						  m_banner = new IMAdView(MortarGameActivity.sActivity,
						      IMAdView.INMOBI_AD_UNIT_300X250, inMobiAppId);
						  m_banner.setIMAdListener(ptrThis);
						}
						
				}
				catch (final Throwable e) {
					m_banner = null;
				}
			}
		});
	}
}
