/*
 * Runnable bound to a MainActivity. For type 0 it shows an error alert built from string
 * resources. For any other type it asks the default ConnectionManager to reconnect if the activity
 * is not connected.
 */
package app.ui;

import android.app.AlertDialog;

import app.connection.ConnectionManager;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

public final class ErrorDialogRunnable implements Runnable {
	
	public final int type;
	public final MainActivity activity;
	
	public ErrorDialogRunnable(MainActivity mainActivity, final int type) {
		this.type = type;
		this.activity = mainActivity;
	}
	
	@Override
	public void run() {
		final MainActivity activity = this.activity;
		switch(this.type) {
			case 0: {
				final String title = activity.getString(R.string.Connection_error_oom_title);
				final String text = activity.getString(R.string.Connection_error_image_too_big_general_body);
				// The alert is skipped while the activity is finishing, so nothing is shown on an
				// activity being torn down.
				if(!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setMessage(text).setTitle(title).setPositiveButton(activity.getString(R.string.ok), new CancelDialogListener()).create().show();
				}
				break;
			}
			default: {
				ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
				break;
			}
		}
	}
}
