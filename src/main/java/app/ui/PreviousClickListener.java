package app.ui;

import android.view.View;

public final class PreviousClickListener implements View.OnClickListener {
	public final GetStartedInstallationFragment fragment;
	
	public PreviousClickListener(final GetStartedInstallationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final View view) {
		int nextStep = this.fragment.currentStep;
		// Step 0 has nothing before it, so the host's callbacks handle the click, if set.
		if(nextStep > 0) {
			--nextStep;
			this.fragment.currentStep = nextStep;
			this.fragment.showStep();
		} else {
			final GetStartedInstallationFragment.Callbacks callbacks = this.fragment.callbacks;
			if(callbacks != null) {
				callbacks.onPreviousClicked();
			}
		}
	}
}
