/*
 * Shifts the RainbowBorderDrawable gradient on each frame. The animated value is split into a
 * segment index and progress using the owner's segmentLength. interpolateColor then blends the six
 * stops, and the first stop is repeated to close the ring. A new shader is placed on the owner's
 * paint.
 */
package app.border

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.SweepGradient

class RainbowShaderListener(
    private val owner: RainbowBorderDrawable
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        val position = value.toFloat()
        // Example value 250: progress is 83.33 / 166.67 = 0.5 and segment is 1, so stop 0 is
        // halfway from colors[1] to colors[2].
        val progress = position % owner.segmentLength / owner.segmentLength
        val segment = (position / owner.segmentLength).toInt()

        val evaluator = ArgbEvaluator()

        val c0 = owner.interpolateColor(0, segment, progress, evaluator)
        val c1 = owner.interpolateColor(1, segment, progress, evaluator)
        val c2 = owner.interpolateColor(2, segment, progress, evaluator)
        val c3 = owner.interpolateColor(3, segment, progress, evaluator)
        val c4 = owner.interpolateColor(4, segment, progress, evaluator)
        val c5 = owner.interpolateColor(5, segment, progress, evaluator)

        // Seven colors match the owner's seven positions, as SweepGradient requires.
        owner.rainbowColors = intArrayOf(c0, c1, c2, c3, c4, c5, c0)

        owner.paint.shader = SweepGradient(
            owner.width * 0.5f,
            owner.height * 0.5f,
            owner.rainbowColors,
            owner.positions
        )

        owner.invalidateSelf()
    }
}
