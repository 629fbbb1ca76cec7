/*
 * Offsets each wave point's y from its copied baseline by its movement times the animated value as
 * a percent, levels each segment's control points with its end points, and redraws the owner.
 */
package app.border

import android.animation.ValueAnimator

class WaveAnimationListener(private val wave: BezierLineModel, private val owner: WaveDrawable) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {

        var value = animation.animatedValue as Int
        val points = wave.points
        val startPoint = wave.points.first()
        val startBaseline = wave.copiedPoints.first()
        startPoint.y = wave.movements.first().y * value * .01f + startBaseline.y
        for (index in 1 until points.size) {

            // points not marked as swapped move in the opposite direction
            if (!wave.swaps[index]) {
                // The flip carries over between indices: with value 30 and indices 1 and 2 both
                // unswapped, index 1 uses 70 and index 2 uses 30.
                value = 100 - value
            }

            wave.controlPoints1[index - 1].y = points[index - 1].y
            points[index].y = wave.movements[index].y * -value * .01f + wave.copiedPoints[index].y
            wave.controlPoints2[index - 1].y = points[index].y

        }

        owner.invalidateSelf()

    }

}
