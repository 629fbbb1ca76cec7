package app.snapshot

import android.graphics.Color

/**
 * Visual state of one control, kept while its page is not shown. Sliders keep only title, text
 * colour and progress; the other fields then hold the defaults a new web view or button uses.
 */
data class ButtonState(
    val title: String = "",
    val textColor: Int = Color.WHITE,
    val textPosition: Int = 2,
    val textAlign: Int = 5,
    val textSize: Int = -1,
    val textOffset: Int = 4,
    val textHorizontalOffset: Int = 4,
    val backgroundColor: Int = -1,
    val backgroundEffect: Int = 0,
    val isRounded: Boolean = true,
    val isTransparent: Boolean = true,
    val backgroundDirection: Int = 1,
    val progress: Float = 0f
)
