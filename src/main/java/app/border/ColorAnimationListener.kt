/*
 * Copies each animated Int into the drawable's paint color, then invalidates the drawable so the
 * new color gets drawn.
 */
package app.border

import android.animation.ValueAnimator

class ColorAnimationListener(private val drawable: CornerBracketsDrawable) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        drawable.paint.color = value
        drawable.invalidateSelf()
    }
}
