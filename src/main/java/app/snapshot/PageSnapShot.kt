package app.snapshot

import android.graphics.Point
import android.util.Log
import android.widget.RelativeLayout
import app.touch.SliderView
import app.touch.TextButtonView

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
            // An empty layout yields an empty map, and children that are neither buttons, web views
            // nor sliders are skipped.
            for (i in 0 until layout.childCount) {

                // Key encodes the grid position as row * 100 + column
                val key: Int
                val state: ButtonState
                val child=layout.getChildAt(i)
                if (child is TextButtonView) {
                    val pos = child.buttonLocation
                     // Keys stay distinct only while the column is below 100. For example, row 2,
                     // column 3 gives 203.
                     key = pos.y * 100 + pos.x
                     state = child.createCacheEntry()
                }
                else if (child is SliderView) {
                    val pos=Point(child.gridLayoutX,child.gridLayoutY)
                     key = pos.y * 100 + pos.x
                     // A slider keeps only its title, title color and progress; the other fields
                     // keep their defaults.
                     state =  ButtonState(
                        title = child.titleBody,
                        textColor = child.titleColor,
                        progress = child.progress
                    )

                }
                else
                {
                    continue
                }
                // A later child at the same grid position replaces the earlier entry.
                map[key] = state
            }
            return PageSnapShot(map)
        }
    }
}
