/*
 * Back-button listener for GetStartedInstallationFragment. It goes back one step, or at step 0
 * hands control to the host's callbacks, if any.
 */
package app.ui;

import android.view.View;

public final class PreviousClickListener implements View.OnClickListener {
	public final GetStartedInstallationFragment fragment;
	
	public PreviousClickListener(final GetStartedInstallationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final View view) {
		int step = this.fragment.currentStep;
		// Example: from step 2 it shows step 1; at step 0 currentStep stays 0.
		if(step > 0) {
			--step;
			this.fragment.currentStep = step;
			this.fragment.showStep();
		} else {
			final GetStartedInstallationFragment.Callbacks callbacks = this.fragment.callbacks;
			if(callbacks != null) {
				callbacks.onPreviousClicked();
			}
		}
	}
}
