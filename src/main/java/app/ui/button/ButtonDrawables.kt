/*
 * Builds button background drawables: an optional two-color gradient fill under a transparent
 * stroked border. The border's margin, thickness and corner radius are percentages of
 * sizeInfo.minSide(), and the border goes either all round or on a single side. String keys in the
 * options map drive the sizes, and layer insets keep fill and border aligned. Smaller helpers
 * blend colors, resolve theme colors, tune a swipe-dismiss behavior and interleave two strings.
 */
package app.ui.button

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.core.graphics.ColorUtils
import app.ui.ButtonSizeInfo
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.color.MaterialColors

class ButtonDrawables {
    constructor()

    // configures the swipe behavior's alpha distances and swipe direction
    constructor(behavior: SwipeDismissBehavior<*>) {
        // Both distances are clamped into 0 to 1, which leaves 0.1 and 0.6 unchanged; direction 0
        // is the library's start-to-end swipe constant.
        behavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.1f), 1.0f))
        behavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.6f), 1.0f))
        behavior.setSwipeDirection(0)
    }

    companion object {
        /**
         * A shared instance made with the no-argument constructor, which configures nothing.
         */
        @JvmField
        val instance = ButtonDrawables()

        @JvmField
        val INTERPOLATOR_NAMES = arrayOf("standard", "accelerate", "decelerate", "linear")

        // draws the overlay color, with its alpha scaled by the given fraction, over the background color
        @JvmStatic
        fun compositeOverlay(background: Int, overlay: Int, fraction: Float): Int {
            // The overlay's alpha is scaled with rounding, e.g. alpha 200 and fraction 0.5 give 100.
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * fraction)), background)
        }

        /**
         * Resolves the color theme attribute attr from the view's context; MaterialColors throws
         * if the attribute is not set.
         */
        @JvmStatic
        fun resolveAttribute(view: View, attr: Int): Int {
            return MaterialColors.getColor(view, attr)
        }

        /**
         * Builds a square-cornered gradient from startColor to endColor. Direction 1 runs top to
         * bottom, 2 left to right and 3 top-left to bottom-right. Any other value returns early
         * and keeps GradientDrawable's default orientation.
         */
        @JvmStatic
        fun createGradient(startColor: Int, endColor: Int, direction: Int): GradientDrawable {
            val gradient = GradientDrawable()
            gradient.setCornerRadius(0.0f)
            gradient.setColors(intArrayOf(startColor, endColor))
            val orientation: GradientDrawable.Orientation
            if (direction != 1) {
                orientation = if (direction != 2) {
                    if (direction != 3) {
                        return gradient
                    }
                    GradientDrawable.Orientation.TL_BR
                } else {
                    GradientDrawable.Orientation.LEFT_RIGHT
                }
            } else {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
            }
            gradient.setOrientation(orientation)
            return gradient
        }

        /**
         * Options "kM", "kT" and "kR" are whole-number percentages of sizeInfo.minSide() for
         * margin, thickness and corner radius, each 0 when absent, and a given thickness is at
         * least 1. With minSide 200, "kT" = "3" gives a 6 px stroke and "kM" = "5" a 10 px margin.
         * A non-integer value makes toInt throw, and an unparsable "kC" makes Color.parseColor
         * throw; a missing "kC" gives white.
         */
        @JvmStatic
        fun buildBorderedDrawable(
            options: HashMap<String, String>,
            sizeInfo: ButtonSizeInfo,
            forceNoFill: Boolean,
            startColor: Int,
            endColor: Int,
            direction: Int
        ): LayerDrawable {
            val layers: MutableList<Drawable> = java.util.ArrayList()
            // fill is kept so the corner radius set below reaches it too.
            var fill = if (!forceNoFill) {
                val gradient = createGradient(startColor, endColor, direction)
                layers.add(gradient)
                gradient
            } else {
                null
            }
            // Margin
            val marginValue: String? = options["kM"]
            val margin = if (marginValue != null) (sizeInfo.minSide() * 0.01f * marginValue.toInt()).toInt() else 0
            // Thickness
            val thicknessValue: String? = options["kT"]
            val thickness = if (thicknessValue != null) Math.max(1, (sizeInfo.minSide() * 0.01f * thicknessValue.toInt()).toInt()) else 0
            // Color
            val colorValue: String? = options["kC"]
            val borderColor = Color.parseColor(colorValue ?: "#ffffff")
            // Corner radius
            val radiusValue: String? = options["kR"]
            val radius = if (radiusValue != null) (sizeInfo.minSide() * 0.01f * radiusValue.toInt()).toInt() else 0

            val border = GradientDrawable()
            border.setStroke(thickness, borderColor)
            border.setColor(0)
            // Both layers get the same radius so the fill's corners follow the border's; a radius
            // of 0 leaves square corners.
            if (radius > 0) {
                val cornerRadius = radius.toFloat()
                border.setCornerRadius(cornerRadius)
                fill?.setCornerRadius(cornerRadius)
            }
            layers.add(border)

            // apply inset so that the outer border is inside the size of the button
            val layerDrawable = LayerDrawable(layers.toTypedArray())
            // The fill sits half a stroke, truncated, further in than the border, so thickness 6
            // and margin 10 give insets of 13 for the fill and 10 for the border. Without a fill
            // the border is layer 0.
            val halfStroke = (thickness.toDouble() * 0.5).toInt()
            var borderIndex = 0
            if (!forceNoFill) {
                layerDrawable.setLayerInset(0, halfStroke + margin, halfStroke + margin, halfStroke + margin, halfStroke + margin)
                borderIndex = 1
            }
            layerDrawable.setLayerInset(borderIndex, margin, margin, margin, margin)
            return layerDrawable
        }

        /**
         * Reads the same option keys as buildBorderedDrawable, except that "kR" is not read and
         * "kO" names the side as "Left", "Right", "Top" or "Bottom".
         */
        @JvmStatic
        fun buildSidedBorder(
            options: HashMap<String, String>,
            sizeInfo: ButtonSizeInfo,
            forceNoFill: Boolean,
            startColor: Int,
            endColor: Int,
            direction: Int
        ): LayerDrawable {
            val layers: MutableList<Drawable> = java.util.ArrayList()
            if (!forceNoFill) {
                layers.add(createGradient(startColor, endColor, direction))
            }
            // Margin
            val marginValue: String? = options["kM"]
            val margin = if (marginValue != null) (sizeInfo.minSide() * 0.01f * marginValue.toInt()).toInt() else 0
            // Thickness
            val thicknessValue: String? = options["kT"]
            val thickness = if (thicknessValue != null) Math.max(1, (sizeInfo.minSide() * 0.01f * thicknessValue.toInt()).toInt()) else 0
            // Color
            val colorValue: String? = options["kC"]
            val borderColor = Color.parseColor(colorValue ?: "#ffffff")

            val border = GradientDrawable()
            border.setStroke(thickness, borderColor)
            border.setColor(0)
            layers.add(border)

            // only the side named by "kO" keeps the margin; the other sides are pushed out by the stroke width
            val layerDrawable = LayerDrawable(layers.toTypedArray())
            // A missing "kO" becomes the string "null", which matches no side, so every side gets
            // -thickness. With "Left", margin 10 and thickness 4, the border insets are 10, -4,
            // -4, -4 (left, top, right, bottom), and the fill gets each plus 1: 11, -3, -3, -3.
            val side = options["kO"].toString()
            val left = if (side == "Left") margin else -thickness
            val right = if (side == "Right") margin else -thickness
            val top = if (side == "Top") margin else -thickness
            val bottom = if (side == "Bottom") margin else -thickness
            val index = if (forceNoFill)
                0
            else {
                layerDrawable.setLayerInset(0, left + 1, top + 1, right + 1, bottom + 1)
                1
            }
            layerDrawable.setLayerInset(index, left, top, right, bottom)
            return layerDrawable
        }

        @JvmStatic
        fun interleave(first: String, second: String): String {
            // first must be as long as second or one character longer, e.g. "abc" and "12" give
            // "a1b2c".
            val difference = first.length - second.length
            if (difference < 0 || difference > 1) {
                throw IllegalArgumentException("Invalid input received")
            }
            val sb = StringBuilder(first.length + second.length)
            // Each character of first is followed by the one at the same index of second while
            // second has one, so when first is longer its last character ends the result alone.
            // Two empty strings give an empty string.
            for (i in 0 until first.length) {
                sb.append(first[i])
                if (second.length > i) {
                    sb.append(second[i])
                }
            }
            return sb.toString()
        }
    }
}
