package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FabClickListener implements View.OnClickListener {
	public final GetStartedIntroFragment fragment;

	public FabClickListener(GetStartedIntroFragment getStartedIntroFragment) {
		this.fragment = getStartedIntroFragment;
	}

	/**
	 * Advances the intro. If no listener is attached, the click is ignored.
	 */
	public final void onClick(View view) {
		GetStartedIntroFragment fragment = this.fragment;
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		GetStartedIntroFragment.GetStartedIntroListener getStartedIntroListener = fragment.listener;
		if (getStartedIntroListener != null) {
			getStartedIntroListener.onNext();
		}
	}
}
