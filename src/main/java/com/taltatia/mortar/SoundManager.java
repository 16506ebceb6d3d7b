/*
 * Keeps one SoundPool of at most 16 music-stream voices, made by initSounds. The pause and resume
 * calls do nothing before it exists.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

// The Java sound engine, used where OpenSL is not
public class SoundManager
{
	private static SoundPool mSoundPool = null;

	public static void initSounds(Context context)
	{
		mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
	}

	public static void AutoPause()
	{
		if (mSoundPool != null)
			mSoundPool.autoPause();
	}

	public static void AutoResume()
	{
		if (mSoundPool != null)
			mSoundPool.autoResume();
	}
}
