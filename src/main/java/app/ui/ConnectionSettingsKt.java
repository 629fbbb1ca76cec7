/*
 * Reads connection settings from the default shared preferences: the saved IP address and the USB
 * port. When the stored port text is not a whole number, the port reader shows an alert on the UI
 * thread and falls back to 13145.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;
import rils.apps.touchportal.R;

public final class ConnectionSettingsKt {
	public static final String getIpAddress(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// String.valueOf keeps the result non-null, and a missing key gives the "" default.
		return String.valueOf(defaultSharedPreferences.getString("Settings_Connection_IpAddress", ""));
	}

	/**
	 * Example: a stored " 13146 " parses to 13146 after trimming, while a stored "abc" shows the
	 * wrong-port dialog and returns 13145. The context must be an Activity on that fallback path.
	 */
	public static final int getUsbPort(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			String string = sharedPreferences.getString("Settings_Connection_Port_Usb", "13145");
			// Trim leading and trailing whitespace before parsing.
			// Empty or all-whitespace text, non-digits and values outside int range all throw
			// here.
			return Integer.parseInt(string.trim());
		} catch (NumberFormatException e) {
			// The alert is wrapped in a runnable so that runOnUiThread below can build and show it
			// on the UI thread.
			Runnable runnable = new Runnable() {
				@Override
				public final void run() {
					Context activityContext = context;
					if (activityContext != null) {
						Resources resources = ((Activity) activityContext).getResources();
						String title = resources.getString(R.string.Msg_cannot_connect_wrong_port_number_title);
						String body = ((Activity) activityContext).getResources().getString(R.string.Msg_cannot_connect_wrong_port_number_body);
						// No dialog is shown for an activity that is already finishing.
						if (!(activityContext instanceof Activity) || !((Activity) activityContext).isFinishing()) {
							new AlertDialog.Builder(activityContext).setMessage(body).setTitle(title).setPositiveButton(activityContext.getString(R.string.ok), new CancelDialogListener()).create().show();
						}
					}
				}
			};
			Activity activity = (Activity) context;
			activity.runOnUiThread(runnable);
			// This matches the preference default, so a bad entry behaves like an absent one.
			return 13145;
		}
	}
}
