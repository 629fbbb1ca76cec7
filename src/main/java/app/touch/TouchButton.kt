/*
 * A grid button view that lays itself out from page JSON and then takes single-property updates
 * from intents. update reads each style key with a fallback, lets the ButtonState cached for this
 * cell and page override most of them unless a reset is asked for, and sizes and places the view
 * from PageUpdater.pageLayout. It then pushes the values into the inherited TextButtonView
 * properties and calls refreshLayout, which always ends in showIcon, so every restyle reloads the
 * icon file from ButtonImageStore. handleIntent applies each extra present in a message, calls
 * refreshLayout once, and only then applies quick images and the animation layer, so the icon
 * reload does not overwrite them. reset clears per-button state so the same view can be loaded
 * again for another cell.
 */
package app.touch

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.util.Base64
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import app.background.PageUpdater
import app.billing.InAppBillingUtils
import app.connection.ConnectionManager
import app.connection.ImageDownloadData
import app.snapshot.ButtonState
import app.snapshot.ButtonStateCache
import app.ui.button.ButtonImageStore
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import rils.apps.touchportal.MainActivity

/**
 * A grid button: the title and background of TextButtonView plus an icon (I, stored under
 * files/icons), an optional animation layer, and the press animation. Its configuration comes
 * from the page JSON (update) and later from single-property messages (handleIntent).
 */
class TouchButton(context: Context) : TextButtonView(context) {
    /** Where the current press started, in view coordinates. */
    @JvmField
    var pressPoint = PointF()
    /**
     * File name under the icon folder that showIcon loads. Null or blank means no icon, and
     * applyBackground also checks it before dropping the background.
     */
    @JvmField
    var imageFile: String? = ""
    /**
     * Read from "Ialt" and queued for download together with imageFile. This class only stores it.
     */
    @JvmField
    var altImageFile: String? = ""
    /** Stretch the icon over the whole button instead of fitting it. */
    @JvmField
    var iconStretched = false
    /**
     * Added at child index 1 in init, so it draws over the earlier child and under views added
     * later, such as animationLayer.
     */
    val iconView = ImageView(context)
    /**
     * Created on the first quick-animation-layer message and reused after that. reset removes it
     * from the view.
     */
    var animationLayer: AnimationLayerView? = null
    /** The JSON last loaded, which resetButton returns to. */
    var config: JSONObject = JSONObject()
    /** Visuals saved by INCOMING_REQUEST_TEMP_STORE_VISUALS. */
    var storedVisuals: ButtonState? = null

    val title: String?
        get() = buttonTitle

    /**
     * FIT_CENTER is only the starting value, because showIcon sets the scale type again on every
     * call from iconStretched.
     */
    init {
        iconView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(iconView, 1, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    /** Back to a blank button, before a pooled view is loaded again. */
    fun reset() {
        setButtonTitle("", Color.WHITE)
        imageFile = ""
        altImageFile = ""
        iconView.setImageDrawable(null)
        animationLayer?.let { removeView(it) }
        animationLayer = null
        // The graphics upgrade fields are cleared so data applied for the previous button does not
        // carry over to the next one loaded into this view.
        graphicsUpgradeId = -1
        graphicsUpgradeOptionId = -1
        graphicsUpgradeData = HashMap()
        storedVisuals = null
        // Scale goes back to 1 in case a press animation left the view scaled.
        scaleX = 1f
        scaleY = 1f
    }

    /**
     * Loads the button at (x, y) from its page JSON and places it on the grid. Unless pageReset or
     * kNFR is set, the state cached for this cell of the page replaces the style read here.
     */
    fun update(context: Context, obj: JSONObject, x: Int, y: Int, pageReset: Boolean) {
        // Kept so that a resetButton message can rebuild the button from this same JSON.
        config = obj
        gridPosition.set(x, y)
        val grid = PageUpdater.pageLayout
        span.x = obj.optInt("COLS", 1)
        span.y = obj.optInt("ROWS", 1)

        // has() tests only that the key is present, so an empty "T" still wins over KEY_TITLE.
        var title = if (obj.has("T")) obj.optString("T") else obj.optString("KEY_TITLE", "")
        // The short key wins, the long key is the fallback, and white is used when both are
        // missing.
        var textColor = obj.optInt("TC", obj.optInt("KEY_TEXT_COLOR", Color.WHITE))
        var start = obj.optInt("BG", obj.optInt("KEY_BACKGROUND_COLOR", Color.WHITE))
        // A missing "BE" makes the end colour equal the start colour, which gives a flat
        // background.
        var end = obj.optInt("BE", start)
        var direction = obj.optInt("BD", 1)
        var transparent = obj.optBoolean("BiT", true)
        var position = obj.optInt("TP", 2)
        var align = obj.optInt("TA", 5)
        var size = obj.optInt("TS", -1)
        var offset = obj.optInt("TO", 4)
        var hOffset = obj.optInt("THO", 4)
        var rounded = obj.optBoolean("BiR", true)
        useTextShadow = obj.optBoolean("ITS", false)
        imageFile = obj.optString("I", "")
        altImageFile = obj.optString("Ialt", "")

        // The cached state replaces the title, text layout and background fields only. The font,
        // text shadow, icon and span always come from the JSON. The cache is looked up by cell and
        // page title.
        if (!pageReset && !obj.optBoolean("kNFR", false)) {
            val state = ButtonStateCache.getState(x, y, grid.title)
            if (state != null) {
                title = state.title
                textColor = state.textColor
                position = state.textPosition
                align = state.textAlign
                size = state.textSize
                offset = state.textOffset
                hOffset = state.textHorizontalOffset
                start = state.backgroundColor
                end = state.backgroundEffect
                rounded = state.isRounded
                transparent = state.isTransparent
                direction = state.backgroundDirection
            }
        }

        // A span of N cells covers N cells and the N-1 gaps between them.
        val width = (span.x - 1) * (grid.buttonWidth + grid.gapX) + grid.buttonWidth
        val height = (span.y - 1) * (grid.buttonHeight + grid.gapY) + grid.buttonHeight
        val params = RelativeLayout.LayoutParams(width, height)
        // The left margin is one cell pitch per column index, plus padding and offsetX. For
        // example, x = 3, buttonWidth 100, gapX 10, padding 8 and offsetX 0 give a margin of 338,
        // and a 2-column span placed there is 210 wide.
        params.setMargins(
            (grid.buttonWidth + grid.gapX) * x + grid.padding + grid.offsetX,
            (grid.buttonHeight + grid.gapY) * y + grid.padding + grid.offsetY, 0, 0
        )
        layoutParams = params
        // sizeInfo holds both the full spanned size and the size of one cell.
        sizeInfo.width = width
        sizeInfo.height = height
        sizeInfo.singleSizeWidth = grid.buttonWidth
        sizeInfo.singleSizeHeight = grid.buttonHeight

        // Any earlier upgrade is cleared first. When GUid is present but GUdata is empty, the
        // button ends up with no upgrade.
        graphicsUpgradeId = -1
        graphicsUpgradeData = HashMap()
        val guData = obj.optString("GUdata", "")
        if (obj.has("GUid") && guData.isNotEmpty()) {
            try {
                // Malformed GUdata, or a GUid that is not an int, throws JSONException. It is
                // logged and the button loads without the upgrade.
                TextButtonView.WebViewDataHandler.applyGridUpdate(this, obj.getInt("GUid"), JSONObject(guData))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Every style field is set before the calls below, so refreshLayout redraws once with the
        // full set.
        textPosition = position
        textAlign = align
        textSize = size
        textOffset = offset
        textHorizontalOffset = hOffset
        roundedCorners = rounded
        backgroundDirection = direction
        customBackgroundIsTransparent = transparent
        gradientStart = start
        gradientEnd = end
        // The font defaults to "Roboto" and is never taken from the cache.
        setFontFamily(obj.optString("FF", "Roboto"))
        setTextPosition(position)
        setButtonTitle(title, textColor)
        refreshLayout()
    }

    /**
     * The icon is reloaded after every base layout pass.
     */
    override fun refreshLayout() {
        super.refreshLayout()
        showIcon()
    }

    /** Shows imageFile from the icon folder; a missing file leaves the icon empty until saved. */
    fun showIcon() {
        // The scale type is checked again here, so an iconStretched change from handleIntent takes
        // effect at the next refreshLayout.
        iconView.scaleType = if (iconStretched) ImageView.ScaleType.FIT_XY else ImageView.ScaleType.FIT_CENTER
        val name = imageFile
        if (name.isNullOrBlank()) {
            iconView.setImageDrawable(null)
            return
        }
        val file = File(ButtonImageStore.resolve(context, name))
        // When the file is absent, the current drawable is kept as it is. When the file exists but
        // cannot be decoded, decodeFile gives null and the icon is cleared.
        if (file.exists()) {
            iconView.setImageBitmap(BitmapFactory.decodeFile(file.path))
        }
    }

    override fun applyBackground() {
        super.applyBackground()
        // An icon that is not transparent covers the button, so no background is drawn under it.
        if (!customBackgroundIsTransparent && !imageFile.isNullOrBlank()) {
            backgroundView.background = null
        }
    }

    /**
     * Used to restore storedVisuals. It sets the same fields as the end of update but leaves the
     * font, icon, shadow and span as they are.
     */
    private fun applyState(state: ButtonState) {
        textPosition = state.textPosition
        textAlign = state.textAlign
        textSize = state.textSize
        textOffset = state.textOffset
        textHorizontalOffset = state.textHorizontalOffset
        roundedCorners = state.isRounded
        customBackgroundIsTransparent = state.isTransparent
        backgroundDirection = state.backgroundDirection
        gradientStart = state.backgroundColor
        gradientEnd = state.backgroundEffect
        setTextPosition(state.textPosition)
        setButtonTitle(state.title, state.textColor)
        refreshLayout()
    }

    /** Plays the press animation chosen in Settings: Wobble, Shrink or Squeezy; None plays none. */
    fun playPressAnimation(style: String) {
        // Any running animation is cancelled and the pose snapped to rest, so quick repeated
        // presses always start from the same pose.
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
        rotation = 0f
        // An unknown style such as "None" returns here, after the reset, so the button stays at
        // rest.
        when (style) {
            "Wobble" -> rotation = 6f
            "Shrink" -> { scaleX = 0.92f; scaleY = 0.92f }
            "Squeezy" -> { scaleX = 1.08f; scaleY = 0.88f }
            else -> return
        }
        // Back to rest; Wobble and Squeezy swing past it once on the way.
        val back = if (style == "Shrink") AccelerateDecelerateInterpolator() else OvershootInterpolator(4f)
        // Shrink takes 150 ms and the others take 300 ms.
        animate().scaleX(1f).scaleY(1f).rotation(0f).setInterpolator(back).setDuration(if (style == "Shrink") 150 else 300).start()
    }

    /** Applies one ACTION_UPDATE_BUTTON message from the server to this button. */
    fun handleIntent(main: MainActivity, info: Intent) {
        // In this mode every message cancels the screensaver timer. A new one starts only when
        // screenSaverType is not "None".
        if (InAppBillingUtils.screenSaverBehavior.contains("When Pressed and on Feedback")) {
            InAppBillingUtils.screenSaverTimer?.cancel()
            if (InAppBillingUtils.screenSaverType != "None") {
                InAppBillingUtils.screenSaverTimer = screensaver.FeedbackTimer(InAppBillingUtils.timeoutMillis)
                InAppBillingUtils.screenSaverTimer?.start()
            }
        }
        // pageReset true skips the cache, and the early return ignores every other extra in the
        // same message.
        if (info.hasExtra("resetButton")) {
            update(main, config, gridPosition.x, gridPosition.y, true)
            return
        }
        // Restore runs before store. A message carrying both therefore restores the old snapshot
        // and then saves that restored state again.
        if (info.hasExtra("INCOMING_REQUEST_RESTORE_TEMP_VISUALS")) {
            storedVisuals?.let { applyState(it) }
        }
        if (info.hasExtra("INCOMING_REQUEST_TEMP_STORE_VISUALS")) {
            storedVisuals = createCacheEntry()
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE")) {
            setButtonTitle(info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE"), null)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_FONT")) {
            // A null extra keeps the current fontFamily.
            setFontFamily(info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_FONT") ?: fontFamily)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TRANSPARENCY")) {
            customBackgroundIsTransparent = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_TRANSPARENCY", customBackgroundIsTransparent)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_START")) {
            // The end colour is read only when a start colour is sent. A missing end extra keeps
            // the current gradientEnd.
            gradientStart = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_START", gradientStart)
            gradientEnd = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_END", gradientEnd)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_DIRECTION")) {
            backgroundDirection = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_DIRECTION", backgroundDirection)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_STRECTCHED")) {
            iconStretched = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_STRECTCHED", iconStretched)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_POSITION")) {
            setTextPosition(info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_POSITION", textPosition))
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_ALIGNMENT")) {
            setTextAlign(info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_ALIGNMENT", textAlign))
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_OFFSET")) {
            textOffset = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_OFFSET", textOffset)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_HORIZONTAL_OFFSET")) {
            textHorizontalOffset = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_HORIZONTAL_OFFSET", textHorizontalOffset)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE")) {
            textSize = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE", textSize)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_COLOR")) {
            // The title is kept and only its colour changes. Without a usable int extra, the
            // colour falls back to white.
            setButtonTitle(buttonTitle, info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_COLOR", Color.WHITE))
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROUNDED_CORNERS")) {
            roundedCorners = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROUNDED_CORNERS", roundedCorners)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_USE_TEXT_SHADOW")) {
            useTextShadow = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_USE_TEXT_SHADOW", useTextShadow)
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUID")) {
            val guid = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUID")?.trim()
            val data = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUDATA")
            // A blank guid or missing data is skipped. A non-numeric guid (NumberFormatException)
            // or malformed JSON is caught and logged.
            if (!guid.isNullOrEmpty() && data != null) {
                try {
                    TextButtonView.WebViewDataHandler.applyGridUpdate(this, guid.toInt(), JSONObject(data))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_COLS")) {
            val grid = PageUpdater.pageLayout
            // ROWS is read only together with COLS, and a missing value means 1.
            span.x = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_COLS", 1)
            span.y = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROWS", 1)
            val params = layoutParams as RelativeLayout.LayoutParams
            // This gives the same result as the formula in update. For example, 2 columns with
            // buttonWidth 100 and gapX 10 give 210. The margins are left as they are, so the
            // button grows right and down from the same corner.
            params.width = span.x * (grid.buttonWidth + grid.gapX) - grid.gapX
            params.height = span.y * (grid.buttonHeight + grid.gapY) - grid.gapY
            sizeInfo.width = params.width
            sizeInfo.height = params.height
            layoutParams = params
        }
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_ICON")) {
            imageFile = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_ICON")
            altImageFile = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_ALT_ICON")
            // Each non-blank name is queued with kind 1 and a copy of the cell position. A null
            // alt icon is skipped.
            for (name in listOf(imageFile, altImageFile)) {
                if (!name.isNullOrBlank()) {
                    ConnectionManager.queueImageDownload(main, ImageDownloadData(1, name, Point(gridPosition)))
                }
            }
        }
        if (info.hasExtra("imageFromUrlData")) {
            val name = info.getStringExtra("imageFromUrlName")
            val data = info.getStringExtra("imageFromUrlData")
            // imageFile is switched only when saveImage reports success.
            if (name != null && data != null && InAppBillingUtils.saveImage(main, data, name, false)) {
                imageFile = name
            }
        }
        // This one refreshLayout applies everything above and reloads the icon from its file.
        refreshLayout()
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_QUICK_IMAGE")) {
            // A Base64 image shown at once, without being saved.
            try {
                // Bad Base64 throws IllegalArgumentException, which is logged. Bytes that are not
                // an image decode to null and clear the icon. The image is not saved, so the next
                // refreshLayout shows the imageFile icon again.
                val bytes = Base64.decode(info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_QUICK_IMAGE"), Base64.DEFAULT)
                iconView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        // The first message creates the layer and passes the image to a LayoutReadyListener on its
        // global layout. Later messages load straight into the existing layer.
        if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_QUICK_ANIMATION_LAYER")) {
            val base64 = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_QUICK_ANIMATION_LAYER") ?: ""
            var layer = animationLayer
            if (layer == null) {
                layer = AnimationLayerView(context)
                animationLayer = layer
                addView(layer, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                layer.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(layer, base64))
            } else {
                layer.loadBase64Image(base64)
            }
        }
        // Whatever changed, the button is made visible and redrawn.
        visibility = View.VISIBLE
        invalidate()
    }
}
