/*
 * Sets up a Robolectric game launch for the tests and for the start entry point: it wires a
 * billing service and grants permissions. It then calls the game view's surface and draw callbacks
 * by hand on the test thread.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The device's part of a start: installs the store, grants the manifest's permissions, launches the game
// and runs its frames as the GL thread would. Run by the README's start command, not with the tests.
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	/**
	 * A proxy whose every GL10 call does nothing and returns null, so the view's surface and draw
	 * callbacks run without a GL context.
	 */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		(proxy, method, args) -> null);

	/**
	 * Kept static so tests can reach the billing service and the activity controller after Launch.
	 */
	public static InAppBillingService s_store;
	public static ActivityController<MortarGameActivity> s_controller;

	public static MortarGameActivity Launch(Intent launchIntent) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		s_store = Robolectric.setupService(InAppBillingService.class);
		s_store.setProduct("colossatron.gems_small", "$0.99");
		s_store.setProduct("colossatron.gems_large", "$4.99");
		// Binding this intent now reaches the service set up above, so the activity's billing
		// connection binds to it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName("com.android.vending", InAppBillingService.class.getName()), s_store.onBind(bind));
		// Grants every permission the manifest requests, so none is refused during launch.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		// setup() takes the activity through create, start and resume. The surface is then created
		// and sized to 1280 by 720, the size the engine's init line reports.
		s_controller = Robolectric.buildActivity(MortarGameActivity.class, launchIntent).setup();
		MortarGameActivity activity = s_controller.get();
		MortarGameView view = (MortarGameView) activity.mView;
		view.onSurfaceCreated(GL, null);
		view.onSurfaceChanged(GL, 1280, 720);
		return activity;
	}

	// The engine stand-in's log lines that start with prefix
	public static List<String> EngineLog(String prefix)
	{
		List<String> lines = new ArrayList<String>();
		// Engine calls are logged under the mortargame tag; an empty prefix returns them all, in
		// order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mortargame"))
			if (item.msg.startsWith(prefix))
				lines.add(item.msg);
		return lines;
	}

	public static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Draws frames 16 ms apart, letting the main thread run between them
	public static void Frames(MortarGameActivity activity, int count)
	{
		for (int i = 0; i < count; i++)
		{
			((MortarGameView) activity.mView).onDrawFrame(GL);
			// idleFor moves the clock, so tasks posted with a delay come due; 70 frames span about
			// 1.1 simulated seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void start() throws Exception
	{
		// Echoes every log line to standard output; 180 frames run about 2.9 simulated seconds.
		ShadowLog.stream = System.out;
		Frames(Launch(null), 180);
	}
}
