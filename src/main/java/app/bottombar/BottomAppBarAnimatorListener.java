package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Listener for a bottom app bar animation; it keeps the bar it was built for.
 */
public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomAppBarAnimatorListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        rils.apps.touchportal.R = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // getClass() has no other effect here; it only throws NullPointerException if bar is null.
        bar.getClass();
    }
}
