package app.ui

import android.widget.Toast
import androidx.preference.Preference
import app.billing.InAppBillingUtils
import rils.apps.touchportal.R

internal class ScreensaverTimeoutChangeListener(private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        var charSequence = newValue as String
        val charSequence2 = charSequence
        var length = charSequence.length - 1
        var i = 0
        var z = false
        // Strips characters up to and including the space character from both ends
        while (i <= length) {
            val match = charSequence2[if (!z) i else length].code - ' '.code <= 0
            if (!z) {
                if (!match) z = true else i++
            } else {
                if (!match) break
                --length
            }
        }
        // Example: "  45 " becomes "45".
        charSequence = charSequence2.subSequence(i, length + 1).toString()
        var userTimeout: Int? = null
        if (charSequence.isNotEmpty()) {
            userTimeout = charSequence.toIntOrNull()

        }
        // Rejects empty, non-numeric, zero and negative input; returning false keeps the old
        // value.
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
