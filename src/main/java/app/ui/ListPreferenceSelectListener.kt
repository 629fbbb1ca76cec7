/*
 * Copies each newly chosen value into the fragment's pressAnimationPref, then accepts the change
 * by returning true.
 */
package app.ui

import androidx.preference.Preference

class ListPreferenceSelectListener(private val fragment: SettingsFragment) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        fragment.pressAnimationPref!!.value = newValue as String
        return true
    }
}
