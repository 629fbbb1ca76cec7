package app.background;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class BackgroundDrawableRunnable implements Runnable {
    public final BitmapDrawable drawable;
    public final BackgroundStyler owner;


    public BackgroundDrawableRunnable(BackgroundStyler owner, BitmapDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        BackgroundStyler owner = this.owner;
        Intrinsics.checkNotNull(owner, "this$0");
        BitmapDrawable it = this.drawable;
        Intrinsics.checkNotNull(it, "$it");
        // The layout is read when this runs, not when it is posted. If it is null by then, the
        // drawable is dropped without error.
        View backgroundLayout = owner.backgroundLayout;
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundDrawable(it);
        }

    }
}
