/*
 * Moves one band of colorB through a sweep gradient of colorA on the owner, rebuilding colors,
 * positions and the shader each frame. The animated integer scaled by 0.001 gives the band
 * position t, so 1000 maps to t = 1. Near the end of the sweep, the start color is blended so the
 * band crosses the 0/1 seam.
 */
package app.border

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.SweepGradient

class ColorEvaluatorListener(
    private val colorEvaluator: ArgbEvaluator,
    private val owner: PulsingBorderDrawable

) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val t = (animation.animatedValue as Int) * 0.001f
        val bandColor = owner.colorB
        val baseColor = owner.colorA
        // The band is leaving past the seam: as t goes from 0.9 to 1, f falls from 1 to 0, so the
        // start color goes from colorB to colorA.
        if (t > 0.9f) {
            val frac = (t - 0.9f) / 0.1f
            val f = 1f - frac
            val startColor = colorEvaluator.evaluate(f, baseColor, bandColor) as Int
            owner.colorsB = intArrayOf(
                startColor, bandColor, baseColor, baseColor, bandColor, baseColor
            )
            owner.positions = floatArrayOf(
                0f, t - 0.9f + 0.000f, t - 0.9f + 0.099f, 0.001f + 0.000f + t, 0.099f + t,
                0.199f + t
            )
        } else if (t > 0.8f) {
            val fr = (t - 0.8f) / 0.1f
            val f = 1 - fr
            val startColor = colorEvaluator.evaluate(f, bandColor, baseColor) as Int
            owner.colorsB = intArrayOf(startColor, baseColor, baseColor, bandColor, baseColor, baseColor)
            owner.positions = floatArrayOf(
                0.000f, t - 0.8f + 0.000f, 0.001f + t, 0.099f + t, 0.199f + t,
                0.999f
            )
        } else {

            // Example t = 0.5: colorA at 0 and 0.501, colorB peaking at 0.599, colorA again from
            // 0.699 to 0.999.
            owner.colorsB = intArrayOf(baseColor, baseColor, bandColor, baseColor, baseColor)
            owner.positions = floatArrayOf(
                0.000f, 0.001f + t, 0.099f + t, 0.199f + t, 0.999f
            )
        }
        // SweepGradient needs as many colors as positions; each branch keeps them paired, six and
        // six or five and five.
        owner.sweepPaint.shader = SweepGradient(
            owner.width * 0.5f, owner.height * 0.5f, owner.colorsB, owner.positions
        )

        owner.invalidateSelf()
    }

}
