/*
 * Turns each animated integer into a rotation in degrees about the center of the owner's width and
 * height, writes it into the owner's shared matrix, then requests a redraw.
 */
package app.border

import android.animation.ValueAnimator

class ArcRotationListener(
    private val owner: GradientBorderDrawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val matrix = owner.rotationMatrix
        matrix.reset()
        matrix.setRotate(
            (animation.animatedValue as Int).toFloat(),
            owner.width * 0.5f,
            owner.height * 0.5f
        )
        owner.invalidateSelf()
    }
}
