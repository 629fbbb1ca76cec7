/*
 * Animator listener that acts at the end only if the animation was not cancelled: it saves and
 * resets the bar's W value, clears the menu and calls k with the saved value when W was set, then
 * calls z with the menu view, id, showing flag and whether W was set.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarMenuAnimatorListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;
    public final int menuId;
    public final ActionMenuView menuView;
    public final boolean showing;

    public boolean cancelled;

    public BottomAppBarMenuAnimatorListener(BottomAppBar bar, ActionMenuView menuView, int menuId, boolean showing) {
        this.bar = bar;
        this.menuView = menuView;
        this.menuId = menuId;
        this.showing = showing;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so this flag is what keeps
        // a cancelled run from touching the menu.
        if (!cancelled) {
            boolean menuAlreadyExists = bar.W != 0;
            if (bar.W != 0) {
                int temp = bar.W;
                bar.W = 0;
                bar.getMenu().clear();
                bar.k(temp);
            }
            bar.z(menuView, menuId, showing, menuAlreadyExists);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        cancelled = true;
    }
}
