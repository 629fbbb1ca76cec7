/*
 * Runs one of three connection actions chosen by kind, casting payload to the type that action
 * needs: kind 0 sets up the default connection for a MainActivity, kind 1 starts
 * UiActionRunnable(0, activity) on a new thread, and any other kind disconnects and then sets up
 * the default connection.
 */
package app.ui;

import rils.apps.touchportal.MainActivity;
import app.connection.ConnectionManager;

public final class ActionRunnable implements Runnable {

	public final int    kind;
	public final Object payload;

	public ActionRunnable(final int kind, final Object payload) {
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 0: {
				final MainActivity activity = (MainActivity) this.payload;
				ConnectionManager.setupDefaultConnection(activity);
				return;
			}
			case 1: {
				final MainActivity activity = (MainActivity) this.payload;
				new Thread(new UiActionRunnable(0, activity)).start();
				return;
			}
			// Any kind besides 0 and 1 needs a SettingsFragment payload, or the cast throws
			// ClassCastException; setup starts only after disconnect returns.
			default: {
				final SettingsFragment fragment = (SettingsFragment) this.payload;
				ConnectionManager.disconnect();
				ConnectionManager.setupDefaultConnection(fragment.requireActivity());
				return;
			}
		}
	}
}
