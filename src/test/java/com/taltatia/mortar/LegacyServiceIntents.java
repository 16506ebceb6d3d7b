package com.taltatia.mortar;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

// The device as the game's target SDK sees it: implicit service intents are refused only from SDK 21 on
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LegacyServiceIntents extends ShadowContextImpl
{
	@Override
	protected void validateServiceIntent(Intent service)
	{
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
			super.validateServiceIntent(service);
	}
}
