/*
 * Switches Logger on or off from a boolean preference when the user changes it, before the new
 * value is stored.
 */
package app.data.mapping

import androidx.preference.Preference
import app.background.Logger

internal class LoggingChangeListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Throws ClassCastException unless the new value is a Boolean; the change is always
        // accepted.
        Logger.setEnabled((newValue as Boolean))
        return true
    }
}
