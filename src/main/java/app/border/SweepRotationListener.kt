/*
 * Sets the drawable's shared rotation matrix to the animated integer in degrees, rotating about
 * the center of its width and height, then asks the drawable to redraw itself.
 */
package app.border

import android.animation.ValueAnimator

class SweepRotationListener(
    private val spinner: SweepBorderDrawable
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val angle = animation.animatedValue as Int
        val matrix = spinner.rotationMatrix
        matrix.reset()
        matrix.setRotate(
            angle.toFloat(),
            spinner.width * 0.5f,
            spinner.height * 0.5f
        )
        spinner.invalidateSelf()
    }

}
