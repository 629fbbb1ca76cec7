/*
 * A Runnable that either shows a prepared dialog or starts a reconnect, chosen by the integer kind
 * fixed at construction.
 */
package app.ui;

import android.app.AlertDialog;

import rils.apps.touchportal.MainActivity;

/**
 * Kind 0 shows the AlertDialog in payload. Any other kind expects a MainActivity and runs
 * ConnectRunnable (reconnect) on a new thread. A payload of the wrong type throws ClassCastException.
 */
public final class DialogOrConnectRunnable implements Runnable {

	public final int    kind;
	public final Object payload;

	public DialogOrConnectRunnable(final int kind, final Object payload) {
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 0: {
				final AlertDialog dialog = (AlertDialog) this.payload;
				dialog.show();
				return;
			}
			default: {
				final MainActivity activity = (MainActivity) this.payload;
				// The connect work runs on a new thread, so the thread running this Runnable does
				// not wait for it.
				new Thread(new ConnectRunnable(activity)).start();
				return;
			}
		}
	}
}
