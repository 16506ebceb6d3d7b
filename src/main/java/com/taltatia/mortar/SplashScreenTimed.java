/*
 * Splash screen that stays up until a countdown, reduced by each a_dt passed to Update, runs out
 * and the base SplashScreen also reports that it has finished.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

public class SplashScreenTimed extends SplashScreen
{
	private float m_remainingTime = 0;
	
	public SplashScreenTimed(Context a_context, int a_imageNameId, float time)
	{
		super(a_context, a_imageNameId);
		
		m_remainingTime = time;
	}
	
	public void Update(float a_dt)
	{
		m_remainingTime -= a_dt;
		
		super.Update(a_dt);
	}
	
	public boolean HasFinished()
	{
		Log.i("Taltatia.Mortar", "Splash time remaining: " + String.valueOf(m_remainingTime));

		// Both conditions must hold, so a remaining time of -0.2 still waits on the base class.
		return (m_remainingTime <= 0) && super.HasFinished();
	}
}
