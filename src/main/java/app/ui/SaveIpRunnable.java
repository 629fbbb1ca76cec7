/*
 * Saves a first-run connection for a required non-null IP. It disconnects, stores the IP, port
 * 12135 and a cleared first-install flag, then records the IP with ConnectionManager and sets up
 * the default connection.
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.connection.ConnectionManager;
import kotlin.jvm.internal.Intrinsics;
import rils.apps.touchportal.GetStartedActivity;

public final class SaveIpRunnable implements Runnable {
	public final GetStartedActivity activity;
	public final String ip;

	public SaveIpRunnable(GetStartedActivity getStartedActivity, String ip) {
		this.activity = getStartedActivity;
		this.ip = ip;
	}

	public final void run() {
		GetStartedActivity getStartedActivity = this.activity;
		String ip = this.ip;
		// Throws before any state changes if ip is null, so a null never reaches the connection or
		// the preferences.
		Intrinsics.checkNotNullParameter(ip, "$ip");
		ConnectionManager.disconnect();
		ConnectionManager.clearAllPageInfo(getStartedActivity);
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getStartedActivity);
		// The port is stored as text because the port preferences hold strings, as the USB port
		// reader's parsing shows.
		defaultSharedPreferences.edit().putString("Settings_Connection_IpAddress", ip).putString("Settings_Connection_Port_2", "12135").putBoolean("Settings_First_Install", false).apply();
		ConnectionManager.saveIpAddress(getStartedActivity, ip);
		ConnectionManager.setupDefaultConnection(getStartedActivity);
	}
}
