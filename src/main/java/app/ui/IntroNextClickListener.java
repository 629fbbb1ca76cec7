/*
 * Click handler for the intro's next control. It forwards the click to the fragment's listener.
 */
package app.ui;

import android.view.View;

public final class IntroNextClickListener implements View.OnClickListener {
	public final GetStartedIntroFragment fragment;

	public IntroNextClickListener(GetStartedIntroFragment getStartedIntroFragment) {
		this.fragment = getStartedIntroFragment;
	}

	/**
	 * Advances the intro. If no listener is attached, the click is ignored.
	 */
	public final void onClick(View view) {
		// The listener is read at click time, so one attached later is still reached.
		GetStartedIntroFragment.GetStartedIntroListener listener = this.fragment.listener;
		if (listener != null) {
			listener.onNext();
		}
	}
}
