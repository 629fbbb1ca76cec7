/*
 * Sets the stroke of a GradientDrawable to each animated integer, read as a color, at the stroke
 * width fixed when the listener was built.
 */
package app.border

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class BorderColorListener(
    private val border: GradientDrawable, private val strokeWidth: Int
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val colorValue = animation.animatedValue as Int
        border.setStroke(strokeWidth, colorValue)
    }

}
