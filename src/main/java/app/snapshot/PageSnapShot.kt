package app.snapshot

import android.graphics.Point
import android.util.Log
import android.widget.RelativeLayout
import app.touch.TouchSlider
import app.touch.TouchButton

/**
 * Snapshot of a page's controls, keyed by grid position as row * 100 + column.
 */
data class PageSnapShot(
    val buttons: HashMap<Int, ButtonState>
) {
    object SnapshotFactory {

        @JvmStatic
        fun fromLayout(layout: RelativeLayout): PageSnapShot {
            Log.e("", "createPageSnapShotFrom: ")
            val map = HashMap<Int, ButtonState>()
            // An empty layout yields an empty map, and children that are neither TouchButton nor
            // TouchSlider are skipped.
            for (i in 0 until layout.childCount) {

                // Key encodes the grid position as row * 100 + column
                val ky: Int
                val state: ButtonState
                val child=layout.getChildAt(i)
                if (child is TouchButton) {
                    val pos = child.buttonLocation
                     // Keys stay distinct only while the column is below 100. For example, row 2,
                     // column 3 gives 203.
                     ky = pos.y * 100 + pos.x
                     state = child.createCacheEntry()
                }
                else if (child is TouchSlider) {
                    val pos=Point(child.gridLayoutX,child.gridLayoutY)
                     ky = pos.y * 100 + pos.x
                     // A slider keeps only its title, title color and progress, and every other
                     // field gets a fixed value.
                     state =  ButtonState(
                        title = child.titleBody,
                        titleColor = child.titleColor,
                        backgroundColor = 0,
                        gradientStartColor = 0,
                        gradientEndColor = 0,
                        gradientType = 0,
                        gradientAngle = 0,
                        buttonShape = "",
                        buttonAction = "",
                        isLogoOnly = true,
                        withText = true,
                        withLogo = true,
                        iconCode = 0,
                        textPercent = 0,
                        padding=0,
                        progress = child.progress
                    )

                }
                else
                {
                    continue
                }
                // A later child at the same grid position replaces the earlier entry.
                map[ky] = state
            }
            return PageSnapShot(map)
        }
    }
}
