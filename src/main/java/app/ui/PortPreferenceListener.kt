/*
 * Checks a typed port before it is saved. The value is trimmed and parsed, and blank or
 * non-numeric text becomes null. A valid port updates the preference summary and is accepted.
 * Anything else shows a long toast and is refused.
 */
package app.ui

import android.widget.Toast
import androidx.preference.Preference
import rils.apps.touchportal.R

class PortPreferenceListener(private val settingsFragment: SettingsFragment) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val stringValue = (newValue as String).trim()
        val port: Int?
        if (stringValue.isEmpty()) {
            port = null
        } else {
            port = try {
                Integer.parseInt(stringValue)
            } catch (e: NumberFormatException) {
                null
            }
        }
        // Only 1024 to 65535 inclusive passes. " 8080 " is accepted, while "80", "70000", "abc"
        // and "" are not. Returning false tells the preference framework to keep the old value.
        if (port != null && port <= 65535 && port >= 1024) {
            preference.summary = settingsFragment.getString(
                R.string.Settings_current_port_prefix,
                port.toString()
            )
            return true
        } else {
            Toast.makeText(
                settingsFragment.activity,
                settingsFragment.getString(R.string.Connection_error_wrong_port_number_body),
                Toast.LENGTH_LONG
            ).show()
            return false
        }
    }
}
