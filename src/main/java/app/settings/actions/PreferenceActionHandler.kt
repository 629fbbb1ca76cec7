/*
 * Serves two preference callbacks from one class whose single target field is cast differently per
 * callback. A click refreshes purchases through BillingManager with a RestoreResultCallback. A
 * list change copies the chosen value into the summary and InAppBillingUtils.screenSaverBehavior.
 */
package app.settings.actions

import androidx.preference.ListPreference
import androidx.preference.Preference
import app.billing.BillingManager
import app.billing.InAppBillingUtils
import app.ui.RestoreResultCallback
import app.ui.SettingsFragment

/**
 * The target type depends on the entry point: SettingsFragment for clicks, ListPreference for changes.
 */
internal class PreferenceActionHandler(private val target: Any) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = target as SettingsFragment
        val activity = fragment.activity
        // With no attached activity the click is still reported as handled, but no refresh starts.
        if (activity != null) {
            BillingManager.refreshPurchases(activity, RestoreResultCallback(activity, fragment))
        }
        return true
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val listPreference = target as ListPreference
        val behavior = newValue as String
        listPreference.summary = behavior
        InAppBillingUtils.screenSaverBehavior = behavior
        return true
    }
}
