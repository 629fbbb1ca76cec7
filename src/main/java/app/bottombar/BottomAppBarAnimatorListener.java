package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Listener for a bottom app bar animation; it keeps the bar it was built for until the animation
 * ends.
 */
public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {

    public BottomAppBar bar;

    public BottomAppBarAnimatorListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // getClass() has no other effect here; it only throws NullPointerException if bar is null.
        bar.getClass();
    }
}
