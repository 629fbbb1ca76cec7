/*
 * Groups UI helpers for bullet formatting, dp and colour conversion, device and Wi-Fi lookups,
 * store links and AlertDialogs. The object has no fields, so each method works only from its
 * arguments, the given context, system services and BillingManager's ownership flag. Most dialog
 * helpers return early, with null or nothing, while the activity is finishing. Some pass one
 * Ref.BooleanRef, starting true, to all of their listeners, so those listeners share that state.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.billing.BillingManager
import android.provider.Settings
import kotlin.jvm.internal.Ref
import app.background.Logger
import rils.apps.touchportal.MainActivity
import rils.apps.touchportal.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.ByteOrder

object ToolUtil {

    /**
     * Splits at every hyphen, including those inside words. The first piece becomes a heading
     * followed by a blank line, and each later piece a bulleted line with a 15 dp gap. For example
     * "Intro-one-two" gives "Intro", a blank line, then bullets "one" and "two". Only the last
     * bullet has no trailing newline.
     */
    @JvmStatic
    fun formatBulletList(context: Context, text: String): CharSequence {
        val regex = Regex("-")
        val listitems = regex.split(text).toTypedArray()
        // No hyphen gives a single piece, so the text comes back unchanged without spans.
        if (listitems.size < 2) {
            return text
        }
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(listitems[0]).append("\n").append("\n")
        var i = 1
        val j = listitems.size
        while (i < j) {
            val s = listitems[i] + if (i < listitems.size - 1) "\n" else ""
            val spannableString = SpannableString(s)
            val bulletSpan = BulletSpan(dpToPx(context, 15f))
            spannableString.setSpan(bulletSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(spannableString)
            i += 1
        }
        return spannableStringBuilder
    }

    /**
     * Returns null unless the full version is owned. Otherwise it decodes
     * filesDir/icons/<imageName>, giving null if the file is absent or an IO error occurs. An
     * OutOfMemoryError while decoding posts AlertOrDialogRunnable(0, context) to the UI thread and
     * also yields null.
     */
    @JvmStatic
    fun loadIcon(context: Activity, imageName: String): BitmapDrawable? {
        if (!BillingManager.fullVersionOwned) {
            return null
        }
        val imageFile = File(context.filesDir.absolutePath + "/icons/" + imageName)
        if (imageFile.exists()) {
            try {
                // use closes the stream whether decoding returns or throws.
                return FileInputStream(imageFile).use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream)
                    BitmapDrawable(context.resources, bitmap)
                }
            } catch (e: FileNotFoundException) {
                // Falls through: no icon
            } catch (e: IOException) {
                // Falls through: no icon
            } catch (e: OutOfMemoryError) {
                context.runOnUiThread(AlertOrDialogRunnable(0, context))
            }
        }
        return null
    }

    /**
     * Builds one fixed string through a chain of appends, inserts, replaces and deletes. It takes
     * no input, so every call returns the same value. Most offsets are computed from the builder's
     * current length, so changing any step shifts every later position.
     */
    @JvmStatic
    fun buildKey(): String {
        val builder = StringBuilder()
        builder.append(86.toChar())
        builder.append("yWriteQueue")
        builder.append(builder.length - 9)
        builder.insert(builder.length - 1, "J")
        val k = "?o"
        builder.replace(3, 7, k)
        val s = "!show"
        builder.append(s)
        val i = builder.length - 3
        val length = builder.length
        val z = Integer.toHexString(231)
        val y = z.uppercase()

        builder.replace(i, length, y)
        val sX = "!show"
        builder.append(sX)
        val chX = 67
        val indX = builder.length - 3
        val tempS = chX.toString()
        builder.insert(indX, tempS)
        builder.delete(builder.length - 2, builder.length)
        builder.append("0")
        var charCode = 114
        while (charCode < 117) {
            if (115 == charCode) {
                builder.append("S")
            } else {
                builder.append((charCode.toChar().toString()))
            }
            charCode++
        }
        val str = "Z"
        builder.insert(builder.length - 2, str)

        val builderStr = builder.toString()
        val builderStrReplaced = builderStr.replace("ueue", "")

        // Both pivots come from the length before "ueue" was removed. The insert copies the
        // character at pivotZ to pivotY, which lies before it, pushing the original to pivotZ + 1.
        // The delete then removes that original, so the net effect is a move.
        val pivotY = builder.length - 3 - 4
        val pivotZ = builder.length - 1 - 4

        val finalBuilder = StringBuilder(builderStrReplaced)

        finalBuilder.insert(pivotY, builderStrReplaced[pivotZ])
        finalBuilder.delete(pivotZ + 1, pivotZ + 2)

        return finalBuilder.toString()
    }

    /**
     * Builds an OK/Help dialog whose three listeners share the unhandled flag. The finishing check
     * runs again after create, adding isDestroyed on API 17 and later, and either case returns
     * null. Otherwise the dialog goes to AlertOrDialogRunnable(1, dialog) on the UI thread and is
     * returned at once. The caller may therefore hold it before that runnable has run.
     */
    @JvmStatic
    fun showHelpDialog(context: MainActivity, title: String, msg: String): AlertDialog? {
        if (context.isFinishing) {
            return null
        }
        val unhandled = Ref.BooleanRef()
        unhandled.element = true
        val dialog = AlertDialog.Builder(context)
            .setMessage(msg)
            .setTitle(title)
            .setPositiveButton(
                context.getString(R.string.ok),
                UnhandledDismissListener(unhandled)
            )
            .setNeutralButton(
                context.getString(R.string.help),
                OpenHelpUrlListener(context, unhandled)
            )
            .setOnCancelListener(
                UnhandledCancelCallbackListener(unhandled)
            )
            .create()
        if (context.isFinishing || (Build.VERSION.SDK_INT >= 17 && context.isDestroyed)) {
            return null
        } else {
            context.runOnUiThread(AlertOrDialogRunnable(1, dialog))
            return dialog
        }
    }

    /**
     * Scales by display density and truncates, so 15 dp is 30 px at density 2.0 and 22 px at 1.5.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }

    // Black text on light colours, white text on dark ones (relative luminance)
    @JvmStatic
    fun getContrastTextColor(i: Int): Int {
        var red = Color.red(i).toDouble()
        var green = Color.green(i).toDouble()
        var blue = Color.blue(i).toDouble()
        red /= 255.0
        green /= 255.0
        blue /= 255.0
        // Each channel is scaled to 0..1 and linearised with the sRGB curve, then weighted into
        // luminance with a 0.5 cut-off. Yellow (255,255,0) scores 0.93 and gets black. Pure red
        // scores 0.21 and mid grey 128 about 0.22, so both get white.
        val lin = 0.03928
        val color = arrayOf(
            if (red <= lin) {
                red / 12.92
            } else {
                Math.pow(((red + 0.055) / 1.055), 2.4)
            },
            if (green <= lin) {
                green / 12.92
            } else {
                Math.pow(((green + 0.055) / 1.055), 2.4)
            },
            if (blue <= lin) {
                blue / 12.92
            } else {
                Math.pow((blue + 0.055) / 1.055, 2.4)
            },
        )
        return if (0.2126 * color[0] + 0.7152 * color[1] + 0.0722 * color[2] > 0.5) {
            Color.BLACK
        } else {
            Color.WHITE
        }
    }

    /**
     * Uses ANDROID_ID on API 17 and later. When that is null or blank, or on older versions, it
     * falls back to manufacturer and model joined by a space.
     */
    @JvmStatic
    fun getDeviceName(context: Context): String {
        val deviceName = if (Build.VERSION.SDK_INT >= 17) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            ""
        }

        return if (
            deviceName == null
            || deviceName.isBlank()
        ) Build.MANUFACTURER + " " + Build.MODEL
        else deviceName
    }

    /**
     * Reads the int IPv4 address from WifiManager and logs the SSID. On little-endian hardware the
     * bytes are reversed before BigInteger turns the int into big-endian bytes for InetAddress. A
     * null context gives null. So does any byte array getByAddress rejects, after logging; an
     * address of 0 becomes one byte and ends this way.
     */
    @JvmStatic
    fun getWifiIpAddress(context: Context?): String? {
        if (context === null) {
            return null
        }
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        Logger.log("ObtainingIp", "val1: " + connectionInfo.ssid)
        val ipAddress = connectionInfo.ipAddress
        val orderedIp = if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) Integer.reverseBytes(ipAddress) else ipAddress
        val byteBuffer = BigInteger.valueOf(orderedIp.toLong()).toByteArray()
        try {
            val inetAddress = InetAddress.getByAddress(byteBuffer)
            Logger.log("ObtainingIp", "val3: $inetAddress")
            return inetAddress.hostAddress
        } catch (ex: UnknownHostException) {
            Logger.logError(
                "ObtainingIp",
                "Failed obtaining ip: ${ex.message}"
            )
            return null
        }
    }

    /**
     * Checks the Wi-Fi network info specifically, not whichever network is currently active.
     */
    @JvmStatic
    fun isWifiConnected(activity: FragmentActivity): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return activeNetwork!!.isConnected
    }

    /**
     * Tries the market: link first, with flags for a separate task kept out of history. If no app
     * handles it, the same listing opens as a web page without those flags.
     */
    @JvmStatic
    fun openPlayStore(activity: Context) {
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        val flags =
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        goToMarket.addFlags(flags)
        try {
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)
                )
            )
        }
    }

    /**
     * Shows a one-button dialog at once, or does nothing while finishing. Nothing is returned, so
     * the caller cannot dismiss it later.
     */
    @JvmStatic
    fun showMessageDialog(activity: FragmentActivity, title: String, msg: String) {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(msg)
            .setTitle(title)
            .setPositiveButton(
                activity.getString(R.string.ok),
                CancelDialogListener()
            )
            .create()
            .show()
    }

    /**
     * Yes, No and cancel listeners all receive the same callback and one shared unhandled flag. A
     * finishing activity gets callback(false) and null immediately. Otherwise the dialog is shown
     * before it is returned.
     */
    @JvmStatic
    fun showConfirmDialog(context: AppCompatActivity, title: String, msg: String, callback: (Boolean) -> Unit): AlertDialog? {
        if (context.isFinishing) {
            callback(false)
            return null
        }
        val unhandled = Ref.BooleanRef()
        unhandled.element = true
        val builder = AlertDialog.Builder(context)
            .setMessage(msg)
            .setTitle(title)
            .setPositiveButton(
                context.getString(R.string.yes),
                UnhandledConfirmListener(unhandled, callback)
            )
            .setNegativeButton(
                context.getString(R.string.no),
                ConfirmDismissClickListener(
                    unhandled,
                    callback
                )
            )
            .setOnCancelListener(
                CallbackCancelListener(unhandled, callback)
            )

        val value = builder.create()
        value.show()
        return value
    }

    /**
     * The callback reaches only the OK button. Cancelling runs the dialog's own cancel and nothing
     * else. Returns null while finishing.
     */
    @JvmStatic
    fun showOkDialog(
        context: MainActivity,
        title: String,
        msg: String,
        callback: (Boolean) -> Unit
    ): AlertDialog? {
        if (context.isFinishing) {
            return null
        }

        val builder =
            AlertDialog.Builder(context)
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton(
                    context.getString(R.string.ok),
                    PositiveClickListener(callback)
                )
                .setOnCancelListener(
                    { it.cancel()
                    }
                )
        val dialog = builder.create()
        dialog.show()
        return dialog
    }

    /**
     * OK runs callback. The neutral button, labelled with a literal "Help" rather than a resource,
     * gets the activity and url through HelpUrlClickListener. Returns null while finishing,
     * otherwise the shown dialog.
     */
    @JvmStatic
    fun showDialogWithHelpLink(
        context: FragmentActivity,
        title: String,
        msg: String,
        url: String,
        callback: Runnable
    ): AlertDialog? {
        if (context.isFinishing) {
            return null
        }
        val value = AlertDialog.Builder(context)
            .setMessage(msg)
            .setTitle(title)
            .setPositiveButton(
                context.getString(R.string.ok),
                { _, _ -> callback.run() }
            )
            .setNeutralButton(
                "Help",
                HelpUrlClickListener(
                    context,
                    url
                )
            )
            .create()
        value.show()
        return value
    }
}
