/*
 * Animator listener tied to one bottom app bar that sets the bar's S field to null when the
 * animation ends; its start callback only dereferences the bar.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarSecondAnimatorListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomAppBarSecondAnimatorListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.S = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bar.getClass();
    }
}
