/*
 * Bundles what a background style needs to draw itself: the area size, its options, the target
 * layout, a colour, an image name, and the optional action bar and window. It also carries a
 * per-percent scale and the grid layout read from PageUpdater.
 */
package app.background

import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import app.ui.GridConfig

/**
 * What a background style is drawn with. Sizes in the options are percents of the shorter side,
 * so scale is one percent of it.
 */
class BackgroundContext(
    val width: Int,
    val height: Int,
    val options: BackgroundOptions,
    val layout: RelativeLayout,
    val color: Int,
    val imageName: String,
    val actionBar: ActionBar?,
    val window: Window?
) {
    /**
     * The shorter side sets the scale, so a 1080x1920 area gives 10.8 pixels per percent.
     */
    val scale: Double = 0.01 * Math.min(width, height)
    val gridMetrics: GridConfig = PageUpdater.pageLayout
}
