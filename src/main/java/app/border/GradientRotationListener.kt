/*
 * Rotates the owner's shared matrix by each animated integer in degrees, about the center of the
 * owner's width and height, and then requests a redraw of the owner.
 */
package app.border

import android.animation.ValueAnimator

class GradientRotationListener(
    private val owner: RainbowDrawable): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val matrix = owner.rotationMatrix
        matrix.reset()
        val animatedValue = animation.animatedValue as Int
        matrix.setRotate(
            animatedValue.toFloat(),
            owner.width * 0.5f,
            owner.height * 0.5f
        )
        owner.invalidateSelf()
    }

}
