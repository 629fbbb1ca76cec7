/*
 * Validates a screensaver timeout typed in seconds. Blank or non-numeric text, or a value below 1,
 * shows a toast and rejects the edit. Otherwise the summary reads "Current: N seconds" and
 * InAppBillingUtils.timeoutMillis gets the value in milliseconds.
 */
package app.ui

import android.widget.Toast
import androidx.preference.Preference
import app.billing.InAppBillingUtils
import rils.apps.touchportal.R

internal class ScreensaverTimeoutChangeListener(private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Strips characters up to and including the space character from both ends
        // Example: "  45 " becomes "45".
        val text = (newValue as String).trim { it <= ' ' }
        var userTimeout: Int? = null
        if (text.isNotEmpty()) {
            userTimeout = text.toIntOrNull()

        }
        // Zero and negative numbers fail here, as does text such as "4.5" that toIntOrNull cannot
        // parse.
        if (userTimeout == null || userTimeout < 1) {
            Toast.makeText(fragment.activity, fragment.getString(R.string.Setting_item_screensaver_error_numbers_only), Toast.LENGTH_LONG).show()
            return false
        }
        preference.summary = "Current: $userTimeout seconds"
        // Seconds to milliseconds, for example 30 becomes 30000.
        InAppBillingUtils.timeoutMillis = userTimeout * 1000
        return true
    }
}
