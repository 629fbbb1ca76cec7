/*
 * Shows an alert saying the chosen option needs the multiple-device upgrade. The text comes from
 * the owning settings fragment's activity, and the dialog is shown on the activity passed in.
 */
package app.ui;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import rils.apps.touchportal.R;

public final class MultipleDeviceDialogRunnable implements Runnable {
	public final FragmentActivity activity;
	public final SettingsFragment owner;

	public MultipleDeviceDialogRunnable(FragmentActivity activity, SettingsFragment settingsFragment) {
		this.activity = activity;
		this.owner = settingsFragment;
	}

	public final void run() {
		FragmentActivity activity = this.activity;
		Fragment fragment = this.owner;
		// requireActivity throws IllegalStateException if the fragment is no longer attached, so
		// this must run only while the fragment is attached.
		String title = fragment.requireActivity().getResources().getString(R.string.Settings_MultipleDeviceUpgrade_unavailable_title);
		String body = fragment.requireActivity().getResources().getString(R.string.Settings_MultipleDeviceUpgrade_required_for_this_option_body);
		// No dialog is shown for a finishing activity. The OK button only cancels it.
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity).setMessage(body).setTitle(title).setPositiveButton(activity.getString(R.string.ok), new CancelDialogListener()).create().show();
		}
	}
}
