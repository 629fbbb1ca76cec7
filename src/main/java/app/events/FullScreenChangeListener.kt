/*
 * Reacts to the full-screen preference. When the switch turns on, it calls ButtonImageStore.enable
 * with the fragment's activity.
 */
package app.events

import android.app.Activity
import androidx.preference.Preference
import app.ui.SettingsFragment
import app.ui.button.ButtonImageStore

/**
 * Listener of the beta full screen switch; target must be a SettingsFragment.
 */
class FullScreenChangeListener(private val target: Any?) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // The cast throws for a null target or any type other than SettingsFragment.
        val fragment : SettingsFragment = target as SettingsFragment
        // Only switching the setting on calls enable. Switching it off does nothing here.
        if (newValue as Boolean) {
            // activity is null while the fragment is detached, and then nothing is enabled.
            val context: Activity? = fragment.activity
            if (context != null) {
                ButtonImageStore.enable(context)
            }
        }
        // Returning true lets the preference store the new value.
        return true
    }
}
