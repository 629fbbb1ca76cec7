/*
 * Deferred UI task whose action is chosen by a type code given at construction. The target is held
 * as a KeyEvent.Callback so that either a View or an activity fits.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import app.connection.ConnectionManager;
import rils.apps.touchportal.MainActivity;

public final class DelayedUiRunnable implements Runnable {
	public final int type;
	public final KeyEvent.Callback target;

	public DelayedUiRunnable(KeyEvent.Callback callback, int type) {
		this.type = type;
		this.target = callback;
	}

	public final void run() {
		KeyEvent.Callback callback = this.target;
		switch (this.type) {
			// Type 0: the target must be a View, and sticky immersive full screen is applied again
			// to hide the status and navigation bars.
			case 0:
				((View) callback).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				return;
			// Any other type: the target must be MainActivity, and the shared ConnectionManager
			// instance is asked to reconnect if it is not connected.
			default:
				MainActivity mainActivity = (MainActivity) callback;
				ConnectionManager.defaultInstance.reconnectIfNotConnected(mainActivity);
				return;
		}
	}
}
