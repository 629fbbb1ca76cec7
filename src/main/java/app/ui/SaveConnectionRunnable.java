/*
 * Saves a first-run connection to the given IP with the fixed port 12135 and reconnects. It
 * disconnects and clears page data before writing preferences, marks first install as done,
 * records the address with ConnectionManager and then sets up the default connection.
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.connection.ConnectionManager;
import rils.apps.touchportal.GetStartedActivity;

public final class SaveConnectionRunnable implements Runnable {
	public final GetStartedActivity activity;
	public final String port = "12135";
	public final String ip;

	public SaveConnectionRunnable(GetStartedActivity getStartedActivity, String ip) {
		this.activity = getStartedActivity;
		this.ip = ip;
	}

	public final void run() {
		GetStartedActivity getStartedActivity = this.activity;
		ConnectionManager.disconnect();
		ConnectionManager.clearAllPageInfo(getStartedActivity);
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getStartedActivity);
		defaultSharedPreferences.edit().putString("Settings_Connection_IpAddress", this.ip).putString("Settings_Connection_Port_2", this.port).putBoolean("Settings_First_Install", false).apply();
		// When ip is null, ConnectionManager gets this fallback address, while the preference
		// write above used ip as given.
		String address = "192.168.1.100";
		String savedIp = this.ip;
		if (savedIp != null) {
			address = savedIp;
		}
		ConnectionManager.saveIpAddress(getStartedActivity, address);
		ConnectionManager.setupDefaultConnection(getStartedActivity);
	}
}
