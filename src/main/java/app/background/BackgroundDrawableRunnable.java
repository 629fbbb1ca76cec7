/*
 * Runs on a posted thread to put a prepared bitmap behind the owner's background layout, skipping
 * quietly while that layout is still null.
 */
package app.background;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public final class BackgroundDrawableRunnable implements Runnable {
    public final BitmapDrawable drawable;
    public final BackgroundStyler owner;


    public BackgroundDrawableRunnable(BackgroundStyler owner, BitmapDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        View backgroundLayout = this.owner.backgroundLayout;
        // The layout is read when the task runs, not when it is built, so a view that is detached
        // by then is simply left alone.
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundDrawable(this.drawable);
        }

    }
}
