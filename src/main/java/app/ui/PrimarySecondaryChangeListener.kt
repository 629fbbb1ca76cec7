/*
 * Mirrors a list choice into the UI and InAppBillingUtils. The summary goes to the ListPreference
 * given at construction, not to the callback's preference argument, and newValue must be a String.
 */
package app.ui

import androidx.preference.ListPreference
import androidx.preference.Preference
import app.billing.InAppBillingUtils

internal class PrimarySecondaryChangeListener(private val listPreference: ListPreference) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val label = newValue as String
        // The chosen label becomes both the summary and InAppBillingUtils.screenSaverType; always
        // accepted.
        listPreference.summary = label
        InAppBillingUtils.screenSaverType = label
        return true
    }
}
