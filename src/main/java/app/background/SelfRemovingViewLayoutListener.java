/*
 * Same one-shot pattern for a text button view: on its first global layout callback the listener
 * removes itself from the observer.
 */
package app.background;

import android.view.ViewTreeObserver;

import app.touch.TextButtonView;

public final class SelfRemovingViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final TextButtonView view;

	public SelfRemovingViewLayoutListener(TextButtonView view) {
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
		this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

}
