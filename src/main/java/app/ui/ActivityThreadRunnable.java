package app.ui;

import androidx.annotation.NonNull;

import rils.apps.touchportal.MainActivity;

/**
 * Starts MainActivityInitRunnable with argument 2 (reconnect) on a new thread, so the posting thread does not wait for
 * it.
 */
public final class ActivityThreadRunnable implements Runnable {

	@NonNull
	public final MainActivity activity;

	public ActivityThreadRunnable(@NonNull final MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void run() {
		new Thread(new MainActivityInitRunnable(this.activity, 2)).start();
	}
}
