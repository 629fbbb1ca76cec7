/*
 * Click handler that stores 5 under the "daysUsed" preference and then dismisses the dialog it was
 * given.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.preference.PreferenceManager;
import rils.apps.touchportal.MainActivity;

public final class DaysUsedClickListener implements View.OnClickListener {
	public final Context context;
	public final Dialog dialog;

	public DaysUsedClickListener(MainActivity mainActivity, Dialog dialog) {
		this.context = mainActivity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the dismiss isn't held up.
		PreferenceManager.getDefaultSharedPreferences(this.context).edit().putInt("daysUsed", 5).apply();
		this.dialog.dismiss();
	}
}
