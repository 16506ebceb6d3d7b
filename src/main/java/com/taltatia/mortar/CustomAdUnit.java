/*
 * An ad view that starts hidden and can render itself off-screen into a fixed-size ARGB bitmap,
 * handing the pixels back as an int array. It also stores scale factors and a loaded flag that
 * callers set and read back; nothing here applies them to drawing.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.mopub.mobileads.MoPubView;

class CustomAdUnit extends MoPubView {

	private int[] m_pixels;
	private Canvas m_canvas;
	private Bitmap m_Bitmap;
	
	private int m_width;
	private int m_height;
	private float m_scaleWidth;
	private float m_scaleHeight;
	private float m_relativeWidthScale;
	private float m_relativeHeightScale;
	private boolean m_isLoaded;

	/**
	 * w and h fix the bitmap and pixel buffer size for the object's whole life, and the view is
	 * created GONE.
	 */
	public CustomAdUnit(Activity a, int w, int h) {
		super(a);
		
		setVisibility(View.GONE);
		
		m_width =  w;
		m_height  = h;
		m_scaleWidth = 1;
		m_scaleHeight = 1;
		
		m_Bitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
		m_canvas = new Canvas(m_Bitmap);
			
		m_pixels = new int[w * h];
	}
	
	public void SetSizeScale(float scaleWidth, float scaleHeight)
	{
		m_scaleWidth = scaleWidth;
		m_scaleHeight = scaleHeight;
	}
	
	public void SetRelativeScale(float relativeWidthScale, float relativeHeightScale)
	{
		m_relativeWidthScale = relativeWidthScale;
		m_relativeHeightScale = relativeHeightScale;
	}

	public float GetWidthScale()
	{
		return m_scaleWidth;
	}
	
	public float GetHeightScale()
	{
		return m_scaleHeight;
	}
	
	public float GetRelativeWidthScale()
	{
		return m_relativeWidthScale;
	}
	
	public float GetRelativeHeightScale()
	{
		return m_relativeHeightScale;
	}
	
	public int GetWidth()
	{
		return m_width;
	}
	
	public int GetHeight()
	{
		return m_height;
	}
	
	public void SetLoaded(boolean isLoaded) {
		m_isLoaded = isLoaded;
	}
	
	public boolean IsLoaded() {
		return m_isLoaded;
	}
	
	/**
	 * Clears to transparent first so stale pixels don't show through, draws the view, then copies
	 * rows of m_width ints. The same array is returned on every call, so each call overwrites the
	 * earlier result.
	 */
	public int[] GetPixelData()
	{
		m_canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		draw(m_canvas);
		m_Bitmap.getPixels(m_pixels, 0, m_width, 0, 0, m_width, m_height);
		return m_pixels;
	}
}
