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
        // Clamping to 0..1 leaves 0.1 and 0.6 unchanged.
        behavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.1f), 1.0f))
        behavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.6f), 1.0f))
        behavior.setSwipeDirection(0)
    }

    companion object {
        @JvmField
        val instance = ButtonDrawables()

        @JvmField
        val INTERPOLATOR_NAMES = arrayOf("standard", "accelerate", "decelerate", "linear")

        // draws the overlay color, with its alpha scaled by the given fraction, over the background color
        @JvmStatic
        fun compositeOverlay(i: Int, i1: Int, f: Float): Int {
            // The overlay's alpha is scaled with rounding, e.g. alpha 200 and f 0.5 give 100.
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(i1, Math.round(Color.alpha(i1) * f)), i)
        }

        @JvmStatic
        fun resolveAttribute(view: View, i: Int): Int {
            return MaterialColors.getColor(view, i)
        }

        @JvmStatic
        fun createGradient(i: Int, i2: Int, i3: Int): GradientDrawable {
            val de1 = GradientDrawable()
            de1.setCornerRadius(0.0f)
            de1.setColors(intArrayOf(i, i2))
            val orientation: GradientDrawable.Orientation
            // 1 is TOP_BOTTOM, 2 is LEFT_RIGHT and 3 is TL_BR; any other value returns the
            // drawable with its default orientation.
            if (i3 != 1) {
                orientation = if (i3 != 2) {
                    if (i3 != 3) {
                        return de1
                    }
                    GradientDrawable.Orientation.TL_BR
                } else {
                    GradientDrawable.Orientation.LEFT_RIGHT
                }
            } else {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
            }
            de1.setOrientation(orientation)
            return de1
        }

        // attributes
// sizeInfo
// forceNoFill
// gradientColor1
// gradientColor2
// gradientOrientation
        @JvmStatic
        fun buildBorderedDrawable(
            hm1: HashMap<String, String>,
            buttonSizeInfo: ButtonSizeInfo,
            z: Boolean,
            i: Int,
            i2: Int,
            i3: Int
        ): LayerDrawable {
            val arrayList: MutableList<Drawable> = java.util.ArrayList()
            // With forceNoFill there is no gradient layer, so the border becomes layer 0.
            var de1 = if (!z) {
                val createGradient = createGradient(i, i2, i3)
                arrayList.add(createGradient)
                createGradient
            } else {
                null
            }
            // Margin
            val str: String? = hm1["kM"]
            // Sizes are percentages of the smaller side, e.g. minSide 200 and "5" give 10 px; a
            // non-integer value throws NumberFormatException.
            val i4 = if (str != null) (buttonSizeInfo.minSide() * 0.01f * str.toInt()).toInt() else 0
            // Thickness
            val str2: String? = hm1["kT"]
            // A given thickness is at least 1 px; a missing one gives 0, so no stroke.
            val max = if (str2 != null) Math.max(1, (buttonSizeInfo.minSide() * 0.01f * str2.toInt()).toInt()) else 0
            // Color
            val str3: String? = hm1["kC"]
            val parseColor = Color.parseColor(str3 ?: "#ffffff")
            // Corner radius
            val str4: String? = hm1["kR"]
            val i5 = if (str4 != null) (buttonSizeInfo.minSide() * 0.01f * str4.toInt()).toInt() else 0

            val de2 = GradientDrawable()
            de2.setStroke(max, parseColor)
            de2.setColor(0)
            // The radius goes to both fill and border so their corners match.
            if (i5 > 0) {
                val f = i5.toFloat()
                de2.setCornerRadius(f)
                de1?.setCornerRadius(f)
            }
            arrayList.add(de2)

            // apply inset so that the outer border is inside the size of the button
            val layerDrawable = LayerDrawable(arrayList.toTypedArray())
            val d = max.toDouble()
            val i10 = (d * 0.5).toInt()
            var i12 = 0
            if (!z) {
                // The fill is inset by an extra half stroke so it ends at the stroke's centre
                // line, e.g. margin 10 and thickness 6 give 13 for the fill and 10 for the border.
                layerDrawable.setLayerInset(0, i10 + i4, i10 + i4, i10 + i4, i10 + i4)
                i12 = 1
            }
            layerDrawable.setLayerInset(i12, i4, i4, i4, i4)
            return layerDrawable
        }

        // attributes
// sizeInfo
// forceNoFill
// i   gradientColor1
// i2  gradientColor2
// i3  gradientOrientation
        @JvmStatic
        fun buildSidedBorder(
            hm1: HashMap<String, String>,
            buttonSizeInfo: ButtonSizeInfo,
            z: Boolean,
            i: Int,
            i2: Int,
            i3: Int
        ): LayerDrawable {
            val arrayList: MutableList<Drawable> = java.util.ArrayList()
            if (!z) {
                val createGradient = createGradient(i, i2, i3)
                arrayList.add(createGradient)
            }
            // Margin
            val str: String? = hm1["kM"]
            val i4 = if (str != null) (buttonSizeInfo.minSide() * 0.01f * str.toInt()).toInt() else 0
            // Thickness
            val str2: String? = hm1["kT"]
            val max = if (str2 != null) Math.max(1, (buttonSizeInfo.minSide() * 0.01f * str2.toInt()).toInt()) else 0
            // Color
            val str3: String? = hm1["kC"]
            val parseColor = Color.parseColor(str3 ?: "#ffffff")

            val de = GradientDrawable()
            de.setStroke(max, parseColor)
            de.setColor(0)
            arrayList.add(de)

            // only the side named by "kO" keeps the margin; the other sides are pushed out by the stroke width
            val layerDrawable = LayerDrawable(arrayList.toTypedArray())
            // A missing key becomes "null", which matches no side, so every side is pushed out.
            val o1 = hm1["kO"].toString()
            // Example: thickness 4, margin 8, "Left" gives insets 8, -4, -4, -4.
            val i10 = if (o1 == "Left") i4 else -max
            val i12 = if (o1 == "Right") i4 else -max
            val i14 = if (o1 == "Top") i4 else -max
            val i16 = if (o1 == "Bottom") i4 else -max
            val index = if (z)
                0
            else {
                // The fill sits 1 px further in on every side than the border.
                layerDrawable.setLayerInset(0, i10 + 1, i14 + 1, i12 + 1, i16 + 1)
                1
            }
            layerDrawable.setLayerInset(index, i10, i14, i12, i16)
            return layerDrawable
        }

        @JvmStatic
        fun interleave(str: String, str2: String): String {
            // str must be as long as str2 or one character longer, e.g. "abc" and "12" give
            // "a1b2c".
            val abs = str.length - str2.length
            if (abs < 0 || abs > 1) {
                throw IllegalArgumentException("Invalid input received")
            }
            val sb = StringBuilder(str.length + str2.length)
            for (i in 0 until str.length) {
                sb.append(str[i])
                if (str2.length > i) {
                    sb.append(str2[i])
                }
            }
            return sb.toString()
        }
    }
}
