/*
 * Reads three srs_cfg audio parameters from the system AudioManager, then forces skip on and a
 * fixed preset. Later it writes the values it read back to the device. InitSRS must run first to
 * capture those values. EnableSRS and DisableSRS only toggle the enable key. DeinitSRS disables
 * the effect and then restores the captured values. mIsEnabled is static, so every instance shares
 * it, and it mirrors the last enable value this class wrote.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class SrsSound {
	

	private static boolean mIsEnabled = false;
	
	/**
	 * These defaults stand for any key missing from the reply to getParameters.
	 */
	private int mSRSTruMediaPreset = 0;
	private int mSRSTruMediaSkip = 1;
	private int mSRSTruMediaEnabled = 1;
	private final static int SRS_PRESET = 1;

	public void InitSRS()
	{
		Log.e("taltatia.Mortar","InitSRS()");
		mIsEnabled = false;
		String[] propertyStrings = null;
		String trumediaEnable = "srs_cfg:trumedia_enable";
		String trumediaPreset = "srs_cfg:trumedia_preset";
		String trumediaSkip = "srs_cfg:trumedia_skip";
		String trumediaQuery = trumediaEnable + ";" + trumediaPreset + ";" + trumediaSkip;
		
		Application context = MortarApplication.getContext();
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		// The reply is "key=value" pairs joined by ";", such as
		// "srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=2", so each pair is split apart here.
		propertyStrings = audioManager.getParameters(trumediaQuery).split(";");
		
		for (int i = 0; i < propertyStrings.length; i++) 
		{
		   String[] temp = propertyStrings[i].split("=");
		   // Entries without an "=" value are skipped, which leaves the defaults in place.
		   if (temp.length >= 2) 
		   {
			   if (temp[0].equals(trumediaEnable)) 
			   {
				   // Any value starting with "0" counts as off and anything else as on, so "0"
				   // gives 0 and "1" gives 1.
				   mSRSTruMediaEnabled = (temp[1].startsWith("0")) ? 0 : 1;
			   } 
			   if (temp[0].equals(trumediaPreset)) 
			   {
				   mSRSTruMediaPreset = Integer.parseInt(temp[1]);
			   }
			   if (temp[0].equals(trumediaSkip)) 
			   {
				   mSRSTruMediaSkip = (temp[1].startsWith("0")) ? 0 : 1;
			   }
		   }
		}
		
		// These writes come after the read loop so that the device's prior settings are captured
		// before they are overwritten.
		audioManager.setParameters(trumediaSkip + "=1");

		audioManager.setParameters(trumediaPreset + "=" + SRS_PRESET);
	}
	
	public void DeinitSRS()
	{
			
		Log.e("taltatia.Mortar","DeinitSRS()");
		
		// This writes enable=0 first, then the saved enable value below overwrites it.
		DisableSRS();
		Application context = MortarApplication.getContext();
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// restore the values read in InitSRS()
		audioManager.setParameters("srs_cfg:trumedia_enable" + "=" + mSRSTruMediaEnabled);	
		audioManager.setParameters("srs_cfg:trumedia_skip" + "=" + mSRSTruMediaSkip);
		audioManager.setParameters("srs_cfg:trumedia_preset" + "=" + mSRSTruMediaPreset);
		
		mIsEnabled = false;
	}
	
	public void EnableSRS()
	{
		Log.e("taltatia.Mortar","EnableSRS()");
				
		Application context = MortarApplication.getContext();
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setParameters("srs_cfg:trumedia_enable=1");
		
		mIsEnabled = true;
	}
	
	public void DisableSRS()
	{
		Log.e("taltatia.Mortar","DisableSRS()");
				
		Application context = MortarApplication.getContext();
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setParameters("srs_cfg:trumedia_enable=0");
		
		mIsEnabled = false;
	}
	
	public boolean IsEnabled()
	{
		return(mIsEnabled);
	}

}
