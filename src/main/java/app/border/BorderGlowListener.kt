/*
 * On every animation frame, reads the animated integer as a color and applies it as the
 * GradientDrawable stroke color at the stroke width fixed when built.
 */
package app.border

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class BorderGlowListener(
    private val border: GradientDrawable, private val strokeWidth: Int
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        border.setStroke(strokeWidth,animatedValue)
    }

}
