/*
 * Menu item listener that switches the connection to one ConnectionProfile. It logs the target and
 * runs ProfileOrBillingRunnable type 0 on a new thread, keeping that work off the calling thread.
 */
package app.ui;

import android.view.MenuItem;

import app.nortalio.ConnectionProfile;
import app.background.Logger;
import rils.apps.touchportal.MainActivity;

public final class ProfileMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	
	public final MainActivity activity;
	public final ConnectionProfile profile;
	
	public ProfileMenuItemClickListener(final MainActivity activity, final ConnectionProfile profile) {
		this.activity = activity;
		this.profile = profile;
	}
	
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		Logger.log("Profile", "Switching connection to " + profile.ip + " on port " + profile.port + " with name " + profile.name);
		new Thread(new ProfileOrBillingRunnable(0, activity, profile)).start();
		// Returning true marks the menu click as consumed.
		return true;
	}
}
