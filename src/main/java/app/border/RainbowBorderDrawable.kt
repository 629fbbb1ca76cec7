/*
 * Draws a rectangle, rounded when the corner radius is large enough, inset by the stroke width and
 * painted with a seven-stop sweep gradient from one of three palettes. The shader and rect are
 * built lazily in draw and rebuilt after a bounds change. When repeating, an animator from 0 to
 * 1000 drives RainbowShaderListener. That listener uses segmentLength and interpolateColor to
 * shift every stop one palette step per sixth of the cycle. Visibility changes pause and resume
 * that animator.
 */
package app.border

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

class RainbowBorderDrawable(
     val cornerRadius:Float,
    val duration:Int,
    val strokeWidth:Int,
    palette:String,
    val repeating:Boolean

) : Drawable() {
    /**
     * While false, the next draw rebuilds the shader, the animator and borderRect.
     */
    var started = false
    var animator: ValueAnimator? = null
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Keep 100 until the first draw; the listener reads them for the gradient center.
     */
    var width = 100
    var height = 100
    val path = Path()
    /**
     * The seventh entry repeats the first so the sweep closes without a seam; interpolateColor
     * reads only indices 0 to 5.
     */
    var colors = intArrayOf(
        Color.rgb(255, 0, 0),
        Color.rgb(255, 255, 0),
        Color.rgb(0, 255, 0),
        Color.rgb(0, 255, 255),
        Color.rgb(0, 0, 255),
        Color.rgb(255, 0, 255),
        Color.rgb(255, 0, 0)
    )
    /**
     * Initializers run in order, so this captures the default array before init may replace
     * colors; the listener overwrites it each frame.
     */
    var rainbowColors = colors
    /**
     * Seven stops about one sixth apart, one per color.
     */
    val positions =
        floatArrayOf(
            0f, 0.166f, 0.333f, 0.499f, 0.666f, 0.833f, 1f
        )

    /**
     * Any palette other than "Pastel" or "Golden" keeps the default hue wheel.
     */
    init {
        if (palette == "Pastel") {
            colors = intArrayOf(
                Color.rgb(130, 255, 130),
                Color.rgb(130, 255, 255),
                Color.rgb(130, 130, 255),
                Color.rgb(255, 130, 255),
                Color.rgb(255, 130, 130),
                Color.rgb(255, 255, 130),
                Color.rgb(130, 255, 130)
            )
        }
        else if (palette == "Golden") {
            colors = intArrayOf(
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
    @SuppressLint("DrawAllocation")
    override fun draw(canvas: Canvas) {

        // The size is read from the bounds on every draw. The shader, the animator and the border
        // rect are built only on the first draw and after the bounds change.
        width = bounds.width()
        height = bounds.height()
        if(!started)
        {
            paint.shader = SweepGradient(
                width * 0.5f,
                height * 0.5f,
                colors,
                positions
            )
            // A non-repeating border keeps the static gradient. A repeating border starts an
            // endless 0 to 1000 animator, in place of an earlier one, whose listener recolors the
            // gradient each frame while the drawable is shown.
            if(repeating)
            {
                // Cancelling first stops a bounds change from leaving two animators updating the
                // same paint.
                this.animator?.cancel()
                val animator = ValueAnimator.ofInt(0, 1000).apply {
                    repeatCount = ValueAnimator.INFINITE
                    duration=this@RainbowBorderDrawable.duration.toLong()
                    repeatMode = ValueAnimator.RESTART
                    interpolator = LinearInterpolator()
                    addUpdateListener(RainbowShaderListener(this@RainbowBorderDrawable))
                }
                animator.start()
                this.animator = animator
            }
            // Inset by strokeWidth on every side; for example, 200 by 100 bounds with stroke 4
            // give 4, 4, 196, 96.
            borderRect=RectF(strokeWidth.toFloat(), strokeWidth.toFloat(),width.toFloat()-strokeWidth,height.toFloat()-strokeWidth)
            path.reset()
            path.addRoundRect(
                RectF(
                    0f, 0f,
                    width.toFloat(),
                    height.toFloat()
                ),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
            )
            path.close()
            started=true
        }
        // A radius of 0.9 or less is drawn as a plain rectangle.
        if(cornerRadius>0.9f)
        {
            canvas.drawRoundRect(borderRect,cornerRadius,cornerRadius,paint)
        }
        else
        {
            canvas.drawRect(borderRect,paint)
        }
    }

    @Deprecated("Deprecated in Java", ReplaceWith(
        "PixelFormat.TRANSLUCENT",
        "android.graphics.PixelFormat"
    )
    )
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        // A new size needs a new shader and border rect, built on the next draw.
        started = false
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // The endless animator runs only while the drawable is shown.
        if (visible) animator?.resume() else animator?.pause()
        return super.setVisible(visible, restart)
    }

    /**
     * Alpha and color filters are ignored; the paint is never changed by them.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    /**
     * Splits the 0 to 1000 animator range into six steps of about 166.67, one per palette shift.
     */
    val segmentLength = 1000f / 6
    /**
     * Initialized from the 100 by 100 defaults and replaced on the first draw.
     */
    var borderRect= RectF(0f, 0f, width.toFloat(), height.toFloat())
    /**
     * Returns the color at stop index during a segment: colors[(index + segment) mod 6] blended
     * toward the next entry by t. The segment is 0 to 6, because the value 1000 gives 6, so one
     * subtraction wraps every sum up to 11. Example: index 4, segment 3 gives from 1 and to 2.
     */
    fun interpolateColor(
        index: Int,
        segment: Int,
        t: Float,
        evaluator: ArgbEvaluator
    ): Int {

        // Wrap around the six distinct palette entries
        var fromIndex = index + segment
        if (fromIndex > 5) {
            fromIndex -= 6
        }
        val nextIndex = fromIndex + 1
        // Wraps to 0 rather than 6, so the repeated last entry is skipped.
        val toIndex = if (nextIndex > 5) 0 else nextIndex

        return evaluator.evaluate(
            t,
            colors[fromIndex],
            colors[toIndex]
        ) as Int
    }
}
