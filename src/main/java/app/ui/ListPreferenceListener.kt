package app.ui

import androidx.preference.Preference

class ListPreferenceListener(private val fragment: Any) :
    androidx.appcompat.widget.d2_2.a_2,
     Preference.OnPreferenceChangeListener {
    /**
     * Mirrors the new choice onto rotationPref. The cast throws if fragment is not a
     * SettingsFragment.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        (fragment as SettingsFragment).rotationPref!!.value = newValue as String
        return true
    }
}
