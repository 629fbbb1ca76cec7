/*
 * Click listener whose type picks the action. Type 0 calls onBack on a GetStartedIpFragment's
 * listener. Any other type logs and finishes a ScreensaverActivity. target must match its branch.
 */
package app.ui;

import android.view.View;

import app.background.Logger;
import rils.apps.touchportal.screensaver.ScreensaverActivity;

public final class SwitchClickListener implements View.OnClickListener {
	public final Object target;
	public final int type;
	
	public SwitchClickListener(final int type, final Object target) {
		this.type = type;
		this.target = target;
	}
	
	@Override
	public void onClick(final View v) {
		switch(this.type) {
			case 0: {
				final GetStartedIpFragment.GetStartedIpListener listener = ((GetStartedIpFragment) this.target).listener;
				// A detached fragment has a null listener, so the click then does nothing.
				if(listener != null) {
					listener.onBack();
				}
				break;
			}
			default: {
				final ScreensaverActivity activity = (ScreensaverActivity) this.target;
				Logger.log("ScreenSaver", "Closed");
				activity.finish();
				break;
			}
		}
	}
}
