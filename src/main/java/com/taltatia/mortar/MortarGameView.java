/*
 * Hosts the game's OpenGL ES surface and acts as its own renderer: surface events go to the
 * GameManager, and each frame either advances a timed splash screen or renders the game. It also
 * poses as a text editor for the soft keyboard. Committed text goes to a TextInputListener, while
 * delete, done and back-to-cancel go to NativeGameLib.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MortarGameView extends GLSurfaceView implements IMortarGameView, GLSurfaceView.Renderer
{
	private static final float SPLASH_SECONDS = 1.0f;

	private GameManager mGameManager;
	private TouchInputHandler mTouchInputHandler;
	private TextInputListener mTextInputListener = null;
	private SplashScreenTimed mSplash = null;
	private long mLastFrameTime = 0;
	private boolean mSoftInputActive = false;
	private int mInputType = InputType.TYPE_CLASS_TEXT;

	public MortarGameView(Context context, GameManager gameManager)
	{
		super(context);
		mGameManager = gameManager;
		// Multi-touch handling is chosen only when the device reports that feature; the handler
		// stays fixed for the view's life.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
			mTouchInputHandler = new MultiTouchInputHandler();
		else
			mTouchInputHandler = new TouchInputHandler();
		// Must come before setRenderer, which starts the render thread; GLSurfaceView rejects
		// setEGLContextClientVersion after that.
		setEGLContextClientVersion(NativeGameLib.GLESVersion());
		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mGameManager.onSurfaceCreated(gl, config);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mGameManager.onSurfaceChanged(gl, width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.uptimeMillis();
		// Seconds since the previous frame, and 0 on the first frame; frames at 1000 and 1016 ms
		// give 0.016.
		float dt = (mLastFrameTime == 0) ? 0 : (now - mLastFrameTime) / 1000.0f;
		mLastFrameTime = now;

		// A null splash marks the first frame, so SystemInit runs once, on the render thread, with
		// a live GL context.
		if (mSplash == null)
		{
			mGameManager.SystemInit(gl);
			mSplash = new SplashScreenTimed(getContext(), R.raw.splash, SPLASH_SECONDS);
		}
		if (!mSplash.HasFinished())
			mSplash.Update(dt);
		else
			mGameManager.Render(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mTouchInputHandler.onTouchEvent(event);
		SoundStateManager.onTouch();
		return true;
	}

	public SurfaceView getSurfaceView()
	{
		return this;
	}

	public TouchInputHandler getTouchInputHandler()
	{
		return mTouchInputHandler;
	}

	public void RegisterKeyEvent(KeyEvent ke)
	{
		mGameManager.RegisterKeyEvent(ke);
	}

	public void UpdateScreenSize(int x, int y)
	{
		getHolder().setFixedSize(x, y);
	}

	public void setTextInputListener(TextInputListener listener)
	{
		mTextInputListener = listener;
	}

	public void EnableSoftInput(boolean isMultiline)
	{
		// Only records the input type, which onCreateInputConnection reads; it does not show the
		// keyboard.
		mInputType = InputType.TYPE_CLASS_TEXT | (isMultiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
	}

	public boolean IsSoftInputActive()
	{
		return mSoftInputActive;
	}

	public void ShowSoftInput()
	{
		ShowSoftInput(InputMethodManager.SHOW_FORCED);
	}

	public void ShowSoftInput(final int flags)
	{
		// The flag changes at once, but focus and the IME call run later from the view's message
		// queue, so IsSoftInputActive can be true before the keyboard shows.
		mSoftInputActive = true;
		post(new Runnable()
		{
			public void run()
			{
				requestFocus();
				getInputMethodManager().showSoftInput(MortarGameView.this, flags);
			}
		});
	}

	public void HideSoftInput()
	{
		HideSoftInput(0);
	}

	public void HideSoftInput(final int flags)
	{
		mSoftInputActive = false;
		post(new Runnable()
		{
			public void run()
			{
				getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), flags);
			}
		});
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Back is caught only while the keyboard is marked active and only on release. The game is
		// told the entry was cancelled.
		if (mSoftInputActive && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			NativeGameLib.keyboardProcessCancelled();
			HideSoftInput();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		outAttrs.inputType = mInputType;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new BaseInputConnection(this, false)
		{
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition)
			{
				// Each commit is forwarded whole and the buffer cleared, so no text builds up
				// here; without a listener the result is false.
				getEditable().clear();
				return mTextInputListener != null && mTextInputListener.onCommitText(text, newCursorPosition);
			}

			@Override
			public boolean finishComposingText()
			{
				// Leftover composing text is handed on as if committed, with cursor position 1.
				Editable composing = getEditable();
				if (composing.length() > 0 && mTextInputListener != null)
					mTextInputListener.onCommitText(composing.toString(), 1);
				composing.clear();
				return super.finishComposingText();
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength)
			{
				NativeGameLib.keyboardProcessDelete();
				return true;
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event)
			{
				// Only the down event counts, so a press and release of delete gives one delete.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					NativeGameLib.keyboardProcessDelete();
					return true;
				}
				return super.sendKeyEvent(event);
			}

			@Override
			public boolean performEditorAction(int actionCode)
			{
				// The keyboard hides only when the game accepts done; the action is reported
				// handled either way.
				if (NativeGameLib.keyboardProcessDone())
					HideSoftInput();
				return true;
			}
		};
	}
}
