/*
 * Passes each new press-sound value, which must be a String, to the settings fragment's summary
 * update. It then returns true so the value is stored.
 */
package app.settings.listeners

import androidx.preference.Preference
import app.ui.SettingsFragment

/**
 * onPreferenceChange needs a SettingsFragment target; the wrong type throws ClassCastException.
 */
class PressSoundChangeListener(private val target: Any) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        (target as SettingsFragment).updatePressSoundSummary(newValue as String)
        return true
    }
}
