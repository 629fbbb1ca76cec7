/*
 * Repaints a GradientDrawable's stroke on every animator frame, using that frame's Int colour,
 * while the width stays fixed.
 */
package app.border

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class BorderBrightnessListener(
    private val border: GradientDrawable,
    private val strokeWidth:Float
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * The width is truncated to whole pixels, so 2.7f gives 2. The animated Int sets the color.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast needs an animator built on Int values, such as colours blended by
        // ArgbEvaluator.
        val currentColor = animation.animatedValue as Int
        border.setStroke(strokeWidth.toInt(),currentColor)
    }

}
