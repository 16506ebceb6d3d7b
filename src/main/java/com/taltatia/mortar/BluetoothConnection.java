/*
 * Contract for a Bluetooth link: a support check, a listener restart, and forwarding of lifecycle
 * calls and intents.
 */
package com.taltatia.mortar;

import android.content.Intent;

public interface BluetoothConnection
{
	public boolean IsSupported();
	public void RestartListener();
	public void onResume();
	public void onPause();
	public void onNewIntent(Intent intent);
}
