package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class SecondaryActionClickListener implements View.OnClickListener {
	public final GetStartedIntroFragment fragment;

	public SecondaryActionClickListener(GetStartedIntroFragment getStartedIntroFragment) {
		this.fragment = getStartedIntroFragment;
	}

	/**
	 * Cancels the intro. If no listener is attached, the click is ignored.
	 */
	public final void onClick(View view) {
		GetStartedIntroFragment fragment = this.fragment;
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		GetStartedIntroFragment.GetStartedIntroListener getStartedIntroListener = fragment.listener;
		if (getStartedIntroListener != null) {
			getStartedIntroListener.onCancel();
		}
	}
}
