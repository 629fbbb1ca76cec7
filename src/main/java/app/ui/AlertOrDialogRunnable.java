/*
 * Runnable whose type picks the action: type 0 shows an error alert, built from string resources,
 * on a MainActivity, and any other type shows an AlertDialog that was passed in. target's runtime
 * class must match the branch, since each branch casts it.
 */
package app.ui;

import android.app.AlertDialog;

import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

public final class AlertOrDialogRunnable implements Runnable {
	
	public final int type;
	public final Object target;
	
	public AlertOrDialogRunnable(final int type, final Object target) {
		this.type = type;
		this.target = target;
	}
	
	@Override
	public void run() {
		switch(this.type) {
			case 0: {
				final MainActivity activity = (MainActivity) this.target;
				final String title = activity.getString(R.string.Connection_error_oom_title);
				final String text = activity.getString(R.string.Connection_error_image_too_big_general_body);
				// Skips the alert while the activity is finishing, so no window is attached to an
				// activity being torn down.
				if(!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setMessage(text).setTitle(title).setPositiveButton(activity.getString(R.string.ok), new CancelDialogListener()).create().show();
				}
				break;
			}
			// Any type other than 0 lands here and needs target to be an AlertDialog, or the cast
			// throws ClassCastException.
			default: {
				((AlertDialog) this.target).show();
				break;
			}
		}
	}
}
