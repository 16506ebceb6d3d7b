/*
 * Keeps a process-wide static Application reference and a main-thread Handler. Both are set in
 * onCreate and are null until it runs.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.os.Handler;

public class MortarApplication extends Application {
	private static Application s_context = null;
	public static android.os.Handler handler = null;
	public static Application getContext() {
		return s_context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		s_context = this;
	}
}
