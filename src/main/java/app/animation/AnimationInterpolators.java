package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.interpolators.AcceleratingInterpolator;
import app.interpolators.EmphasizedInterpolator;
import app.interpolators.StandardInterpolator;

/**
 * Single shared instances created at class load, so every caller reuses the same interpolator
 * objects instead of allocating new ones per animation.
 */
public final class AnimationInterpolators {
    public final static LinearInterpolator linearInterpolator = new LinearInterpolator();
    public final static EmphasizedInterpolator emphasizedInterpolator = new EmphasizedInterpolator();
    public final static StandardInterpolator standardInterpolator = new StandardInterpolator();
    public final static AcceleratingInterpolator accelerateInterpolator = new AcceleratingInterpolator();
    public final static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
