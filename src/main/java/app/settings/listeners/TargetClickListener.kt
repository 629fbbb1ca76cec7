package app.settings.listeners

import androidx.preference.Preference
import app.settings.actions.ActionHolder
import app.sync.SyncGuard
import app.ui.SettingsFragment
import java.io.Serializable

/**
 * call() needs an ActionHolder target and onPreferenceChange a SettingsFragment; the wrong type
 * throws ClassCastException.
 */
class TargetClickListener(private val target: Any) : SyncGuard.Section, Preference.OnPreferenceChangeListener {
    override fun call(): Any? {
        (target as ActionHolder).dispatcher.dispatch()
        return null
    }
    override fun onPreferenceChange(preference: Preference, newValue: Serializable?): Boolean {
        (target as SettingsFragment).updatePressSoundSummary(newValue as String)
        return true
    }
}
