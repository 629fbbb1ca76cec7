/*
 * Sets the stroke of a GradientDrawable to each animated integer as a color, keeping the width
 * given at construction; the animator decides the colors.
 */
package app.border

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class BorderFadeListener(
    private val border: GradientDrawable, private val strokeWidth: Int,
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {

        val color = animation.animatedValue as Int
        border.setStroke(strokeWidth,color)
    }

}
