/*
 * Builds one page of touch controls inside a RelativeLayout from a JSON grid, and keeps the lookup
 * state for that page. loadPage resets the 15 by 15 occupancy grid and the connector index, then
 * walks the BUTTONS rows and passes each cell to addControl. addControl picks a plain button, a
 * slider or a web-view tile by its kCT value, and queues the cell's images for download. Each add
 * step marks the cells its span covers, so later cells inside a span are skipped. Sliders register
 * their connector ids in connectorIndex, which updateSlider uses with findControlAt to send
 * incoming values to the right slider by its tagged grid position.
 */
package app.background

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import app.connection.ConnectionManager
import app.connection.ImageDownloadData
import app.snapshot.ButtonState
import app.snapshot.ButtonStateCache
import app.ui.ButtonSizeInfo
import app.ui.GridConfig
import app.touch.ButtonPool
import app.touch.SliderView
import app.touch.TextButtonView
import app.touch.TouchButton
import page.SliderValues

import kotlin.math.min

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rils.apps.touchportal.MainActivity
import rils.apps.touchportal.R

/**
 * One instance holds the state of the page loaded last. Calling loadPage again discards the
 * previous occupancy and connector index.
 */
class ButtonGrid {

    /**
     * Container that all controls and message views are added to. It is set by loadPage, or by
     * showMessage when it is still null. While it is null, the add calls still mark cells as
     * occupied but attach no view.
     */
    @JvmField
    var parentLayout: RelativeLayout? = null

    /**
     * Cell occupancy, indexed [x][y], 15 by 15. Every add method indexes it directly with its x
     * and y, so both must be in 0 to 14. loadPage replaces it with a fresh array.
     */
    @JvmField
    var occupied = Array(15) { BooleanArray(15) }
    /**
     * Taken from pagePath when a page loads. If BUTTONS is missing, loadPage throws before this
     * assignment, so the previous page's name stays.
     */
    var pageName = ""
    /**
     * Maps a connector id to slider position keys of the form y * 100 + x. The same key can appear
     * more than once under an id if a slider lists that connector twice. loadPage clears it.
     */
    @JvmField
    val connectorIndex = HashMap<String, ArrayList<Int>>()
    /**
     * These keep their defaults until the first loadPage reads them from preferences.
     */
    var vibrateOnTouch = true
    var pressAnimation = "None"


    /**
     * Places a pressable TouchButton at (x, y), reusing the pooled view for that cell when the
     * pool is ready. Returns false only for an empty JSON object. An occupied cell returns true
     * without adding anything, so loadPage still counts the page as having content. The view is
     * detached from any old parent before it is configured and re-added, because a view can have
     * only one parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addButton(
        x: Int,
        y: Int,
        context: Context,
        touchObject: JSONObject,
        pageReset: Boolean
    ): Boolean {

        if(touchObject.length() > 0) {
            if (!occupied[x][y]) {

                // The pooled views are indexed [y][x], the reverse of occupied.
                val button = if (ButtonPool.ready) {
                    // A pooled view keeps state from its previous use, so reset clears it before
                    // update applies the new JSON.
                    ButtonPool.buttons[y][x].reset()
                    ButtonPool.buttons[y][x]
                } else {
                    TouchButton(context)
                }
                val parent = button.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(button)
                }

                button.update(context, touchObject, x, y, pageReset)

                // Spans are clamped to 15. If COLS is read but ROWS fails, colSpan keeps the value
                // read and rowSpan falls back to 1. If COLS fails, both are 1. A zero or negative
                // span marks no cells.
                var colSpan = 1
                var rowSpan: Int
                try {
                    colSpan = if (touchObject.has("COLS")) min(touchObject.getInt("COLS"), 15) else 1
                    rowSpan = if (touchObject.has("ROWS")) min(touchObject.getInt("ROWS"), 15) else 1
                } catch (e: JSONException) {
                    rowSpan = 1
                }
                // Marks every cell the span covers and drops those past the grid edge. For
                // example, x 13 with COLS 4 marks only columns 13 and 14.
                for (i in 0 until colSpan) {
                    for (j in 0 until rowSpan) {
                        if (x + i <= 14 && y + j <= 14) {
                            occupied[x + i][y + j] = true
                        }
                    }
                }

                button.setTag(R.id.tag_button_grid_x, x)
                button.setTag(R.id.tag_button_grid_y, y)
                button.isHapticFeedbackEnabled = true
                // Index tag 1 marks a button-type control. addSlider uses 2.
                button.setTag(R.id.tag_button_index, 1)

                button.setOnClickListener(NoOpClickListener())
                button.setOnTouchListener(ButtonTouchListener(button, this, context))
                // addView throws IllegalStateException when, for instance, the view still has a
                // parent. The failure is logged, and the cells stay marked as occupied.
                try {
                    parentLayout?.addView(button)
                    button.viewTreeObserver
                        .addOnGlobalLayoutListener(SelfRemovingLayoutListener(button))
                } catch (e: IllegalStateException) {
                    Logger.log("Button", "Could not add button ($x, $y): ${e.message}")
                }

            }
            return true
        }
        return false
    }

    /**
     * Chooses the control type from kCT, which defaults to 1: 2 builds a slider, 6 a web-view
     * tile, and any other value a button. On success it queues up to three image downloads, for
     * the I, Ialt and kSCI names. Each is tagged with type 1 and the cell point, so the result can
     * be matched back to (x, y). Button and web-view adds return true for an occupied cell, so
     * images can be queued for a cell whose control was skipped.
     */
    fun addControl(x: Int, y: Int, context: Context, touchObject: JSONObject,
        pageReset: Boolean): Boolean {
        val success: Boolean =
            when (touchObject.optInt("kCT", 1)) {
            2 -> {
                addSlider(context, touchObject, x, y)
            }

            6 -> {
                addWebView(x, y, context, touchObject, pageReset)
            }

            else -> addButton(x, y, context, touchObject, pageReset)
        }

        if (success) {

            // optString with an empty default, combined with isBlank, skips names that are missing
            // or only whitespace.
            val imageName = touchObject.optString("I", "")
            if(!imageName.isBlank()) {
                ConnectionManager.queueImageDownload(context, ImageDownloadData(1, imageName, Point(x, y)))
            }

            val altImageName = touchObject.optString("Ialt", "")
            if(!altImageName.isBlank()) {
                ConnectionManager.queueImageDownload(context, ImageDownloadData(1, altImageName, Point(x, y)))
            }

            //slider control image
            val sliderImageName = touchObject.optString("kSCI", "")
            if(!sliderImageName.isBlank()) {
                ConnectionManager.queueImageDownload(context, ImageDownloadData(1, sliderImageName, Point(x, y)))
            }
        }
        return success
    }

    /**
     * Builds a new SliderView at (x, y) and registers its connectors. Unlike the button paths, it
     * has no empty-object check and returns false for an occupied cell. Spans use optInt, so a
     * non-numeric COLS or ROWS falls back to 1 instead of throwing.
     */
    fun addSlider(context: Context, touchObject: JSONObject, x: Int, y: Int): Boolean {
        if (!occupied[x][y]) {
            val slider = SliderView(context)
            slider.configure(context, touchObject, x, y)

            val colSpan = min(touchObject.optInt("COLS", 1), 15)
            val rowSpan = min(touchObject.optInt("ROWS", 1), 15)

            slider.setTag(R.id.tag_button_grid_x, x)
            slider.setTag(R.id.tag_button_grid_y, y)
            slider.setTag(R.id.tag_button_index, 2)

            // grid position encoded as y * 100 + x
            val positionKey = (y * 100) + x
            // A slider with connectorsV2 uses them, and only those with a blank adjustmentType are
            // bound to values. The others carry appearance options read from mobileSideData. A
            // slider without V2 connectors falls back to its plain connectors id list, and every
            // id in it is indexed.
            if (slider.connectorsV2.size > 0) {
                for (c in slider.connectorsV2) {
                    if (!c.adjustmentType.isBlank()) {
                        //create extra adjustments
                        val sideData = c.mobileSideData
                        // Unknown adjustment types are ignored. Missing color options fall back to
                        // the slider's own value or bar background color, so the slider keeps its
                        // current look until these are configured.
                        when (c.adjustmentType) {
                            "sliderValuePercentageColor" -> {
                                slider.adjustmentColorValueIsOn = true
                                slider.adjustmentColorValueColor1 = sideData.optInt("color1", slider.valueColor)
                                slider.adjustmentColorValueColor2 = sideData.optInt("color2", slider.valueColor)
                                slider.adjustmentColorValueMethod = sideData.optInt("method", 1)
                            }
                            "sliderContainerPercentageColor" -> {
                                slider.adjustmentColorContainerPercentageIsOn = true
                                slider.adjustmentColorContainerPercentageColor1 =
                                    sideData.optInt("color1", slider.barBackgroundColor)
                                slider.adjustmentColorContainerPercentageColor2 =
                                    sideData.optInt("color2", slider.barBackgroundColor)
                            }
                            "sliderText" -> {
                                slider.adjustmentTitleTextIsOn = true
                                // The default template contains a literal dollar sign, escaped
                                // here so Kotlin does not read it as a string template.
                                slider.adjustmentTitleText = sideData.optString("text", "\$sliderval%")
                                slider.adjustmentTitleDecimalCount = sideData.optInt("decimals", 0)
                                slider.adjustmentTitleType = sideData.optInt("method", 1)
                                slider.sliderRangeStart = c.minValue
                                slider.sliderRangeEnd = c.maxValue
                            }
                        }
                    } else {
                        // Appends to the existing list, or starts a new list the first time an id
                        // is seen.
                        if (connectorIndex.containsKey(c.connectorId)) {
                            connectorIndex[c.connectorId]?.add(positionKey)
                        } else {
                            val indexValues = ArrayList<Int>()
                            indexValues.add(positionKey)
                            connectorIndex[c.connectorId] = indexValues
                        }
                    }
                }
            } else {
                for (c in slider.connectors) {
                    if (connectorIndex.containsKey(c)) {
                        connectorIndex[c]?.add(positionKey)
                    } else {
                        val indexValues = ArrayList<Int>()
                        indexValues.add(positionKey)
                        connectorIndex[c] = indexValues
                    }
                }
            }
            // If parentLayout is null, the slider is not attached, and the replay below finds
            // nothing, because findControlAt needs the layout.
            parentLayout?.addView(slider)
            // Replays the last value cached in SliderValues for every connector indexed so far on
            // this page, not only for this slider's connectors. The slider is added first so that
            // updateSlider finds it.
            if (slider.connectorsV2.size > 0) {
                // Sliders that use only the plain connectors list get no replay here.
                for (c in connectorIndex.keys) {
                    val value = SliderValues.values[c]
                    if (value != null) {
                        updateSlider(c, value)
                    }
                }
            }
            // Cells are marked after the replay. findControlAt does not read occupied, so this
            // order does not affect the lookup.
            for (i in 0 until colSpan) {
                for (j in 0 until rowSpan) {
                    if (x + i <= 14 && y + j <= 14) {
                        occupied[x + i][y + j] = true
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Builds a TextButtonView tile from the same style keys as buttons plus web-view options, and
     * sizes and positions it itself from PageUpdater.pageLayout. Like addButton, it returns false
     * only for an empty object and true for an occupied cell. Unlike addButton, it always creates
     * a new view and installs no touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addWebView(
        x: Int,
        y: Int,
        context: Context,
        touchObject: JSONObject,
        pageReset: Boolean
    ): Boolean {

        if(touchObject.length() > 0) {
            if (!occupied[x][y]) {
                val button: TextButtonView = TextButtonView(context)
                val parent = button.parent
                if (parent != null) {
                    parent as ViewGroup
                    parent.removeView(button)
                }
                // Both gridConfig here and config further down read PageUpdater.pageLayout, and
                // all margins and sizes are derived from it.
                val gridConfig: GridConfig = PageUpdater.pageLayout

                // These defaults stay in effect when a key is missing, or when a JSON error ends
                // the reading block early.
                var title = ""
                var textColor = Color.WHITE
                var textPosition = 2
                var textAlign = 5
                var textSize = -1
                var backgroundColor: Int = -1
                var backgroundEffect = 0
                var backgroundDirection = 1
                var textOffset = 4
                var textHorizontalOffset = 4
                var textStretched = true
                var noFrame = false
                var isRounded = true
                var isTransparant = true
                var fontFamily = "Roboto"
                // One cell step is the cell size plus spacing. For example, buttonWidth 100,
                // gapX 10, padding 5, offsetX 0 and x 2 give 2 * 110 + 5 = 225.
                val marginLeft = (gridConfig.buttonWidth + gridConfig.gapX) * x +
                    gridConfig.padding + gridConfig.offsetX
                val marginTop = (gridConfig.buttonHeight + gridConfig.gapY) * y +
                    gridConfig.padding + gridConfig.offsetY

                button.gridPosition.set(x, y)
                button.lastWidth = 0
                button.lastHeight = 0
                button.lastContent = null
                // A fresh tile starts with its cached size and content cleared and a transparent
                // background view before styling.
                button.backgroundView!!.setBackgroundColor(Color.TRANSPARENT)

                val span = button.span
                span.x = 1
                span.y = 1

                // Handle button data
                var url: String = ""
                // The 1.0 default survives only if reading stops with an exception before kWvZ.
                // Otherwise optDouble's 0.0 default replaces it.
                var webViewAllow = 1.0
                var webViewMarginTop = 0.0
                var webViewMarginRight = 0.0
                var webViewMarginBottom = 0.0
                var webViewMarginLeft = 0.0
                var width = 100
                var height = 100

                // All the reads below sit in one try block. The first JSONException, such as a
                // wrong value type for a key, leaves every later variable at its default,
                // including a width and height of 100.
                try {

                    // For several properties the short key wins over the long KEY_ name when both
                    // exist: T over KEY_TITLE, and likewise BG, TC, BiT, TP and BiR.
                    if (touchObject.has("T")) {
                        title = touchObject.getString("T")
                    } else {
                        title = touchObject.optString("KEY_TITLE", "")
                    }
                    backgroundColor = if (touchObject.has("KEY_BACKGROUND_COLOR"))
                        touchObject.getInt("KEY_BACKGROUND_COLOR")
                    else
                        Color.WHITE

                    if (touchObject.has("BG"))
                        backgroundColor = touchObject.getInt("BG")
                    backgroundEffect = if (touchObject.has("BE"))
                        touchObject.getInt("BE")
                    else
                        0

                    backgroundDirection = if (touchObject.has("BD"))
                        touchObject.getInt("BD")
                    else
                        1

                    textColor = if (touchObject.has("KEY_TEXT_COLOR"))
                        touchObject.getInt("KEY_TEXT_COLOR")
                    else
                        Color.WHITE

                    if (touchObject.has("TC"))
                        textColor = touchObject.getInt("TC")

                    isTransparant = if (touchObject.has("KEY_BACKGROUND_IS_TRANSPARENT"))
                        touchObject.getBoolean("KEY_BACKGROUND_IS_TRANSPARENT")
                    else
                        true

                    if (touchObject.has("BiT"))
                        isTransparant = touchObject.getBoolean("BiT")

                    textPosition = if (touchObject.has("KEY_TEXT_POSITION"))
                        touchObject.getInt("KEY_TEXT_POSITION")
                    else
                        2

                    if (touchObject.has("TP"))
                        textPosition = touchObject.getInt("TP")

                    textAlign = if (touchObject.has("TA"))
                        touchObject.getInt("TA")
                    else
                        5

                    textSize = if (touchObject.has("TS"))
                        touchObject.getInt("TS")
                    else
                        -1

                    textOffset = if (touchObject.has("TO"))
                        touchObject.getInt("TO")
                    else
                        4
                    textHorizontalOffset = if (touchObject.has("THO"))
                        touchObject.getInt("THO")
                    else
                        4

                    textStretched = if (touchObject.has("ITS")) touchObject.getBoolean("ITS") else true
                    fontFamily = if (touchObject.has("FF")) touchObject.getString("FF") else "Roboto"

                    isRounded = if (touchObject.has("KEY_BACKGROUND_IS_ROUNDED")) touchObject.getBoolean("KEY_BACKGROUND_IS_ROUNDED") else true
                    isRounded = if (touchObject.has("BiR")) touchObject.getBoolean("BiR") else isRounded

                    // The span here is taken from COLS and ROWS without clamping and drives the
                    // pixel size. The occupancy marking further down clamps it to 15.
                    span.x = if (touchObject.has("COLS")) touchObject.getInt("COLS") else span.x
                    span.y = if (touchObject.has("ROWS")) touchObject.getInt("ROWS") else span.y

                    noFrame = if (touchObject.has("kNFR")) touchObject.getBoolean("kNFR") else false

                    //webview stuff
                    url = touchObject.optString("kWvU")
                    webViewAllow = touchObject.optDouble("kWvZ", 0.0)
                    webViewMarginTop = touchObject.optDouble("kMT", 0.0)
                    webViewMarginBottom = touchObject.optDouble("kMB", 0.0)
                    webViewMarginLeft = touchObject.optDouble("kML", 0.0)
                    webViewMarginRight = touchObject.optDouble("kMR", 0.0)

                    // With a span of 3, buttonWidth 100 and gapX 10, the width is 2 *
                    // 110 + 100 = 320. The spacing is counted only between cells.
                    width = (button.span.x - 1) * (gridConfig.buttonWidth + gridConfig.gapX) + gridConfig.buttonWidth
                    height = (button.span.y - 1) * (gridConfig.buttonHeight + gridConfig.gapY) + gridConfig.buttonHeight

                    // A grid update needs both a GUid other than -1 and a non-empty GUdata. GUdata
                    // is a JSON string that is parsed separately. If it fails to parse, the error
                    // is printed and the tile is built without the update.
                    try {
                        val gridUpdateID = touchObject.optInt("GUid", -1)
                        val gridUpdateData = touchObject.optString("GUdata", "")
                        if(!gridUpdateData.isEmpty() && gridUpdateID != -1) {
                            val gridUpdateDataJSON = JSONObject(touchObject.getString("GUdata"))
                            val gridID = touchObject.getInt("GUid")
                            TextButtonView.WebViewDataHandler.applyGridUpdate(button, gridID, gridUpdateDataJSON)
                        }
                    }catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }


                // Restore the cached state of this button
                if (!noFrame && !pageReset) {
                    // The cache is keyed by cell and layout title. It is skipped on a page reset
                    // or for a frameless tile. When a state is found, it replaces the style values
                    // read from the JSON. Font family, text stretching, span and URL always come
                    // from the JSON.
                    val bstate: ButtonState? = ButtonStateCache.getState(x, y, gridConfig.title)
                    if (bstate != null) {
                        title = bstate.title
                        textColor = bstate.textColor
                        textPosition = bstate.textPosition
                        textAlign = bstate.textAlign
                        textSize = bstate.textSize
                        textOffset = bstate.textOffset
                        textHorizontalOffset = bstate.textHorizontalOffset
                        backgroundColor = bstate.backgroundColor
                        backgroundEffect = bstate.backgroundEffect
                        isRounded = bstate.isRounded
                        isTransparant = bstate.isTransparent
                        backgroundDirection = bstate.backgroundDirection
                    }
                }


                // button layouting
                val layoutParams = RelativeLayout.LayoutParams(width, height)
                // Position comes from margins inside the RelativeLayout, using the offsets
                // computed from the cell index, not from layout rules.
                layoutParams.setMargins(marginLeft, marginTop, 0, 0)
                button.setRoundedCorners(isRounded)
                button.setTextPosition(textPosition)
                button.setTextAlign(textAlign)
                button.setFontFamily(fontFamily)
                button.setTextSize(textSize)
                button.setTextOffset(textOffset)
                button.setTextHorizontalOffset(textHorizontalOffset)

                val config: GridConfig = PageUpdater.pageLayout
                // sizeInfo holds both the spanned pixel size and the single-cell size, and is
                // filled in before refreshLayout runs.
                val sizeInfo: ButtonSizeInfo = button.sizeInfo
                sizeInfo.width = width
                sizeInfo.height = height
                sizeInfo.singleSizeWidth = config.buttonWidth
                sizeInfo.singleSizeHeight = config.buttonHeight
                button.refreshLayout()
                button.layoutParams = layoutParams
                button.setBackgroundDirection(backgroundDirection)
                button.textStretched = textStretched
                button.setButtonTitle(title, textColor)
                button.setCustomBackgroundIsTransparant(isTransparant)
                button.setVisibility(View.VISIBLE)
                button.setGradientColors(backgroundColor, backgroundEffect)

                button.setWebViewUrl(url, webViewAllow, webViewMarginTop, webViewMarginRight, webViewMarginBottom, webViewMarginLeft)


                // Same span parsing and occupancy marking as addButton.
                var colSpan = 1
                var rowSpan: Int
                try {
                    colSpan = if (touchObject.has("COLS")) min(touchObject.getInt("COLS"), 15) else 1
                    rowSpan = if (touchObject.has("ROWS")) min(touchObject.getInt("ROWS"), 15) else 1
                } catch (e: JSONException) {
                    rowSpan = 1
                }
                for (i in 0 until colSpan) {
                    for (j in 0 until rowSpan) {
                        if (x + i <= 14 && y + j <= 14) {
                            occupied[x + i][y + j] = true
                        }
                    }
                }

                button.setTag(R.id.tag_button_grid_x, x)
                button.setTag(R.id.tag_button_grid_y, y)
                button.isHapticFeedbackEnabled = true
                // Web-view tiles carry the same index tag 1 as buttons.
                button.setTag(R.id.tag_button_index, 1)

                try {
                    parentLayout?.addView(button)
                    button.viewTreeObserver
                        .addOnGlobalLayoutListener(SelfRemovingViewLayoutListener(button))
                } catch (e: IllegalStateException) {
                    Logger.log("Button", "Could not add button ($x, $y): ${e.message}")
                }
            }
            return true
        }
        return false
    }


    /**
     * Rebuilds the whole page. It clears occupancy and the connector index, takes over layout as
     * parentLayout and removes its views. It then walks BUTTONS as an array of rows indexed by y,
     * each an array of cells indexed by x. Each loop stops at the smaller of the layout's row or
     * column count and the JSON length. If no cell yields a control, including when BUTTONS is
     * missing or not an array, a no-buttons message is shown instead.
     */
    fun loadPage(context: Context, layout: RelativeLayout, pageJson: JSONObject, pageReset: Boolean) {
        var success = false
        occupied = Array(15) { BooleanArray(15) }
        connectorIndex.clear()

        parentLayout = layout
        parentLayout?.removeAllViews()
        try {
            val rows: JSONArray = pageJson.getJSONArray("BUTTONS")
            pageName = pageJson.optString("pagePath", "UNAVAILABLE")

            val rowMin = min(PageUpdater.pageLayout.rows, rows.length())
            for (y in 0 until rowMin) {
                val columns: JSONArray = rows.getJSONArray(y)
                val colMin = min(PageUpdater.pageLayout.cols, columns.length())

                for (x in 0 until colMin) {
                    val touchObject: JSONObject
                    // A cell that is not a JSON object, such as null, is skipped.
                    try {
                        touchObject = columns.getJSONObject(x)
                    } catch (e: Exception) {
                        continue
                    }
                    // success turns true once any cell reports success, including occupied cells
                    // that button and web-view adds skipped.
                    if (addControl(x, y, context, touchObject, pageReset)) {
                        success = true
                    }
                }
            }
            parentLayout?.invalidate()
        } catch (e: JSONException) {
        }

        if (!success) {
            addMessageView(
                context,
                context.getString(R.string.msg_title_no_buttons),
                ""
            )
        }

        // Read after the page is built. Never stored, vibration is off and no press animation
        // plays.
        vibrateOnTouch = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("Settings_Vibrate_On_Touch", false)
        pressAnimation = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("Settings_press_animation", "None") ?: "None"
    }

    /**
     * Looks up the control anchored at (x, y). A TouchButton recomputes its layout. A SliderView
     * has its setup flag cleared and is invalidated so it redraws. Anything else, or no control at
     * all, is left alone.
     */
    fun redrawControl(x: Int, y: Int) {
        Logger.log("Grid", "Redrawing button: $x, $y (true)")
        val control = findControlAt(x, y)
        if (control != null && control is TouchButton) {
            control.refreshLayout()
        } else if (control != null && control is SliderView) {
            control.setup = false
            control.invalidate()
        }
    }

    /**
     * Sends a new connector value to every slider indexed under connectorId, and does nothing for
     * unknown ids. Sliders with connectorsV2 get a percentage computed from the range of the first
     * matching connector. Other sliders get the raw value. While a slider's hasBeenPressed is set,
     * the value is not applied and only the receive time is recorded.
     */
    public fun updateSlider(connectorId: String, value: Float) {
        if (connectorIndex.containsKey(connectorId)) {
            Logger.log("Sliders", "Update slider $connectorId with $value")
            for (buttonIndex in connectorIndex[connectorId].orEmpty()) {
                // Decodes the key written by addSlider. For example, 305 gives x 5 and y 3. This
                // works because x stays below 100.
                val x = buttonIndex % 100
                val y = buttonIndex / 100
                val control = findControlAt(x, y)
                if (control is SliderView) {
                    if (control.connectorsV2.size > 0) {
                        for (c in control.connectorsV2) {

                            if (c.connectorId == connectorId) {

                                // Values outside the range clamp to 0 or 100. For example,
                                // minValue 0, maxValue 200 and value 50 give a fraction of 0.25,
                                // so 25 percent.
                                var percent = 100.0f
                                if (value > c.maxValue) {
                                    percent = 100.0f
                                } else if (value < c.minValue) {
                                    percent = 0.0f
                                } else {
                                    val sliderStepsMin = c.minValue //sliderLow

                                    val sliderStepsMax = c.maxValue //sliderHigh
                                    val fraction = (value - sliderStepsMin) / (sliderStepsMax - sliderStepsMin)
                                    percent = fraction * 100
                                }

                                Logger.log("Sliders", "Update connector ${x}, ${y} to ${percent}%")

                                if (!control.hasBeenPressed)
                                    control.updateProgress(percent)
                                else {
                                    control.timeLastUpdateWasReceived = System.currentTimeMillis()
                                    Logger.log("Sliders", "last value was min value??!?!?!")
                                }

                                // Only the first connector on this slider that matches the id is
                                // applied.
                                break
                            }
                        }
                    } else {
                        if (!control.hasBeenPressed)
                            control.updateProgress(value)
                        else {
                            control.timeLastUpdateWasReceived = System.currentTimeMillis()
                            Logger.log("Sliders", "last value was min value??!?!?!")
                        }

                    }
                } else {
                    Logger.log("Sliders", "Slider on ($x, $y) is NOT a slider but another control, cannot update value")
                }
            }
        }
    }

    /**
     * Shows the title and message as white, centered text on separate lines. An empty message
     * leaves a trailing newline. Nothing appears while parentLayout is null. Existing views are
     * not removed here, so callers clear the layout first where needed.
     */
    fun addMessageView(context: Context, title: String, message: String) {
        val view = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER.toFloat()
        )

        view.layoutParams = layoutParams
        val builder = StringBuilder(100)
        builder.append(title)
        builder.append("\n")
        builder.append(message)
        view.text = builder.toString()
        view.setTextColor(Color.WHITE)
        view.gravity = Gravity.CENTER
        parentLayout?.addView(view)
    }

    /**
     * Replaces everything in the layout with a single message. parentView is used only when no
     * layout is set yet. Otherwise the current parentLayout is cleared instead.
     */
    fun showMessage(
        context: MainActivity,
        title: String,
        message: String,
        parentView: RelativeLayout
    ) {
        if (parentLayout == null) {
            parentLayout = parentView
        }

        parentLayout?.removeAllViews()
        addMessageView(context, title, message)
    }

    /**
     * Scans the layout's children in order for a TextButtonView or SliderView whose grid tags
     * equal (x, y), and returns the first one. Only the anchor cell matches, so a 2 by 2 control
     * at (1, 1) is not found at (2, 2). Returns null when there is no layout or no match.
     */
    fun findControlAt(x: Int, y: Int): View? {
        if (parentLayout != null) {
            for (i in 0 until parentLayout!!.childCount) {
                val v: View? = parentLayout!!.getChildAt(i)
                if (v is TextButtonView || v is SliderView) {

                    if(v != null) {
                        val controlX = v.getTag(R.id.tag_button_grid_x) as Int

                        val controlY = v.getTag(R.id.tag_button_grid_y) as Int
                        if (controlX == x && controlY == y) {
                            return v
                        }
                    }
                }

            }
        }
        return null
    }
}
