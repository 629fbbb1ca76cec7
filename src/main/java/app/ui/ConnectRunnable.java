/*
 * Runs two connection steps in a fixed order: reconnectIfNotConnected on the default
 * ConnectionManager instance with the held activity, then the static
 * ConnectionManager.reconnect().
 */
package app.ui;

import androidx.annotation.NonNull;

import rils.apps.touchportal.MainActivity;
import app.connection.ConnectionManager;

public final class ConnectRunnable implements Runnable {

	@NonNull
	public final MainActivity activity;

	public ConnectRunnable(@NonNull final MainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public void run() {
		ConnectionManager.defaultInstance.reconnectIfNotConnected(this.activity);
		ConnectionManager.reconnect();
	}
}
