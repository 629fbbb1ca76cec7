/*
 * Dialog button listener that opens SettingsActivity from MainActivity, using the activity's self
 * field as the Intent's context.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.SettingsActivity;

public final class SettingsMenuListener implements DialogInterface.OnClickListener {
	public final MainActivity mainActivity;

	public SettingsMenuListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		// The button index is ignored, and the dialog is not closed here.
		mainActivity.startActivity(new Intent(mainActivity.self, SettingsActivity.class));
	}
}
