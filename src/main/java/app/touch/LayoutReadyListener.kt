/*
 * Runs once after the view's next layout pass, unregistering itself, then loads the base64 image
 * into the view.
 */
package app.touch

import android.view.ViewTreeObserver

internal class LayoutReadyListener(
    private val view: AnimationLayerView,
    private val base64: String
) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view.loadBase64Image(base64)
    }
}
