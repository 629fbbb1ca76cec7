/*
 * Turns a page's background description, read from a JSON action list, into what the screen shows:
 * a plain color, an image, or a layered style drawable, plus matching toolbar and system bar
 * colors. applyBackground is the entry point. It resets the shared options, cancels the running
 * border animation and loads style options through loadOptions when the group's upgrade is owned.
 * It then either hands off to applyStyleDrawable or falls back to applyColor followed by
 * applyImage. The instance fields carry state between these calls, and borderAnimator holds the
 * one animator that must be stopped before the next style starts. The companion methods
 * tintToolbar and applySystemUiColor recolor the action bar, toolbar contents, navigation bar and
 * system UI flags from a single color.
 */
package app.background

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.ui.button.ButtonDrawables
import app.connection.ConnectionManager
import app.border.BorderFadeListener
import app.border.BorderGlowListener
import app.border.BorderPulseListener
import app.border.GradientBorderDrawable
import app.border.CyclingGradientBorderDrawable
import app.border.PulsingBorderDrawable
import app.border.SweepBorderDrawable
import org.json.JSONException
import org.json.JSONObject
import rils.apps.touchportal.MainActivity
import rils.apps.touchportal.R
import app.ui.ToolUtil
import app.billing.BillingManager
import app.connection.ImageDownloadData

class BackgroundStyler {
    /**
     * Last color given to applyBackground or applyColor; applyImage falls back to it for an empty
     * image name, and the style drawables use it for their solid base layer.
     */
    @JvmField
    var backgroundColor = Color.WHITE
    /**
     * Name of the current background image, empty for none; while non-empty, applyColor does not
     * paint the layout color.
     */
    @JvmField
    var backgroundImageName = ""
    /**
     * Style group, option and key/value settings of the current background. A groupId of -1 means
     * no style and sends applyBackground down the plain color path; loadOptions may replace the
     * whole instance.
     */
    @JvmField
    var options: BackgroundOptions = BackgroundOptions()
    /**
     * View that receives the background, set by applyBackground; while it is null the color calls
     * leave the view alone and applyStyleDrawable returns early.
     */
    @JvmField
    var backgroundLayout: RelativeLayout? = null
    /** The endless border animator of the style on screen, cancelled when the next one is applied. */
    @JvmField
    var borderAnimator: ValueAnimator? = null

    /**
     * Drops any style options and paints the default grey; backgroundColor, backgroundImageName
     * and borderAnimator are left as they are.
     */
    fun resetBackground(activity: MainActivity) {
        options.groupId = -1
        options.optionId = -1
        options.values.clear()

        backgroundLayout?.setBackgroundColor(activity.resources.getColor(R.color.backgroundGrey))
    }

    /**
     * Reads GUid and GUdata for a style, BGI for an image name and BG for a color, defaulting to
     * the grey resource; getInt throws JSONException when GUid is not a number. context must be an
     * AppCompatActivity or the casts below throw ClassCastException. Example: {"BG": -16776961}
     * with no GUid keeps groupId at -1, so with the full version owned the layout turns blue
     * through applyColor, and applyImage, seeing an empty name, calls applyColor again.
     */
    @Throws(JSONException::class)
    fun applyBackground(
        context: Context,
        actionList: JSONObject,
        tempBackground: RelativeLayout?,
    ) {
        // Stored first so every later step, including the early jump into applyStyleDrawable,
        // draws into this layout.
        backgroundLayout = tempBackground
        // Resetting here means a list with no GUid, or one whose options fail to load, never
        // inherits the previous page's style.
        options.groupId = -1
        options.optionId = -1

        options.values.clear()
        // Stops the previous page's endless border animation before anything new is drawn;
        // otherwise it keeps updating the old border.
        borderAnimator?.cancel()

        // JSON extraction
        if (actionList.has("GUid")) {
            val guid = actionList.getInt("GUid")
            // loadOptions replaces options only for a known group whose upgrade is owned, or for
            // GUid -1, and only when GUdata parses; otherwise groupId stays -1.
            loadOptions(guid, actionList)
        }


        val name = actionList.optString("BGI", "")
        val color = actionList.optInt("BG", context.resources.getColor(R.color.backgroundGrey))

        // Set before either branch below, because applyColor reads it to decide whether to paint
        // over the layout.
        backgroundImageName = name


        // The download is queued on every call with an image name, even when the style path
        // returns early below.
        if (name.isNotEmpty()) ConnectionManager.queueImageDownload(
            context,
            ImageDownloadData(2, name, Point(-99, -99))
        )
        // A style is used only when loadOptions set a group and the purchase id made from the
        // group number is owned; e.g. group 201 checks isPurchaseIdOwned("201"). Otherwise the
        // plain color and image path runs.
        val groupId = options.groupId
        if (groupId != -1) {

            if (BillingManager.isPurchaseIdOwned(groupId.toString())) {
                backgroundColor = color

                // Group 101 also copies the page color into its kBBGC option value.
                if (options.groupId == 101) {
                    options.values["kBBGC"] = color
                }

                applyStyleDrawable(context as AppCompatActivity)
                // Returning here skips applyColor and applyImage; the style drawable carries the
                // image itself, or a solid color layer when there is none.
                return

            }


        }

        // applyColor runs before applyImage: with an image name set it only tints the bars, then
        // applyImage posts the image to the layout.
        applyColor(context as AppCompatActivity, color)
        applyImage(context, name)

    }

    /**
     * Stores the color. When the full version is owned, it paints the layout unless an image name
     * is set, then recolors the navigation bar, system UI flags and toolbar. Without the full
     * version the layout is painted grey and the bars are untouched, though backgroundColor still
     * keeps the requested color.
     */
    fun applyColor(activity: AppCompatActivity, color: Int) {
        backgroundColor = color
        if (BillingManager.fullVersionOwned) {
            val hasImage = backgroundImageName.isNotEmpty()
            if (!hasImage) backgroundLayout?.setBackgroundColor(color)
            applySystemUiColor(activity, color)
            tintToolbar(activity, color)
        } else {
            backgroundLayout?.setBackgroundColor(activity.resources.getColor(R.color.backgroundGrey))
        }
    }

    /**
     * Records the image name, and an empty name falls back to the stored color. The drawing is
     * posted to the UI thread through BackgroundDrawableRunnable with this styler and the loaded
     * drawable. When loadIcon returns null nothing is posted and the layout keeps what it had.
     */
    fun applyImage(activity: AppCompatActivity, image: String) {
        backgroundImageName = image
        if (image.isEmpty()) {
            applyColor(activity, backgroundColor)
            return
        }
        val bitmapDrawable = ToolUtil.loadIcon(activity, image)
        if (bitmapDrawable != null) activity.runOnUiThread(
            BackgroundDrawableRunnable(
                this,
                bitmapDrawable
            )
        )
    }

    /**
     * Builds a fresh BackgroundOptions from the GUdata string, whose JSON holds an optionId and a
     * data object with an array. A missing or empty GUdata, an unowned upgrade or an unknown group
     * leaves options untouched.
     */
    fun loadOptions(guid: Int, actionList: JSONObject) {
        // Each style group needs its own upgrade; unknown groups are never loaded
        var can = false
        when (guid) {
            101 -> can = BillingManager.edgeUpgradeOwned
            201 -> can = BillingManager.rgbUpgradeOwned
            501 -> can = BillingManager.retroSciFiUpgradeOwned
            601 -> can = BillingManager.iconEditorUpgradeOwned
            701 -> can = BillingManager.upgradeMultipleDevicesOwned
        }

        // A guid of -1 skips the upgrade check, so only explicit groups are gated; e.g. guid 201
        // without rgbUpgradeOwned returns here, while guid -1 goes on to parse GUdata.
        if (guid != -1) {
            if (!can) return
        }


        val guData = actionList.optString("GUdata")
        if (guData.isEmpty()) return
        // A malformed string, or a missing data or array entry, throws before options is replaced,
        // so the reset instance with ids -1 stays and the caller falls back to the plain color
        // path. optionId becomes 0 when absent.
        try {
            val obj = JSONObject(guData)
            val optionId = obj.optInt("optionId")
            val jsonArray = obj.getJSONObject("data").getJSONArray("array")
            options = BackgroundOptions()
            options.load(guid, optionId, jsonArray)
            // The edge stripe option needs the current button width and height, because
            // applyStyleDrawable casts both to Int and throws without them.
            if (guid == 101 && optionId == 5) {
                val gridMetrics = PageUpdater.pageLayout
                options.values["KEY_COLUMNSIZE"] = gridMetrics.buttonWidth
                options.values["KEY_ROWSIZE"] = gridMetrics.buttonHeight
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the layered background for the current group and option, sets it on backgroundLayout,
     * then colors the toolbar and system bars to match. Each style stacks exactly two layers: the
     * background image when it loads, or else a solid gradient of the page color, with the border
     * drawable on top. That makes layer index 1 always the border that the inset calls move.
     * Animated styles start their animator here and store it in borderAnimator.
     */
    fun applyStyleDrawable(activity: AppCompatActivity) {
        // The method is public and may run without applyBackground, so the previous animator is
        // stopped here too.
        borderAnimator?.cancel()
        val gridMetrics = PageUpdater.pageLayout

        // Without a layout there is nothing to draw on; the cancelled animator stays cancelled.
        val layout = backgroundLayout ?: return

        // Bundles grid size, options, color, image name, action bar and window into one object;
        // its scale multiplies every size read from the options.
        val backgroundContext = BackgroundContext(
            gridMetrics.width,
            gridMetrics.height,
            options,
            layout,
            backgroundColor,
            backgroundImageName,
            activity.supportActionBar,
            activity.window
        )
        val guid = options.groupId
        val scale = backgroundContext.scale
        val imageName = backgroundContext.imageName
        val window = backgroundContext.window

        val color = backgroundContext.color
        val styleOptions = backgroundContext.options


        // Group 101 draws static edges: option 5 paints whole rows or columns of the button grid,
        // option 6 a border on all sides, and option 9 a single edge. Any other option sets a null
        // background and returns without recoloring the bars.
        if (guid == 101) {
            val optionId = styleOptions.optionId
            val opt = styleOptions.values

            val drawable: LayerDrawable? = when (optionId) {
                5 -> {
                    // Both sizes must be present
                    opt["KEY_ROWSIZE"] as Int
                    opt["KEY_COLUMNSIZE"] as Int

                    val location = opt["kRC"] as String

                    // kBC is a color string for Color.parseColor, which throws
                    // IllegalArgumentException on an unknown format; white is used when the key is
                    // absent.
                    val lineColor = if (opt.containsKey("kBC")) Color.parseColor(opt["kBC"] as String)
                    else Color.rgb(255, 255, 255)

                    // kCC may be stored as a number or a string, so it goes through toString
                    // before toInt; it means one row or column when absent.
                    val count = (opt["kCC"] ?: 1).toString().toInt()

                    val layers: ArrayList<Drawable> = ArrayList()
                    var staticImage = false

                    // The image replaces the solid layer; if loadIcon returns null, the solid
                    // layer is used as if no image were set.
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }

                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }
                    val border = GradientDrawable()
                    layers.add(border)
                    val stripeDrawable = LayerDrawable(layers.toTypedArray())

                    // A kRC value matching none of the six names below leaves the border without a
                    // stroke, so only the base layer shows.
                    val metrics = backgroundContext.gridMetrics

                    // The stroke covers the selected rows or columns, the insets push the other edges off screen
                    when (location) {
                        "Rows Top & Bottom" -> {
                            // One row's height uses integer division, is multiplied by count and
                            // gets the outer padding, then half a gap is added. E.g. height 1000,
                            // padding 10, rows 4, gapY 20, count 2: (1000-20-60)/4=230,
                            // 230*2+10=470, lineSize 480, heights 20+480=500.
                            val rowHeight = (metrics.height - metrics.padding * 2 - (metrics.rows - 1) * metrics.gapY) / metrics.rows * count + metrics.padding
                            val gap = metrics.gapY.toDouble()
                            val lineSize = rowHeight + (gap * 0.5).toInt()
                            val heights = (count - 1) * metrics.gapY + lineSize
                            border.setStroke(heights, lineColor)

                            val insets = -heights
                            // Moving the left and right edges of the border layer out by the
                            // stroke width pushes its side strokes off the view, leaving only the
                            // top and bottom bands.
                            stripeDrawable.setLayerInset(1, insets, 0, insets, 0)
                        }
                        "Columns Right" -> {
                            // Columns use the same formula on width, cols and gapX; e.g. width
                            // 800, padding 10, cols 3, gapX 10, count 1: 760/3=253, plus 10 is
                            // 263, plus 5 is 268, widths 268.
                            val columnWidth = (metrics.width - metrics.padding * 2 - (metrics.cols - 1) * metrics.gapX) / metrics.cols * count + metrics.padding
                            val gap = metrics.gapX.toDouble()
                            val lineSize = columnWidth + (gap * 0.5).toInt()
                            val widths = (count - 1) * metrics.gapX + lineSize
                            border.setStroke(widths, lineColor)

                            val insets = -widths
                            // Left, top and bottom edges pushed out, so only the right band shows.
                            stripeDrawable.setLayerInset(1, insets, insets, 0, insets)
                        }
                        "Rows Top" -> {
                            val rowHeight = (metrics.height - metrics.padding * 2 - (metrics.rows - 1) * metrics.gapY) / metrics.rows * count + metrics.padding
                            val gap = metrics.gapY.toDouble()
                            val lineSize = rowHeight + (gap * 0.5).toInt()
                            val heights = (count - 1) * metrics.gapY + lineSize
                            border.setStroke(heights, lineColor)

                            val insets = -heights
                            // Only the top band remains.
                            stripeDrawable.setLayerInset(1, insets, 0, insets, insets)
                        }
                        "Columns Left" -> {
                            val columnWidth = (metrics.width - metrics.padding * 2 - (metrics.cols - 1) * metrics.gapX) / metrics.cols * count + metrics.padding
                            val gap = metrics.gapX.toDouble()
                            val lineSize = columnWidth + (gap * 0.5).toInt()
                            val widths = (count - 1) * metrics.gapX + lineSize
                            border.setStroke(widths, lineColor)

                            val insets = -widths
                            // Only the left band remains.
                            stripeDrawable.setLayerInset(1, 0, insets, insets, insets)
                        }
                        "Columns Left & Right" -> {
                            val columnWidth = (metrics.width - metrics.padding * 2 - (metrics.cols - 1) * metrics.gapX) / metrics.cols * count + metrics.padding
                            val gap = metrics.gapX.toDouble()
                            val lineSize = columnWidth + (gap * 0.5).toInt()
                            val widths = (count - 1) * metrics.gapX + lineSize
                            border.setStroke(widths, lineColor)

                            val insets = -widths
                            // Top and bottom edges pushed out, leaving both side bands.
                            stripeDrawable.setLayerInset(1, 0, insets, 0, insets)
                        }
                        "Rows Bottom" -> {
                            val rowHeight = (metrics.height - metrics.padding * 2 - (metrics.rows - 1) * metrics.gapY) / metrics.rows * count + metrics.padding
                            val gap = metrics.gapY.toDouble()
                            val lineSize = rowHeight + (gap * 0.5).toInt()
                            val heights = (count - 1) * metrics.gapY + lineSize
                            border.setStroke(heights, lineColor)

                            val insets = -heights
                            // Only the bottom band remains.
                            stripeDrawable.setLayerInset(1, insets, insets, insets, 0)
                        }
                    }

                    stripeDrawable
                }

                6 -> {
                    // A missing kBC gives white, and a missing kBS a width of 1 before scaling;
                    // e.g. kBS "3" at scale 2.5 gives 7.5, stroked at 7 px on all four sides.
                    val lineColor = Color.parseColor(opt["kBC"] as String? ?: "#ffffff")
                    val size = opt["kBS"] as String?
                    val width = (size ?: "1").toFloat() * scale.toFloat()

                    val layers: ArrayList<Drawable> = ArrayList()
                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }
                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }
                    val border = GradientDrawable()
                    border.setStroke(width.toInt(), lineColor)
                    layers.add(border)

                    LayerDrawable(layers.toTypedArray())
                }

                9 -> {
                    val lineColor = Color.parseColor(opt["kBC"] as String? ?: "#ffffff")
                    // Unlike option 6, kBS must be present here, because casting a missing value
                    // to String throws.
                    val sizeValue = (opt["kBS"] as String).toFloat().toDouble()
                    val width = (sizeValue * scale)
                    // kO picks the visible edge; toString turns a missing value into "null", which
                    // matches no edge, so all four sides are pushed off.
                    val location = opt["kO"].toString()

                    val layers: ArrayList<Drawable> = ArrayList()
                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }
                    if (!staticImage) layers.add(ButtonDrawables.createGradient(color, color, 1))
                    val border = GradientDrawable()
                    val thick = width.toInt()
                    border.setStroke(thick, lineColor)
                    layers.add(border)
                    val drawable = LayerDrawable(layers.toTypedArray())

                    // Only the chosen edge stays visible
                    val leftInset = if (location == "Left") 0 else -thick
                    val rightInset = if (location == "Right") 0 else -thick
                    val topInset = if (location == "Top") 0 else -thick
                    val bottomInset = if (location == "Bottom") 0 else -thick
                    // The base layer keeps the full bounds; e.g. kO "Left" with thick 8 gives
                    // border insets 0, -8, -8, -8, so only the left stroke stays in view.
                    drawable.setLayerInset(0, 0, 0, 0, 0)
                    drawable.setLayerInset(1, leftInset, topInset, rightInset, bottomInset)
                    // A top edge carries on into the action bar, which takes the line color.
                    if (location == "Top") backgroundContext.actionBar?.setBackgroundDrawable(ColorDrawable(lineColor))
                    // navigationBarColor exists from API 21.
                    if (Build.VERSION.SDK_INT > 20 && window != null) {

                        val resources = window.context.resources
                        val config = resources.configuration
                        val metrics = resources.displayMetrics
                        val displayWidth = metrics.widthPixels
                        val displayHeight = metrics.heightPixels

                        // On a phone in landscape the navigation bar does not sit below the content
                        val landscapePhone =
                            displayWidth != displayHeight && config.smallestScreenWidthDp < 600 && displayWidth >= displayHeight
                        // Example: a 1920x1080 display with smallestScreenWidthDp 411 counts as a
                        // landscape phone, so the bar gets lineColor even for a top edge; a
                        // portrait phone with edge Top gets the page color instead. A square
                        // display never counts as a landscape phone.
                        if (!landscapePhone && location == "Top") window.navigationBarColor = color
                        else window.navigationBarColor = lineColor
                    }

                    drawable
                }

                else -> null
            }

            // A null drawable from an unknown option clears the layout background before the when
            // below returns.
            layout.background = drawable

            // Toolbar and system bars take the color of the edge they border
            val systemUiColor = when (optionId) {
                5 -> {
                    val setGrid = opt["kRC"] as String

                    val lineColor = if (opt.containsKey("kBC")) Color.parseColor(opt["kBC"] as String)
                    else Color.rgb(255, 255, 255)

                    // Top rows tint the toolbar with the line color, and bottom rows use it for
                    // the system bars; "Rows Top & Bottom" uses it for both. Column locations
                    // return without touching either.
                    when (setGrid) {
                        "Rows Top & Bottom" -> {
                            tintToolbar(activity, lineColor)
                            lineColor
                        }
                        "Rows Top" -> {
                            tintToolbar(activity, lineColor)
                            backgroundColor
                        }
                        "Rows Bottom" -> {
                            tintToolbar(activity, backgroundColor)
                            lineColor
                        }
                        else -> return
                    }
                }
                // Option 6 borders every side, so toolbar and system bars both take the line
                // color.
                6 -> {
                    val lineColor = Color.parseColor(opt["kBC"] as String? ?: "#ffffff")
                    tintToolbar(activity, lineColor)
                    lineColor
                }
                9 -> {
                    val lineColor = Color.parseColor(opt["kBC"] as String? ?: "#ffffff")
                    val location = opt["kO"].toString()

                    // Same split for a single edge; Left and Right edges return without recoloring
                    // the bars.
                    if (location == "Top") {
                        tintToolbar(activity, lineColor)
                        backgroundColor
                    } else if (location == "Bottom") {
                        tintToolbar(activity, backgroundColor)
                        lineColor
                    } else {
                        return
                    }
                }
                else -> return
            }

            // Reached only for row locations, option 6, and top or bottom edges.
            applySystemUiColor(activity, systemUiColor)
        }
        else if (guid == 201) {
            // Group 201 draws animated borders on all four sides; every option ends with a black
            // action bar, status bar and navigation bar whatever colors were chosen.
            val opt = styleOptions.values

            val drawable: LayerDrawable? = when (styleOptions.optionId) {
                21 -> {
                    // kT and kR are integer strings, scaled and truncated; e.g. kT "4" at scale
                    // 2.75 gives 11 px. The defaults are a 1 px stroke and square corners, and a
                    // non-integer string throws NumberFormatException.
                    val thick = if (opt.containsKey("kT")) {
                        val value = (opt["kT"] as String).toInt().toDouble()
                        (value * scale).toInt()
                    } else {
                        1
                    }
                    val radius = if (opt.containsKey("kR")) {
                        val valueSize = (opt["kR"] as String).toInt().toDouble()
                        (valueSize * scale).toInt()
                    } else {
                        0
                    }
                    val lineColor = if (opt.containsKey("kC")) Color.parseColor(opt["kC"] as String)
                    else Color.rgb(0, 0, 0)
                    // kS is the full period in milliseconds, and each half of the reversing
                    // animation takes half; the default 2000 brightens in 1000 ms and returns in
                    // 1000 ms.
                    val duration = ((opt["kS"] ?: "2000") as String).toInt()

                    // Any value other than Normal or Heavy, including a missing one, brightens by
                    // 1.3.
                    val type = opt["kP"] ?: "Gentle"
                    val mul = if (type == "Normal") 1.45 else if (type == "Heavy") 1.6 else 1.3

                    val layers: ArrayList<Drawable> = ArrayList()
                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }

                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }

                    val border = GradientDrawable()
                    border.setStroke(thick, lineColor)
                    if (radius > 0) border.setCornerRadius(radius.toFloat())
                    layers.add(border)

                    val animator = ValueAnimator()

                    // Pulse between the line color and a brightened copy of it
                    val red = (lineColor shr 16 and 0xff).toDouble()
                    // Each channel is scaled and capped at 255; e.g. #804020 at Gentle becomes
                    // 166, 83, 41. The target is fully opaque because Color.rgb sets alpha 255.
                    val r = Math.min(255, (red * mul).toInt())
                    val green = (lineColor shr 8 and 0xff).toDouble()
                    val g = Math.min(255, (green * mul).toInt())
                    val blue = (lineColor and 0xff).toDouble()
                    val b = Math.min(255, (blue * mul).toInt())

                    // The animator runs while the drawable is in use, until the next style
                    // cancels it as borderAnimator.
                    animator.setIntValues(lineColor, Color.rgb(r, g, b))
                    animator.setEvaluator(ArgbEvaluator())
                    // BorderPulseListener gets the border and stroke width; the animated value is
                    // an ARGB int produced by ArgbEvaluator.
                    animator.addUpdateListener(BorderPulseListener(border, thick))
                    animator.duration = (duration / 2).toLong()
                    animator.repeatCount = ValueAnimator.INFINITE
                    animator.repeatMode = ValueAnimator.REVERSE
                    animator.start()
                    borderAnimator = animator

                    LayerDrawable(layers.toTypedArray())
                }
                // Same stroke and timing rules as option 21, but the animator swings between kC
                // and kC2, each black when absent.
                22 -> {
                    val layers: ArrayList<Drawable> = ArrayList()

                    val thick = if (opt.containsKey("kT")) {
                        val value = (opt["kT"] as String).toInt().toDouble()
                        (value * scale).toInt()
                    } else {
                        1
                    }
                    val radius = if (opt.containsKey("kR")) {
                        val valueSize = (opt["kR"] as String).toInt().toDouble()
                        (valueSize * scale).toInt()
                    } else {
                        0
                    }
                    val color1 = if (opt.containsKey("kC")) Color.parseColor(opt["kC"] as String)
                    else Color.rgb(0, 0, 0)
                    val color2 = if (opt.containsKey("kC2")) Color.parseColor(opt["kC2"] as String)
                    else Color.rgb(0, 0, 0)

                    val duration = ((opt["kS"] ?: "2000") as String).toInt()

                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }

                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }

                    val border = GradientDrawable()
                    border.setStroke(thick, color1)
                    if (radius > 0) border.setCornerRadius(radius.toFloat())
                    layers.add(border)

                    val animator = ValueAnimator()
                    animator.setIntValues(color1, color2)
                    animator.setEvaluator(ArgbEvaluator())
                    animator.addUpdateListener(BorderGlowListener(border, thick))
                    animator.duration = (duration / 2).toLong()
                    animator.repeatCount = ValueAnimator.INFINITE
                    animator.repeatMode = ValueAnimator.REVERSE
                    animator.start()
                    borderAnimator = animator

                    LayerDrawable(layers.toTypedArray())
                }
                // No stroke is set up front and no color keys are read; BorderFadeListener gets
                // the width and the animated hue.
                23 -> {

                    val layers: ArrayList<Drawable> = ArrayList()

                    val thick = if (opt.containsKey("kT")) {
                        val value = (opt["kT"] as String).toInt().toDouble()
                        (value * scale).toInt()
                    } else {
                        1
                    }
                    val radius = if (opt.containsKey("kR")) {
                        val valueSize = (opt["kR"] as String).toInt().toDouble()
                        (valueSize * scale).toInt()
                    } else {
                        0
                    }
                    val duration = ((opt["kS"] ?: "2000") as String).toInt()

                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }

                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }


                    val border = GradientDrawable()
                    if (radius > 0) border.setCornerRadius(radius.toFloat())
                    layers.add(border)

                    val animator = ValueAnimator()

                    // Cycle through the hue circle
                    animator.setIntValues(
                        Color.rgb(255, 0, 0), Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255),
                        Color.rgb(0, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 0)
                    )

                    animator.setEvaluator(ArgbEvaluator())
                    animator.addUpdateListener(BorderFadeListener(border, thick))
                    // Here kS is used whole, not halved: each pass through the seven stops takes
                    // kS ms, then REVERSE runs it back.
                    animator.duration = (duration).toLong()
                    animator.repeatCount = ValueAnimator.INFINITE
                    animator.repeatMode = ValueAnimator.REVERSE
                    animator.start()
                    borderAnimator = animator

                    val drawable = LayerDrawable(layers.toTypedArray())
                    // Sets the base layer's insets to zero, which is also LayerDrawable's default.
                    drawable.setLayerInset(0, 0, 0, 0, 0)

                    drawable
                }
                // kT, kR and kS follow the option 21 rules; no color keys are read and
                // borderAnimator is not set for this option.
                25 -> {
                    val thick = if (opt.containsKey("kT")) {
                        val value = (opt["kT"] as String).toInt().toDouble()
                        (value * scale).toInt()
                    } else {
                        1
                    }
                    val radius = if (opt.containsKey("kR")) {
                        val valueSize = (opt["kR"] as String).toInt().toDouble()
                        (valueSize * scale).toInt()
                    } else {
                        0
                    }

                    val duration = ((opt["kS"] ?: "2000") as String).toInt()

                    val layers: ArrayList<Drawable> = ArrayList()
                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }

                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }

                    // API 24 and up use GradientBorderDrawable. Older versions use
                    // CyclingGradientBorderDrawable with the same arguments.
                    val border = if (Build.VERSION.SDK_INT >= 24) {
                        GradientBorderDrawable(
                            thick.toFloat(),
                            radius.toFloat(),
                            duration,
                            0,
                            0,
                            0,
                            1,
                            "Default",
                            true
                        )
                    } else {
                        CyclingGradientBorderDrawable(
                            thick.toFloat(),
                            radius.toFloat(),
                            duration,
                            0,
                            0,
                            0,
                            1,
                            "Default",
                            true
                        )
                    }

                    layers.add(border)

                    val drawable = LayerDrawable(layers.toTypedArray())
                    drawable.setLayerInset(0, 0, 0, 0, 0)

                    drawable
                }
                // Takes two colors like option 22 and chooses SweepBorderDrawable on API 24 and
                // up, PulsingBorderDrawable below, with the same arguments; borderAnimator is not
                // set here.
                26 -> {
                    val thick = if (opt.containsKey("kT")) {
                        val value = (opt["kT"] as String).toInt().toDouble()
                        (value * scale).toInt()
                    } else {
                        1
                    }
                    val radius = if (opt.containsKey("kR")) {
                        val valueSize = (opt["kR"] as String).toInt().toDouble()
                        (valueSize * scale).toInt()
                    } else {
                        0
                    }
                    val color1 = if (opt.containsKey("kC")) Color.parseColor(opt["kC"] as String)
                    else Color.rgb(0, 0, 0)
                    val color2 = if (opt.containsKey("kC2")) Color.parseColor(opt["kC2"] as String)
                    else Color.rgb(0, 0, 0)

                    val duration = ((opt["kS"] ?: "2000") as String).toInt()

                    val layers: ArrayList<Drawable> = ArrayList()
                    var staticImage = false
                    if (imageName.isNotEmpty()) {
                        val drawable = ToolUtil.loadIcon(window?.context as Activity, imageName)
                        if (drawable != null) {
                            layers.add(drawable)
                            staticImage = true
                        }
                    }

                    if (!staticImage) {
                        layers.add(ButtonDrawables.createGradient(color, color, 1))
                    }

                    val border = if (Build.VERSION.SDK_INT >= 24) {
                        SweepBorderDrawable(
                            thick.toFloat(),
                            radius.toFloat(),
                            color1,
                            color2,
                            0,
                            duration,
                            0,
                            0,
                            1
                        )
                    } else {
                        PulsingBorderDrawable(
                            thick.toFloat(),
                            radius.toFloat(),
                            color1,
                            color2,
                            0,
                            duration,
                            0,
                            0,
                            1
                        )
                    }

                    layers.add(border)

                    val drawable = LayerDrawable(layers.toTypedArray())
                    drawable.setLayerInset(0, 0, 0, 0, 0)

                    drawable
                }
                else -> null
            }

            // An unknown option sets a null background, clearing it, and still blackens the bars.
            layout.setBackground(drawable)
            activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.BLACK))

            // statusBarColor and navigationBarColor exist from API 21.
            if (Build.VERSION.SDK_INT > 20) {
                activity.window.statusBarColor = Color.BLACK
                activity.window.navigationBarColor = Color.BLACK
            }
        }
    }

    companion object {
        /**
         * Sets the action bar color, then recolors the toolbar title, subtitle, every menu icon
         * and the logo with the contrast color from ToolUtil.getContrastTextColor. The toolbar is
         * looked up by R.id.buttonViewToolbar, so on a screen without it only the action bar
         * changes. The logo drawable is loaded and tinted on each call before being set.
         */
        @JvmStatic
        fun tintToolbar(activity: AppCompatActivity, color: Int) {
            activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
            val contrast = ToolUtil.getContrastTextColor(color)
            val toolbar: Toolbar? = activity.findViewById(R.id.buttonViewToolbar)
            toolbar?.setTitleTextColor(contrast)
            toolbar?.setSubtitleTextColor(contrast)
            val menu = toolbar?.menu
            if (menu != null) {
                for (i in 0 until menu.size()) {
                    menu.getItem(i).icon?.setColorFilter(contrast, PorterDuff.Mode.SRC_ATOP)
                }
            }
            val logo = ContextCompat.getDrawable(activity, R.drawable.inapp_logo)
            logo?.setColorFilter(contrast, PorterDuff.Mode.SRC_ATOP)
            toolbar?.setLogo(logo)
        }

        /**
         * Colors the navigation bar and picks light or dark system UI flags, depending on whether
         * the contrast text color is black. Full screen mode applies only on API 19 and up, when
         * the Settings_beta_full_screen preference is on and the full version is owned.
         */
        @JvmStatic
        fun applySystemUiColor(activity: AppCompatActivity, color: Int) {
            val contrast = ToolUtil.getContrastTextColor(color)
            val sdk = Build.VERSION.SDK_INT
            val fullScreen = sdk >= 19 &&
                    PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("Settings_beta_full_screen", false) &&
                    BillingManager.fullVersionOwned
            val decorView: View
            val visibility: Int
            // In normal mode the flags are replaced outright, so other system UI flags set earlier
            // are cleared; e.g. a light color whose contrast is black leaves only
            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.
            if (!fullScreen) {
                if (sdk > 20) {
                    activity.window.navigationBarColor = color
                }
                if (contrast == Color.BLACK) {
                    Logger.log("TP_TEST", "Normal screen contrast=black ")
                    decorView = activity.window.decorView
                    visibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    Logger.log("TP_TEST", "Normal screen contrast=white ")
                    decorView = activity.window.decorView
                    visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            } else {
                // Keep the existing full screen flags, only switch the light/dark bar flag
                val systemUiVisibility = activity.window.decorView.systemUiVisibility
                if (contrast == Color.BLACK) {
                    Logger.log("TP_TEST", "Fullscreen contrast=black ")
                    activity.window.decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    decorView = activity.window.decorView
                    // The final value is the existing flags plus the light navigation flag, with
                    // layout stable cleared; in full screen mode the navigation bar color is not
                    // changed.
                    visibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()
                } else {
                    Logger.log("TP_TEST", "Fullscreen contrast=white ")
                    activity.window.decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    decorView = activity.window.decorView
                    // Dark colors do the opposite: layout stable is set and the light navigation
                    // flag is cleared.
                    visibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE) and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
            // Both branches end with this single write of the chosen flags to the decor view.
            decorView.systemUiVisibility = visibility
        }
    }
}
