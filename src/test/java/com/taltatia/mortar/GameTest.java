/*
 * Plays the launched game as a user and the system would: touching, pressing keys, typing,
 * answering dialogs, pausing and locking. Each test checks the engine calls these produce, read
 * from GameStart.EngineLog. Key events reach the engine only on the next drawn frame, so tests
 * call GameStart.Frames between such an action and its check. SoundStateManager is reached through
 * static calls, so each test starts from a touch and a cleared log.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	// Past the splash, with the log cleared
	private static MortarGameActivity started() throws Exception
	{
		// Seventy frames are enough for the splash to give way to GameInit, as the first test
		// below checks.
		MortarGameActivity activity = GameStart.Launch(null);
		GameStart.Frames(activity, 70);
		ShadowLog.clear();
		return activity;
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper before the caller checks.
		GameStart.Idle();
	}

	@Before
	public void soundPlaying()
	{
		// A touch lets sound resume, so no paused state from an earlier test carries over.
		SoundStateManager.onTouch();
		ShadowLog.clear();
	}

	@Test
	public void startRunsInitSplashAndStepsEachFrame() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		GameStart.Frames(activity, 70);
		List<String> lines = GameStart.EngineLog("native_");
		String files = activity.getFilesDir().getAbsolutePath() + File.separator;
		String cache = activity.getCacheDir().getAbsolutePath() + File.separator;
		// The file-manager init line carries the APK path and the files and cache directories,
		// each with a trailing separator.
		String init = "native_InitFileManager " + activity.getApplicationInfo().sourceDir + " " + files + " " + cache + " false";
		String[] order = { init, "native_SystemInit 1280 720 " + Locale.getDefault().getLanguage(), "native_SetStartupTexture",
			"native_DrawSplashQuad", "native_GameInit", "native_step" };
		int last = -1;
		for (String line : order)
		{
			// Finds the first line starting with each expected text; a missing one gives -1, which
			// also fails the ordering check.
			int at = lines.stream().filter(l -> l.startsWith(line)).findFirst().map(lines::indexOf).orElse(-1);
			assertTrue(line, at > last);
			last = at;
		}
		ShadowLog.clear();
		GameStart.Frames(activity, 3);
		// After startup, each frame adds exactly one step.
		assertEquals(3, GameStart.EngineLog("native_step").size());
	}

	@Test
	public void unlicensedGameShowsDialogWhoseQuitFinishes() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		GameStart.Frames(activity, 1);
		GameStart.Idle();
		// No licence check passes under test, so the engine is told false and a dialog follows.
		assertEquals(List.of("native_SetAppLicensed false"), GameStart.EngineLog("native_SetAppLicensed"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		// The negative button quits, finishing the activity.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapReachesEngineNormalised() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		View view = (View) activity.mView;
		// Half the width and a quarter of the height arrive as 0.5 and 0.25, divided by the view
		// size, with action 0 and event time 123, without waiting for a frame.
		view.dispatchTouchEvent(MotionEvent.obtain(100, 123, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 4f, 0));
		assertEquals(List.of("native_touchEvent 0 123 0 0.5 0.25 1 1"), GameStart.EngineLog("native_touchEvent"));
	}

	@Test
	public void keysReachEngineAndBackAsksToQuit() throws Exception
	{
		MortarGameActivity activity = started();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// Key events wait for the next frame, so none has reached the engine yet.
		assertEquals(List.of(), GameStart.EngineLog("native_keyEvent"));
		GameStart.Frames(activity, 1);
		// Keycode 29 is A; the next fields are down or up, then long press.
		assertEquals(List.of("native_keyEvent 29 true false", "native_keyEvent 29 false false"), GameStart.EngineLog("native_keyEvent"));
		// The volume key is not consumed, so dispatch returns false, yet the engine still sees
		// keycode 24.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		GameStart.Frames(activity, 1);
		assertEquals("native_keyEvent 24 true false", GameStart.EngineLog("native_keyEvent").get(2));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The quit dialog opens on the frame after Back.
		GameStart.Frames(activity, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quit_game_title), shadowOf(dialog).getTitle().toString());
		// Back on the dialog itself leaves it open.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Declining tells the engine false, and the game keeps stepping.
		assertEquals(List.of("native_confirmQuitRequest false"), GameStart.EngineLog("native_confirmQuitRequest"));
		ShadowLog.clear();
		GameStart.Frames(activity, 1);
		assertEquals(List.of("native_step"), GameStart.EngineLog("native_step"));

		// A second Back shows the same dialog object again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameStart.Frames(activity, 1);
		assertTrue(dialog.isShowing());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Confirming does not finish at once; the next frame sends the engine true and the save
		// call, and only then does the activity finish.
		assertFalse(activity.isFinishing());
		GameStart.Frames(activity, 1);
		assertEquals(List.of("native_confirmQuitRequest true"), GameStart.EngineLog("native_confirmQuitRequest"));
		assertEquals(List.of("native_saveOnExit"), GameStart.EngineLog("native_saveOnExit"));
		assertTrue(activity.isFinishing());

		MortarGameActivity again = GameStart.Launch(null);
		// restartApp starts this activity again in a fresh task that clears the old one, and
		// finishes itself.
		again.restartApp();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(again.getComponentName(), next.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertTrue(again.isFinishing());
	}

	@Test
	public void lifecycleFocusAndScreenLockReachEngineAndSound() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		ShadowLog.clear();
		// Pause and resume each reach the engine together with an audio pause or resume; focus
		// changes reach it alone.
		GameStart.s_controller.pause().resume().windowFocusChanged(false).windowFocusChanged(true);
		// Screen off pauses audio and user present resumes it.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		GameStart.Idle();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		GameStart.Idle();
		assertEquals(List.of("native_onPause", "native_pauseAudioSL", "native_onResume", "native_resumeAudioSL", "native_onFocusLost",
			"native_onFocusRetrieved", "native_pauseAudioSL", "native_resumeAudioSL"), GameStart.EngineLog("native_"));
	}

	@Test
	public void softKeyboardSendsTextDeleteDoneAndCancel() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		MortarGameView view = (MortarGameView) activity.mView;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// UpdateKeyboard reports true while the keyboard is up.
		SoftKeyboard.ShowKeyboard(0);
		GameStart.Idle();
		assertTrue(SoftKeyboard.UpdateKeyboard());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		InputConnection input = view.onCreateInputConnection(new EditorInfo());
		// Committed text is sent one code point at a time: a as 97, é as 233, and the emoji as the
		// single value 128512 rather than two surrogates.
		input.commitText("a\u00e9\ud83d\ude00", 1);
		// Composing x, then xy, then finishing sends 120 and 121 once each; as the composition
		// grows only the new character goes out.
		input.setComposingText("x", 1);
		input.setComposingText("xy", 1);
		input.finishComposingText();
		// Composing b and then committing bc sends 98 and 99, with b not repeated.
		input.setComposingText("b", 1);
		input.commitText("bc", 1);
		input.finishComposingText();
		input.deleteSurroundingText(1, 0);
		// Done sends the done call and hides the keyboard.
		input.performEditorAction(EditorInfo.IME_ACTION_DONE);
		GameStart.Idle();
		assertFalse(SoftKeyboard.UpdateKeyboard());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		SoftKeyboard.ShowKeyboard(0);
		GameStart.Idle();
		// Back before the IME while the keyboard is up sends a cancel.
		activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameStart.Idle();
		assertFalse(SoftKeyboard.UpdateKeyboard());
		SoftKeyboard.ShowKeyboard(0);
		// Hiding the keyboard directly sends nothing to the engine; the expected list ends with
		// the cancel.
		SoftKeyboard.HideKeyboard();
		GameStart.Idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(List.of("native_keyboardProcessCharacter 97", "native_keyboardProcessCharacter 233", "native_keyboardProcessCharacter 128512",
			"native_keyboardProcessCharacter 120", "native_keyboardProcessCharacter 121", "native_keyboardProcessCharacter 98", "native_keyboardProcessCharacter 99",
			"native_keyboardProcessDelete", "native_keyboardProcessDone", "native_keyboardProcessCancelled"), GameStart.EngineLog("native_keyboard"));
	}

	@Test
	public void engineDialogButtonsReachEngine() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		try
		{
			// Dialog 7 reports button index 0 for the positive button and 1 for the negative.
			MortarDialog.createDialog(7, "Title", "Text", "Yes", "No");
			MortarDialog.showDialog(7);
			GameStart.Idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Title", shadowOf(dialog).getTitle().toString());
			assertEquals("Text", shadowOf(dialog).getMessage().toString());
			click(dialog, AlertDialog.BUTTON_POSITIVE);
			// showDialog reuses the same dialog, so the earlier reference still takes the click.
			MortarDialog.showDialog(7);
			GameStart.Idle();
			click(dialog, AlertDialog.BUTTON_NEGATIVE);
			assertEquals(List.of("ButtonWasPressedNative 7 0", "ButtonWasPressedNative 7 1"), GameStart.EngineLog("ButtonWasPressedNative"));
		}
		finally
		{
			// Removes dialog 7 from the activity and from MortarDialog's static map so it does not
			// carry into later tests.
			activity.removeDialog(7);
			MortarDialog.sDialogs.remove(7);
		}
	}

	@Test
	public void multiTouchSendsPointerDownAloneAndMoveForAll() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		View view = (View) activity.mView;
		float w = view.getWidth(), h = view.getHeight();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0 and 3 differ from their indices 0 and 1, so the log shows which one is
			// sent.
			props[i].id = i * 3;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits at half width and quarter height, pointer 1 at quarter width and half
			// height, giving 0.5, 0.25 and 0.25, 0.5.
			coords[i].x = w / (2 + 2 * i);
			coords[i].y = h / (4 - 2 * i);
		}
		MultiTouchInputHandler handler = new MultiTouchInputHandler();
		// ACTION_POINTER_DOWN is 5, and index 1 shifted into the pointer-index bits adds 256, so
		// the action is 261.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		handler.onTouchEvent(MotionEvent.obtain(0, 50, pointerDown, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		handler.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Pointer down sends only the pointer it names, id 3; move sends every pointer, each with
		// action 2.
		assertEquals(List.of("native_touchEvent 261 50 3 0.25 0.5 0 0", "native_touchEvent 2 60 0 0.5 0.25 0 0",
			"native_touchEvent 2 60 3 0.25 0.5 0 0"), GameStart.EngineLog("native_touchEvent"));
	}

	@Test
	public void soundStaysPausedWhileScreenLockedUntilTouch()
	{
		boolean openSL = GameManager.UsingOpenSL;
		GameManager.UsingOpenSL = true;
		try
		{
			// With the screen off after a pause, onResume does not resume audio, and the second
			// pause it would imply adds nothing.
			SoundStateManager.onPause();
			SoundStateManager.onRecieveScreenOff();
			SoundStateManager.onResume();
			assertEquals(List.of("native_pauseAudioSL"), GameStart.EngineLog("native_"));
			// User present resumes audio; then a screen off after a new pause is lifted by a touch
			// instead.
			SoundStateManager.onRecieveUserPresent();
			SoundStateManager.onPause();
			SoundStateManager.onRecieveScreenOff();
			SoundStateManager.onTouch();
			// Without OpenSL, pause and resume send nothing to the engine.
			GameManager.UsingOpenSL = false;
			SoundStateManager.onPause();
			SoundStateManager.onResume();
		}
		finally
		{
			// UsingOpenSL is static, so its old value is restored for other tests.
			GameManager.UsingOpenSL = openSL;
		}
		assertEquals(List.of("native_pauseAudioSL", "native_resumeAudioSL", "native_pauseAudioSL", "native_resumeAudioSL"), GameStart.EngineLog("native_"));
	}

	@Test
	public void longPressedKeyReachesEngineAsLongPress() throws Exception
	{
		MortarGameActivity activity = started();
		// FLAG_LONG_PRESS makes the last field of the engine's key line true.
		activity.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), KeyEvent.FLAG_LONG_PRESS));
		GameStart.Frames(activity, 1);
		assertEquals(List.of("native_keyEvent 29 true true"), GameStart.EngineLog("native_keyEvent"));
	}
}
