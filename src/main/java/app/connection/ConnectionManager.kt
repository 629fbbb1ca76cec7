/*
 * Keeps one shared socket connection thread and builds button background drawables, using
 * companion fields as process-wide mutable state. setupBidirectionalConnection stops any existing
 * ConnectionThread, works out the address and port from shared preferences or a USB override, and
 * stores and starts a new thread in the companion field connection. reconnect, disconnect and
 * isAuthenticating then act on that same reference, and reconnectIfNotConnected restarts the setup
 * path only when neither connected nor authenticating. createButtonBackground turns a numeric
 * shape code and a string-keyed settings map into a Drawable, with createStyledDrawable covering
 * two of the codes. The other members are small helpers for full-screen UI, queuing icon
 * downloads, comparing bytes and characters, and closing resources.
 */
package app.connection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.background.Logger
import app.billing.BillingManager
import app.border.ArrowDrawable
import app.border.CurlDrawable
import app.ui.ButtonSizeInfo
import app.ui.ConnectionSettingsKt
import app.ui.ContextActionRunnable
import app.ui.ImageLocation
import app.ui.ToolUtil
import rils.apps.touchportal.GetStartedActivity
import rils.apps.touchportal.R
import java.io.Closeable
import java.io.File
import java.io.UnsupportedEncodingException

@Suppress(
    "NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "NOTHING_TO_INLINE", "LocalVariableName",
    "PrivatePropertyName", "LocalVariableName", "LeakingThis", "UnusedImport", "RedundantExplicitType",
    "UNUSED_VARIABLE", "ControlFlowWithEmptyBody", "UnnecessaryVariable",
    "MemberVisibilityCanBePrivate", "ReplaceWithOperatorAssignment", "UNUSED_PARAMETER"
)
/**
 * Implements ConnectionCallbacks with empty bodies, while the useful logic lives in the companion
 * object and works on shared static state rather than on the instance.
 */
public open class ConnectionManager : ConnectionCallbacks {

    /**
     * All seven callbacks are empty, so an instance ignores every connection event unless a
     * subclass overrides them. These overrides stay open because the class is open and they are
     * not marked final.
     */
    public override fun onConnecting() {
    }

    public override fun onAuthenticating() {
    }

    public override fun onDisconnected() {
    }

    public override fun onReconnecting() {
    }

    public override fun onConnectionFailed() {
    }

    public override fun onConnected() {
    }

    public override fun onAuthenticated() {
    }

    /**
     * Starts a fresh connection only when the state is not STATE_CONNECTED and no handshake is in
     * progress. This keeps a call made during a running attempt from tearing that thread down
     * through setupBidirectionalConnection.
     */
    public open fun reconnectIfNotConnected(context: Activity): Unit {
        Logger.log("TP_TEST", "reconnectIfNotConnected current = ${connectionState === ConnectionState.STATE_CONNECTED} -> ${isAuthenticating()}")
        if (connectionState !== ConnectionState.STATE_CONNECTED && !isAuthenticating()) {
            setupDefaultConnection(context)
        }
    }

    companion object {

        /**
         * Filled lazily by getOrCreateInstance. It is a separate object from defaultInstance,
         * which is created once when the companion is initialised.
         */
        @JvmField
        public var instance: ConnectionManager? = null

        /**
         * Holds the fullscreen argument of the last applyFullScreen call, even when the system UI
         * was hidden for the paid beta setting instead.
         */
        @JvmField
        public var hideSystemUi: Boolean = false

        /**
         * Default only. The setup path replaces it through setPort, which keeps the value within 1
         * to 65535.
         */
        @JvmField
        public var port: Int = 12135

        @JvmField
        public var ipAddress: String = "0.0.0.0"

        /**
         * Holds at most one thread. setupBidirectionalConnection stops and clears the old one
         * before storing a new one, and the other companion methods skip their work or fall back
         * when it is null.
         */
        @JvmField
        public var connection: ConnectionThread? = null

        @JvmField
        public val defaultInstance: ConnectionManager = ConnectionManager()

        /**
         * Read by reconnectIfNotConnected, and by isAuthenticating when no thread is held.
         */
        @JvmField
        public var connectionState: ConnectionState = ConnectionState.STATE_NOT_CONNECTED

        @JvmField
        public var reportedWidth: Int = 1000

        @JvmField
        public var reportedHeight: Int = 667

        @JvmField
        public var launchPath: String = ""

        /**
         * Compares regionToFind with bytes starting at index, returning false when the region
         * would run past the end. For example, with 5 bytes, index 3 and a 3-byte region, 3 + 3 =
         * 6 > 5 gives false before any byte is read.
         */
        @JvmStatic
        public open fun regionMatches(index: Int, bytes: ByteArray, regionToFind: ByteArray): Boolean {
            if (index + regionToFind.size > bytes.size) {
                return false
            }
            for (i: Int in 0 until regionToFind.size) {
                if (bytes[index + i] != regionToFind[i]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        @JvmOverloads
        public open fun setupBidirectionalConnection(
            context: Activity, overwriteValue: String = "", pageName: String = "",
            initialMessage: String = ""
        ) {
            var overwriteValue: String = overwriteValue
            Logger.log("Connection", "setupAsBidirectionalConnection()")
            // The old thread is told to stop and its socket is closed before the reference is
            // dropped, so two threads never share the static field.
            if (connection != null) {
                connection!!.running = false
                connection!!.closeConnection()
                connection = null
            }
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val mode: String = prefs.getString("Settings_connection_prim_sec", "Primary").orEmpty()
            val type: String = prefs.getString("Settings_connection_type", "WiFi").orEmpty()
            // A non-blank override is saved as the new connection type preference and used for
            // this call. A blank one falls back to the type already stored, which defaults to
            // "WiFi".
            if (!overwriteValue.isBlank()) {
                prefs.edit().putString("Settings_connection_type", overwriteValue).apply()
            } else {
                overwriteValue = type
            }
            var address: String = ipAddress
            // USB mode ignores ipAddress and the port preference. It connects to the loopback
            // address on the port from getUsbPort, still clamped by setPort.
            if (overwriteValue == "USB") {
                setPort(ConnectionSettingsKt.getUsbPort(context))
                address = "127.0.0.1"
            } else {
                // The stored port is trimmed before parsing, so " 8080 " gives 8080. A non-numeric
                // value posts ContextActionRunnable(context, 0) on the UI thread and falls back to
                // 12135.
                val parsedPort: Int = try {
                    val portString: String? = prefs.getString("Settings_Connection_Port_2", "12135")
                    if (portString != null) portString.trim().toInt() else 12135
                } catch (e: NumberFormatException) {
                    context.runOnUiThread(ContextActionRunnable(context, 0))
                    12135
                }
                // setPort clamps the result, so 70000 becomes 65535 and 0 or a negative number
                // becomes 1.
                setPort(parsedPort)
            }
            // The startup message is sent only when both parts are present. If either pageName or
            // initialMessage is blank, the thread gets an empty array.
            @Suppress("NAME_SHADOWING") val initialMessage: Array<String> =
                if (pageName.isBlank() || initialMessage.isBlank()) arrayOf() else arrayOf(
                    pageName,
                    initialMessage
                )
            if (connection == null) { // Create socket connection to server
                Logger.log("Connection", "Setting up a connection to server $ipAddress on port $port ")
                // Passes the device's Wi-Fi address from ToolUtil, and true as the flag when the
                // mode preference is "Primary". Each setup gets a new ConnectionListener bound to
                // this activity.
                val connection: ConnectionThread = ConnectionThread(
                    address, port, ToolUtil.getWifiIpAddress(context),
                    mode == "Primary", context, initialMessage, ConnectionListener(context)
                )
                // The thread is stored before start() so the other companion methods can see it as
                // soon as it runs.
                ConnectionManager.connection = connection
                connection.start()
            }
        }

        @JvmStatic
        public open fun setupDefaultConnection(context: Activity): Unit {
            setupBidirectionalConnection(context)
        }

        /**
         * Synchronized on the companion, so threads that race here get the same lazily created
         * object.
         */
        @JvmStatic
        @Synchronized
        public open fun getOrCreateInstance(): ConnectionManager {
            if (ConnectionManager.instance == null) {
                instance = ConnectionManager()
            }
            return instance!!
        }

        /**
         * Encodes with the ASCII charset, so characters outside it become the charset's
         * replacement byte rather than raising an error.
         */
        @JvmStatic
        public open fun toAsciiBytes(text: String): ByteArray {
            try {
                return text.toByteArray(charset("ASCII"))
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("ASCII not found!", e)
            }

        }

        /**
         * Full screen is applied when the caller asks for it, or when the device is API 19 or
         * newer with the beta preference on and the full version owned. The action bar is shown
         * only when neither holds.
         */
        @JvmStatic
        public open fun applyFullScreen(context: Context, container: View, fullscreen: Boolean): Unit {
            val isFullscreenVersion: Boolean = Build.VERSION.SDK_INT >= 19 &&
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("Settings_beta_full_screen", false) && BillingManager.fullVersionOwned
            hideSystemUi = fullscreen
            // A context that is not an AppCompatActivity skips the action bar step but still gets
            // the system UI flags on container.
            val activity: AppCompatActivity? = context as? AppCompatActivity

            if (!isFullscreenVersion && !fullscreen) {
                activity?.supportActionBar?.show()
            } else {
                activity?.supportActionBar?.hide()
                container.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
                )
            }
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one. ContextActionRunnable(context, 1) runs 100 ms later.
            Handler().postDelayed(ContextActionRunnable(context, 1), 100)
        }

        /**
         * Builds the background for a shape code. Every branch reads the colour from "kC",
         * defaulting to white, and Color.parseColor throws on a string it cannot parse. Codes
         * outside 1 to 8 return null.
         */
        @JvmStatic
        public open fun createButtonBackground(
            context: Context, shape: Int, settings: HashMap<String, Any>, buttonSizeInfo: ButtonSizeInfo, buttonSize: Point
        ): Drawable? {
            when (shape) {
                7 -> {
                    val width: Int = buttonSize.x
                    val height: Int = buttonSize.y
                    val colorString: String = (settings["kC"] as String?) ?: "#ffffff"
                    val color: Int = Color.parseColor(colorString)
                    // Any?.toString() turns a missing key into "null", so an absent "kD1" or "kD2"
                    // gives false rather than an exception.
                    val top: Boolean = ("Top" == settings["kD1"].toString())
                    val left: Boolean = ("Left" == settings["kD2"].toString())
                    // Missing curve sizes default to "1". A non-integer string makes toInt throw
                    // NumberFormatException.
                    var curveSize1Str: String? = settings["kS1"] as String?
                    if (curveSize1Str == null) {
                        curveSize1Str = "1"
                    }
                    val curveSize1: Int = curveSize1Str.toInt()
                    var curveSize2Str: String? = settings["kS2"] as String?
                    if (curveSize2Str == null) {
                        curveSize2Str = "1"
                    }
                    val curveSize2: Int = curveSize2Str.toInt()

                    // The arguments are interleaved: width, the first curve size, height, then the
                    // second curve size.
                    return CurlDrawable(
                        color, top, left, width, curveSize1, height, curveSize2
                    )
                }
                8 -> {
                    val colorString: String = (settings["kC"] as String?) ?: "#ffffff"
                    val color: Int = Color.parseColor(colorString)
                    var strokeSizeStr: String? = settings["kS"] as String?
                    if (strokeSizeStr == null) {
                        strokeSizeStr = "1"
                    }
                    // The stroke size is given in dp and converted to pixels, so the insets below
                    // move each edge by exactly one stroke width in pixels.
                    val strokeSize: Int = strokeSizeStr.toInt()
                    val strokeWidth: Int = ToolUtil.dpToPx(context, strokeSize.toFloat())
                    val lineType: String = settings["kD"].toString()
                    val items: ArrayList<Drawable> = arrayListOf<Drawable>()
                    // Only a stroke is set on this GradientDrawable, so it draws an outline with
                    // no fill.
                    val line: GradientDrawable = GradientDrawable()
                    line.setStroke(strokeWidth, color)
                    items.add(line)
                    val layerDrawable: LayerDrawable = LayerDrawable(items.toTypedArray<Drawable>())
                    // "Horizontal" moves the top and bottom edges outside the bounds by one stroke
                    // width, so only the left and right strokes stay inside. Any other value,
                    // including a missing key, takes the other branch.
                    if (lineType == "Horizontal") {
                        layerDrawable.setLayerInset(
                            0, 0, -strokeWidth, 0, -strokeWidth
                        )
                    } else { //Vertical
                        // Moves the left and right edges outward instead, so only the top and
                        // bottom strokes stay within bounds.
                        layerDrawable.setLayerInset(
                            0, -strokeWidth, 0, -strokeWidth, 0
                        )
                    }
                    return layerDrawable
                }
                6 -> {
                    val colorString: String = (settings["kC"] as String?) ?: "#ffffff"
                    val color: Int = Color.parseColor(colorString)
                    var strokeSizeStr: String? = settings["kS"] as String?
                    if (strokeSizeStr == null) {
                        strokeSizeStr = "1"
                    }
                    val strokeSize: Int = strokeSizeStr.toInt()
                    val strokeWidth: Int = ToolUtil.dpToPx(context, strokeSize.toFloat())
                    val positionStr: String = settings["kD"].toString()
                    val items: ArrayList<Drawable> = arrayListOf<Drawable>()
                    val line: GradientDrawable = GradientDrawable()
                    line.setStroke(strokeWidth, color)
                    items.add(line)
                    val layerDrawable: LayerDrawable = LayerDrawable(items.toTypedArray<Drawable>())

                    // Three edges are pushed out by one stroke width and the named edge stays at
                    // the bounds, so only that single stroke remains inside. A value other than
                    // "Top", "Bottom" or "Left", including "null", draws the right edge.
                    if (positionStr == "Top") {
                        layerDrawable.setLayerInset(
                            0, -strokeWidth, 0, -strokeWidth, -strokeWidth
                        )
                    } else if (positionStr == "Bottom") {
                        layerDrawable.setLayerInset(
                            0, -strokeWidth, -strokeWidth, -strokeWidth, 0
                        )
                    } else if (positionStr == "Left") {
                        layerDrawable.setLayerInset(
                            0, 0, -strokeWidth, -strokeWidth, -strokeWidth
                        )
                    } else { //Right
                        layerDrawable.setLayerInset(
                            0, -strokeWidth, -strokeWidth, 0, -strokeWidth
                        )
                    }
                    return layerDrawable
                }
                5 -> {
                    val resources: Resources = context.getResources()
                    val colorString: String = (settings["kC"] as String?) ?: "#ffffff"
                    val color: Int = Color.parseColor(colorString)
                    val sizeStr: String = settings["kD"] as String? ?: ""
                    // An unknown or missing "kD" picks no resource, so result stays null and an
                    // empty BitmapDrawable is returned.
                    val dotResId: Int? = when (sizeStr) {
                        "Small" -> R.drawable.retro_scifi_dot_small
                        "Medium" -> R.drawable.retro_scifi_dot_medium
                        "Large" -> R.drawable.retro_scifi_dot_large
                        "Full" -> R.drawable.retro_scifi_dot_full
                        else -> null
                    }
                    var result: Bitmap? = null
                    if (dotResId != null) {
                        val vectorDrawable: VectorDrawableCompat? = VectorDrawableCompat.create(
                            context.getResources(), dotResId, null
                        )
                        if (vectorDrawable != null) {
                            // The tint is set before rendering, so the bitmap captures the chosen
                            // colour.
                            vectorDrawable.setTint(color)
                            val img: Drawable? = vectorDrawable.getCurrent()
                            if (img != null) {
                                val vectorW: Int = img.getIntrinsicWidth()
                                val vectorH: Int = img.getIntrinsicHeight()
                                if (img is BitmapDrawable) {
                                    if (vectorW == img.getIntrinsicWidth() && vectorH == img.getIntrinsicHeight()) {
                                        result = img.getBitmap()
                                    } else {
                                        result = Bitmap.createScaledBitmap(img.getBitmap(), vectorW, vectorH, true)
                                    }
                                } else {
                                    // The drawable's bounds are saved, set to its intrinsic size
                                    // for drawing into the ARGB_8888 bitmap, and then restored.
                                    // This way the vector drawable keeps the bounds it had.
                                    val bounds: Rect = img.getBounds()
                                    val l: Int = bounds.left
                                    val t: Int = bounds.top
                                    val r: Int = bounds.right
                                    val b: Int = bounds.bottom
                                    result = Bitmap.createBitmap(vectorW, vectorH, Bitmap.Config.ARGB_8888)
                                    img.setBounds(0, 0, vectorW, vectorH)
                                    img.draw(Canvas(result))
                                    img.setBounds(l, t, r, b)
                                }
                            }
                        }
                    }
                    return BitmapDrawable(resources, result)
                }
                // Rounds a single corner with a radius of 0.66 of the smaller side, taken from
                // buttonSizeInfo rather than buttonSize. For example, w = 100 and h = 60 give
                // min(39.6, 66) = 39.6.
                2 -> {
                    val w: Int = buttonSizeInfo.width
                    val h: Int = buttonSizeInfo.height
                    val radius: Float = Math.min(h.toFloat() * 0.66f, w.toFloat() * 0.66f)
                    val shape: GradientDrawable = GradientDrawable()
                    run {
                        var colorString: String? = settings["kC"] as String?
                        if (colorString == null) {
                            colorString = "#ffffff"
                        }
                        shape.setColor(Color.parseColor(colorString))
                    }
                    run {
                        val position: String? = settings["kO"] as String?
                        if (position != null) {
                            // cornerRadii holds x and y radius pairs in the order top-left,
                            // top-right, bottom-right, bottom-left. An unmatched or missing "kO"
                            // leaves every corner square.
                            when (position) {
                                "Top Left" -> shape.cornerRadii = floatArrayOf(
                                    radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
                                )
                                "Top Right" -> shape.cornerRadii = floatArrayOf(
                                    0.0f, 0.0f, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f
                                )
                                "Bottom Right" -> shape.cornerRadii = floatArrayOf(
                                    0.0f, 0.0f, 0.0f, 0.0f, radius, radius, 0.0f, 0.0f
                                )
                                "Bottom Left" -> shape.cornerRadii = floatArrayOf(
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius
                                )
                            }
                        }
                    }
                    return shape
                }
                // Plain filled rectangle with no rounding.
                1 -> {
                    val shape: GradientDrawable = GradientDrawable()
                    shape.setCornerRadius(0.0f)
                    var colorString: String? = settings["kC"] as String?
                    if (colorString == null) {
                        colorString = "#ffffff"
                    }
                    shape.setColor(Color.parseColor(colorString))
                    return shape
                }
                // Codes 3 and 4 differ only in the isFilledStyle flag passed to the arrow
                // drawable.
                3 -> {
                    return createStyledDrawable(settings, true)
                }
                4 -> {
                    return createStyledDrawable(settings, false)
                }
                else -> {
                    return null
                }
            }
        }

        /**
         * Returns null when "kD" is missing, before any drawable is built. Otherwise the "kD"
         * string is passed unchanged to ArrowDrawable with the parsed colour.
         */
        @JvmStatic
        public fun createStyledDrawable(settings: HashMap<String, Any>, isFilledStyle: Boolean): ArrowDrawable? {
            val colorString: String = (settings["kC"] as String?) ?: "#ffffff"
            val color: Int = Color.parseColor(colorString)
            val sizeStr: String = settings["kD"] as String? ?: return null
            return ArrowDrawable(color, sizeStr, isFilledStyle)
        }

        /**
         * Queues an icon only when files/icons/<name> does not exist yet. Processing starts here
         * only if the queue's busy flag is clear; otherwise the new entry is left to a run already
         * in progress.
         */
        @JvmStatic
        public open fun queueImageDownload(context: Context, data: ImageDownloadData): Unit {
            val imageName: String = data.name
            val iconFile: File = File(context.getFilesDir().getAbsolutePath() + "/icons/" + imageName)
            if (!iconFile.exists()) {
                ImageDownloadQueue.queue.add(ImageLocation(data.location, imageName))
                if (!ImageDownloadQueue.busy.get()) {
                    ImageDownloadQueue.processQueue(context)
                }
            }
        }

        /**
         * Only sets the thread's reconnecting flag and does nothing when no thread is held. Acting
         * on the flag is left to the thread.
         */
        @JvmStatic
        public open fun reconnect(): Unit {
            if (connection != null) {
                Logger.log("TP_TEST", "Reconnecting = true")
                connection!!.reconnecting.set(true)
            }
        }

        /**
         * Updates the in-memory address and the "Settings_Connection_IpAddress" preference only
         * when the value changes. An identical address causes no preference write.
         */
        @JvmStatic
        public open fun saveIpAddress(activity: GetStartedActivity, newIpAddress: String): Unit {
            if (newIpAddress != ConnectionManager.ipAddress) {
                ipAddress = newIpAddress
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("Settings_Connection_IpAddress", newIpAddress).apply()
            }
        }

        /**
         * Clamps to the valid TCP port range 1 to 65535.
         */
        @JvmStatic
        public open fun setPort(port: Int): Unit {
            ConnectionManager.port = Math.min(65535, Math.max(port, 1))
        }

        /**
         * With a live thread, this reports the thread's connecting flag. Without one, it falls
         * back to whether connectionState is STATE_AUTHENTICATING.
         */
        @JvmStatic
        public open fun isAuthenticating(): Boolean =
            if (connection != null) connection!!.connecting.get() else connectionState === ConnectionState.STATE_AUTHENTICATING

        /**
         * Delegates to the thread but keeps the reference. The next setupBidirectionalConnection
         * call is what closes and clears it.
         */
        @JvmStatic
        public open fun disconnect(): Unit {
            if (connection != null) {
                connection!!.disconnect()
            }
        }

        /**
         * Sends a local broadcast with action "ClearAllPageInfo". It reaches only receivers
         * registered with LocalBroadcastManager in this process.
         */
        @JvmStatic
        public open fun clearAllPageInfo(context: Context): Unit {
            val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
            localBroadcastManager.sendBroadcast(Intent("ClearAllPageInfo"))
        }

        @JvmStatic
        public open fun toFailure(exception: Throwable): Result<Nothing> =
            Result.failure(exception)

        /**
         * Works like Kotlin's use cleanup. With no pending cause, an exception from close()
         * propagates. Otherwise it is attached to cause as suppressed, so the original error stays
         * primary. cause itself is not rethrown here.
         */
        @JvmStatic
        public open fun closeFinally(closeable: Closeable?, cause: Throwable?): Unit {
            if ((cause == null)) {
                closeable!!.close()
            } else {
                try {
                    closeable!!.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        /**
         * Case-insensitive matching compares the uppercase forms and then their lowercase forms,
         * which catches characters whose uppercase forms differ but lowercase forms agree. For
         * example, 'a' and 'A' give 'A' == 'A'. With ignoreCase false they are unequal.
         */
        @JvmStatic
        public open fun charsEqualIgnoreCase(char1: Char, char2: Char, ignoreCase: Boolean): Boolean {
            if (char1 == char2) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            val u1: Char = char1.uppercaseChar()
            val u2: Char = char2.uppercaseChar()
            return (u1 == u2) || (u1.lowercaseChar() == u2.lowercaseChar())
        }

        /**
         * Attribute ids for a styled-attributes lookup. Each id's position is the index a
         * TypedArray obtained with this array uses, so reordering the array changes those indices.
         */
        public val recyclerViewAttrs: IntArray =
            intArrayOf(
                android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability,
                R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable,
                R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
                R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount,
                R.attr.stackFromEnd
            )
    }
}
