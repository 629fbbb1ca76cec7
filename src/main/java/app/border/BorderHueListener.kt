/*
 * Feeds each colour frame of a ValueAnimator into a GradientDrawable's stroke, so a hue cycle
 * shows on the border.
 */
package app.border

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class BorderHueListener(
    private val border: GradientDrawable,
    private val strokeWidth: Int
) : ValueAnimator.AnimatorUpdateListener
{
    // The animated Int is passed as the stroke color, and strokeWidth never changes.
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast throws ClassCastException if the animator yields values that are not Int.
        val animatedValue = animation.animatedValue as Int
        border.setStroke(strokeWidth,animatedValue)
    }

}
