/*
 * Paints a rounded ring filled by a sweep gradient centred in the bounds, with an optional
 * linear-gradient fill inside it. Everything size-dependent (shaders, rects, the clip path and the
 * animator) is built in draw behind the setup flag. onBoundsChange clears that flag, so a resize
 * rebuilds these on the next draw. When animated, an endless ValueAnimator drives a
 * RainbowSegmentListener that is handed this drawable, and getColor blends sweep colours for it.
 * The theme only picks the sweep palette.
 */
package app.border

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * Draws a rounded border filled with a sweep gradient. When the two linear colors are not both
 * transparent, a linear-gradient fill is drawn inside it. All settings are fixed at construction.
 */
class CyclingGradientBorderDrawable(
    private val borderWidth: Float,
    private val cornerRadius: Float,
    private val duration: Int,
    private val colorStart: Int,
    private val colorEnd: Int,
    private val edgeMargin: Int,
    private val gradientDirection: Int,
    theme: String,
    private val animated: Boolean
) : Drawable() {
    /**
     * Carries the sweep shader and paints the outer rounded rect; anti-aliasing keeps the curved
     * corners smooth.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Refreshed from the bounds on every draw. It starts at 1 so the shader built in init has a
     * non-empty span.
     */
    var width = 1
    var height = 1
    /**
     * A rounded rect inset by borderWidth, used only as a DIFFERENCE clip when invisible is true.
     */
    private val path: Path
    /**
     * Paints the inner fill that runs from colorStart to colorEnd.
     */
    private val gradientPaint: Paint

    /**
     * True only when both linear colours are TRANSPARENT. In that case the inner fill is skipped
     * and the inside is clipped away.
     */
    private val invisible: Boolean

    /**
     * First and last entries are equal so the sweep wraps around without a seam. Every theme keeps
     * seven entries to match colorStops.
     */
    var sweepColors = intArrayOf(
        Color.rgb(255, 0, 0),
        Color.rgb(255, 255, 0),
        Color.rgb(0, 255, 0),
        Color.rgb(0, 255, 255),
        Color.rgb(0, 0, 255),
        Color.rgb(255, 0, 255),
        Color.rgb(255, 0, 0)
    )
    var animatedColors = intArrayOf(
        Color.rgb(255, 0, 0),
        Color.rgb(255, 255, 0),
        Color.rgb(0, 255, 0),
        Color.rgb(0, 255, 255),
        Color.rgb(0, 0, 255),
        Color.rgb(255, 0, 255),
        Color.rgb(255, 0, 0)
    )

    /**
     * One stop per sweepColors entry; SweepGradient needs both arrays to be the same length.
     */
    val colorStops = floatArrayOf(0f, 0.166f, 0.333f, 0.499f, 0.666f, 0.833f, 1f)

    /**
     * Both rects start at the 1x1 size and are replaced at the first setup.
     */
    var borderBounds: RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
    private var innerBounds: RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

    init {
        path = Path()

        // gradient runs horizontally for direction 1, vertically for direction 2, diagonally otherwise
        val endX = if (gradientDirection != 1) width.toFloat() else 0f
        val endY = if (gradientDirection != 2) height.toFloat() else 0f
        gradientPaint = Paint()
        // Width and height are still 1 here, so this shader spans a 1x1 area until the first draw
        // rebuilds it at real size.
        gradientPaint.shader = LinearGradient(0f, 0f, endX, endY, colorStart, colorEnd, Shader.TileMode.CLAMP)

        invisible = colorStart == Color.TRANSPARENT && colorEnd == Color.TRANSPARENT

        // Any other theme keeps the default rainbow colors.
        when (theme) {
            "Pastel" -> {
                // Pastel uses a different hue order with each channel at 130 or more, and still
                // ends on its first colour.
                sweepColors = intArrayOf(
                    Color.rgb(130, 255, 130),
                    Color.rgb(130, 255, 255),
                    Color.rgb(130, 130, 255),
                    Color.rgb(255, 130, 255),
                    Color.rgb(255, 130, 130),
                    Color.rgb(255, 255, 130),
                    Color.rgb(130, 255, 130)
                )
            }

            "Golden" -> {
                // Golden also keeps seven entries with the first equal to the last, so the stop
                // count still matches.
                sweepColors = intArrayOf(
                    Color.rgb(230, 230, 26),
                    Color.rgb(127, 127, 26),
                    Color.rgb(26, 26, 26),
                    Color.rgb(127, 76, 192),
                    Color.rgb(230, 26, 127),
                    Color.rgb(230, 127, 76),
                    Color.rgb(230, 230, 26)
                )
            }
        }

    }

    /**
     * Translucent because everything outside the border and its fill stays transparent.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onBoundsChange(bounds: Rect) {
        // A new size needs new shaders, rects and path, built on the next draw.
        setup = false
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // The endless animator runs only while the drawable is shown.
        if (visible) animator?.resume() else animator?.pause()
        return super.setVisible(visible, restart)
    }

    override fun draw(canvas: Canvas) {

        // Size is read on every draw, but shaders, bounds, path and animator are built only on the
        // first draw and after the bounds change.
        width = bounds.width()
        height = bounds.height()

        if (!setup) {

            // The sweep centre is the middle of the bounds, (100, 50) at 200x100, and the seven
            // colours go around it once.
            paint.shader = SweepGradient(width * 0.5f, height * 0.5f, sweepColors, colorStops)
            clearPaint.color = Color.TRANSPARENT

            // The same direction rule as in init, now at the real size. At 200x100, direction 1
            // ends at (0, 100), direction 2 at (200, 0), and any other at (200, 100).
            val endX = if (gradientDirection != 1) width.toFloat() else 0f
            val endY = if (gradientDirection != 2) height.toFloat() else 0f
            gradientPaint.shader = LinearGradient(0f, 0f, endX, endY, colorStart, colorEnd, Shader.TileMode.CLAMP)

            // With edgeMargin 5 at 200x100 this gives (5, 5, 195, 95).
            borderBounds = RectF(edgeMargin.toFloat(), edgeMargin.toFloat(), width.toFloat() - edgeMargin, height.toFloat() - edgeMargin)
            // Adding borderWidth 4 gives (9, 9, 191, 91), which leaves a 4-pixel ring between the
            // two rects.
            innerBounds = RectF(edgeMargin + borderWidth, edgeMargin + borderWidth,
                width - borderWidth - edgeMargin, height - borderWidth - edgeMargin)

            // Inner radius follows the outer curve, e.g. cornerRadius 10 and borderWidth 4 give 6.
            // If borderWidth exceeds the radius, e.g. 3 and 4, it falls back to 3 - 1 = 2.
            var radius = (cornerRadius - borderWidth).coerceAtLeast(0f)

            if (cornerRadius - borderWidth < 0f) {
                radius = (cornerRadius - 1).coerceAtLeast(0f)
            }

            // reset drops the previous setup's outline before the new one is added.
            path.reset()
            // Clip path is the bounds inset by borderWidth on every side.
            path.addRoundRect(RectF(borderWidth, borderWidth,
                    ((width - borderWidth)), ((height - borderWidth))), radius,
                radius, Path.Direction.CW)
            path.close()

            // Started inside the setup guard, in place of an earlier setup's animator. It loops
            // 0..1000 over duration ms while the drawable is shown.
            if (animated) {
                this.animator?.cancel()
                // LinearInterpolator keeps the 0..1000 value moving at a constant rate, so with
                // duration 2000 it rises by 1 every 2 ms.
                val animator = ValueAnimator.ofInt(0, 1000)
                animator.repeatCount = ValueAnimator.INFINITE
                animator.repeatMode = ValueAnimator.RESTART
                animator.duration = duration.toLong()
                animator.interpolator = LinearInterpolator()
                animator.addUpdateListener(RainbowSegmentListener(this))
                animator.start()
                this.animator = animator
            }

            // Set last, so everything above runs again after the next bounds change.
            setup = true

        }

        // The clip is undone before the view draws on.
        val save = canvas.save()
        if (invisible) {
            // only the outer ring is drawn when both gradient colors are transparent
            canvas.clipPath(path, Region.Op.DIFFERENCE)
        }

        // The sweep fills the whole outer rect. The inner fill drawn next covers all but a
        // borderWidth-wide ring.
        canvas.drawRoundRect(borderBounds, cornerRadius, cornerRadius, paint)

        if (!invisible) {
            // Uses the outer cornerRadius, not the reduced radius computed for the clip path.
            canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, gradientPaint)
        }
        canvas.restoreToCount(save)

    }

    /**
     * Guards the setup in draw; cleared when the bounds change.
     */
    private var setup = false
    /**
     * Null until a setup with animated true; each later setup cancels and replaces it.
     */
    private var animator: ValueAnimator? = null

    /**
     * Blends sweep entries k and k+1 by progress, with indices wrapping over 0..5. For example,
     * index 4 and segment 3 give k = 1 and l = 2.
     */
    fun getColor(index: Int, segment: Int, progress: Float, evaluator: ArgbEvaluator): Int {

        // index and segment are taken to be in 0..5, so their sum is at most 10 and one
        // subtraction of 6 brings it back into 0..5.
        var k = index + segment
        if (k > 5) {
            k -= 6
        }

        // l wraps to 0 after 5, so the last entry, the copy of the first, is never read here.
        var l = k + 1
        if (l > 5) {
            l = 0
        }

        // evaluate returns Object, hence the cast. Progress 0 gives entry k and progress 1 gives
        // entry l.
        return evaluator.evaluate(progress, sweepColors[k], sweepColors[l]) as Int
    }

    /**
     * Alpha and colour filters are not applied to any of the paints.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }
}
