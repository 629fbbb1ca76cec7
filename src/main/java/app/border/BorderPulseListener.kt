/*
 * On every animation frame, takes the animated integer as a color and sets it as the
 * GradientDrawable stroke color, keeping the stroke width fixed at construction.
 */
package app.border

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class BorderPulseListener(
    private val border: GradientDrawable, private val strokeWidth: Int
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        border.setStroke(strokeWidth,animatedValue)
    }

}
