/*
 * Holds one shared, ready-made instance of each of five interpolators as static constants, so
 * animations can reuse them instead of creating new ones.
 */
package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public final class AnimationInterpolators {
    public final static LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Field names differ from the classes: emphasized is fast-out-slow-in, standard is
     * linear-out-slow-in, and accelerate is fast-out-linear-in.
     */
    public final static FastOutSlowInInterpolator emphasizedInterpolator = new FastOutSlowInInterpolator();
    public final static LinearOutSlowInInterpolator standardInterpolator = new LinearOutSlowInInterpolator();
    public final static FastOutLinearInInterpolator accelerateInterpolator = new FastOutLinearInInterpolator();
    public final static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
