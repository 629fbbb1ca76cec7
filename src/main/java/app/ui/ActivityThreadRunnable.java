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
		final MainActivity mainActivity = (MainActivity) this.activity;
		new Thread(new MainActivityInitRunnable(mainActivity, 2)).start();
	}
}
