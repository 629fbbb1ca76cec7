/*
 * Recolors the owner's sweep gradient each frame by asking getColor for six stops, then closing
 * the ring with the first color again. The result is stored in animatedColors, and a new shader
 * built on the owner's colorStops is set on the paint. The owner is then redrawn.
 */
package app.border

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.SweepGradient

class RainbowSegmentListener(
    private val owner: CyclingGradientBorderDrawable
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        val position = value.toFloat()
        // 166.66667 is one sixth of 1000; value 250 gives segment 1 and progress 0.5.
        val progress = position % 166.66667f / 166.66667f
        val segment = (position / 166.66667f).toInt()

        val evaluator = ArgbEvaluator()

        val c0 = owner.getColor(0, segment, progress, evaluator)
        val c1 = owner.getColor(1, segment, progress, evaluator)
        val c2 = owner.getColor(2, segment, progress, evaluator)
        val c3 = owner.getColor(3, segment, progress, evaluator)
        val c4 = owner.getColor(4, segment, progress, evaluator)
        val c5 = owner.getColor(5, segment, progress, evaluator)

        // The seventh color repeats the first so the sweep has no seam at 360 degrees.
        owner.animatedColors = intArrayOf(c0, c1, c2, c3, c4, c5, c0)

        owner.paint.shader = SweepGradient(
            owner.width * 0.5f,
            owner.height * 0.5f,
            owner.animatedColors,
            owner.colorStops
        )

        owner.invalidateSelf()
    }
}
