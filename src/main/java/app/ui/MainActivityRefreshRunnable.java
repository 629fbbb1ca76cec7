/*
 * Runnable that refreshes a MainActivity in one of two ways chosen by type. Type 0 redraws the
 * shared page data into the button container. Any other type completes a pending upgrade refresh.
 */
package app.ui;

import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import app.ui.button.ButtonImageStore;
import app.background.Logger;
import app.background.PageUpdater;
import rils.apps.touchportal.MainActivity;

public final class MainActivityRefreshRunnable implements Runnable {
	public final int type;
	public final MainActivity activity;
	
	public MainActivityRefreshRunnable(final MainActivity activity, final int type) {
		this.type = type;
		this.activity = activity;
	}
	
	
	@Override
	public void run() {
		switch(this.type) {
			case 0: {
				final MainActivity activity = this.activity;
				final RelativeLayout rl = activity.buttonContainer;
				// Without a container there is nothing to draw, so the redraw is skipped.
				if(rl != null) {
					PageUpdater.updatePage(activity, PageUpdater.pageData, rl, false);
					// Requests a redraw of the container after its contents changed.
					rl.invalidate();
				}
				break;
			}
			default: {
				final MainActivity activity = this.activity;
				// Acts only once upgradeRefreshStarted is set. It dismisses the progress dialog
				// and refreshes the page, then shows the two-finger tip only when the full-screen
				// setting is on and the tip flag is still false.
				if(activity.upgradeRefreshStarted) {
					activity.dismissProgressDialog();
					Logger.log("Communication", "Calling Refresh Page after view has been invalidated");
					activity.refreshPage(false);
					if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Settings_beta_full_screen", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notifiedNewTwoFingerTouch", false)) {
						ButtonImageStore.showTwoFingerTip(activity);
					}
				}
				break;
			}
		}
	}
}
