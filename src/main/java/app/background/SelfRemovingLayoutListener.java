/*
 * Layout listener that unregisters itself from the touch button's view tree observer the first
 * time a global layout pass reports.
 */
package app.background;

import android.view.ViewTreeObserver;

import app.touch.TouchButton;

public final class SelfRemovingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final TouchButton view;

	public SelfRemovingLayoutListener(TouchButton view) {
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
		this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
