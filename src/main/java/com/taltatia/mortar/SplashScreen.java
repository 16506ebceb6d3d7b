/*
 * Decodes an image resource into ARGB pixels. The first Update uploads them as the native startup
 * texture and drops the array, and every Update draws the splash quad. HasFinished is true after
 * one Update.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SplashScreen
{
	private int[] m_pixels;
	private int m_width;
	private int m_height;
	private boolean m_drawn = false;

	public SplashScreen(Context a_context, int a_imageNameId)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(a_context.getResources(), a_imageNameId);
		m_width = bitmap.getWidth();
		m_height = bitmap.getHeight();
		m_pixels = new int[m_width * m_height];
		bitmap.getPixels(m_pixels, 0, m_width, 0, 0, m_width, m_height);
		bitmap.recycle();
	}

	public void Update(float a_dt)
	{
		if (m_pixels != null)
		{
			NativeGameLib.SetStartupTexture(m_pixels, m_width, m_height, true);
			m_pixels = null;
		}
		NativeGameLib.DrawSplashQuad();
		m_drawn = true;
	}

	public boolean HasFinished()
	{
		return m_drawn;
	}
}
