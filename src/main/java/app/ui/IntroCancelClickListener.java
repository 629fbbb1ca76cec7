/*
 * Click handler for the intro's cancel control. It forwards the click to the fragment's listener.
 */
package app.ui;

import android.view.View;

public final class IntroCancelClickListener implements View.OnClickListener {
	public final GetStartedIntroFragment fragment;

	public IntroCancelClickListener(GetStartedIntroFragment getStartedIntroFragment) {
		this.fragment = getStartedIntroFragment;
	}

	/**
	 * Cancels the intro. If no listener is attached, the click is ignored.
	 */
	public final void onClick(View view) {
		// The listener is read at click time, so one attached after this handler was created is
		// still used.
		GetStartedIntroFragment.GetStartedIntroListener listener = this.fragment.listener;
		if (listener != null) {
			listener.onCancel();
		}
	}
}
