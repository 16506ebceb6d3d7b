/*
 * Forwards Android touch events to the native game while the inherited hasFocus flag is set, one
 * native call per affected pointer. Positions are sent as fractions of the game surface view's
 * size, so the view's centre arrives as 0.5, 0.5 on any screen.
 */
package com.taltatia.mortar;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchInputHandler extends TouchInputHandler
{
	private void SendIndividualTouchEvent(MotionEvent event, int n)
	{
		View view = MortarGameActivity.sActivity.mView.getSurfaceView();
		// The raw action value goes to native code with its pointer index bits still included.
		NativeGameLib.touchEvent(event.getAction(),
				event.getEventTime(),
				event.getPointerId(n),
				event.getX(n) / view.getWidth(),
				event.getY(n) / view.getHeight(),
				event.getPressure(n),
				event.getSize(n));        
	}

	@Override
	public void onTouchEvent(MotionEvent event)
	{
		if (hasFocus)
		{
			int pointerCount = event.getPointerCount();
			int actionCode = event.getAction();
			int eventCode = (actionCode & MotionEvent.ACTION_MASK);

			// Secondary pointer down/up only concerns the pointer encoded in the action
			if ((eventCode == MotionEvent.ACTION_POINTER_DOWN) || (eventCode == MotionEvent.ACTION_POINTER_UP))
			{   
				// These bits hold a pointer index, not an id: action 0x0105 gives n = 1, which
				// SendIndividualTouchEvent maps to an id through getPointerId.
				int n = ((actionCode & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				SendIndividualTouchEvent(event, n);
			}
			else
			{
				for (int n = 0; n < pointerCount; n++)
				{
					SendIndividualTouchEvent(event, n);
				}
			}   
		}
	}
};
