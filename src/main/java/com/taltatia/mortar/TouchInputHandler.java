package com.taltatia.mortar;

import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

public class TouchInputHandler {

	protected boolean hasFocus = true;

	public TouchInputHandler() {
	}

	/**
	 * Override this method if in game activity is using touch events for special
	 * purposes
	 */
	public void onTouchEvent(final MotionEvent event) {

		// While focus is lost, events are dropped rather than queued.
		if (hasFocus) {
			// Divides by the full display size; for example, x=540 on a 1080-pixel-wide display is
			// sent as 0.5.
			final Display display = MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay();
	
			// set x & y point size values to range 0.0 -> 1.0 of actual screen size
			final float x = event.getX() / (float) display.getWidth();
			final float y = event.getY() / (float) display.getHeight();
	
			NativeGameLib.touchEvent(event.getAction(), event.getEventTime(), 0, x, y, event.getPressure(), event.getSize());
	
			// short pause after forwarding each touch event
			try {
				// Blocks the calling thread for 10 ms per forwarded event. An interrupt just ends
				// the pause early.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	public void onFocusLost() {
		hasFocus = false;
		Log.i("taltatia.Mortar", "Touch has lost focus");
	}

	public void onFocusRetrieved() {
		hasFocus = true;
		Log.i("taltatia.Mortar", "Touch has gained focus");
	}
	
}
