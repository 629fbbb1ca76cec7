/*
 * Reacts to an edited IP address. The trimmed value replaces ConnectionManager.ipAddress and the
 * stored default preference only when it differs. Then the summary is updated, the address is
 * passed to ConnectionHelper.recordIpHistory and a DialogTaskRunnable(1, activity) starts on a new
 * thread.
 */
package app.settings.actions

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.connection.ConnectionManager
import app.net.connection.ConnectionHelper
import app.ui.DialogTaskRunnable
import app.ui.SettingsFragment
import rils.apps.touchportal.R

/**
 * onPreferenceChange needs a SettingsFragment target.
 */
class IpAddressChangeListener(private val target: Any) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Throws ClassCastException if the constructor got anything other than a SettingsFragment.
        val fragment = target as SettingsFragment
        val ipAddress = (newValue as String).trim()
        val context = fragment.activity
        // An unchanged address skips only the store; the summary, history and thread below still
        // run.
        if (ipAddress != ConnectionManager.ipAddress) {
            ConnectionManager.ipAddress = ipAddress
            if (context != null) {
                val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
                sharedPreference.edit().putString("Settings_Connection_IpAddress", ipAddress).apply()
            }
        }
        preference.summary = fragment.getString(R.string.Settings_current_ip_prefix, ipAddress)
        ConnectionHelper.recordIpHistory(fragment.activity, ipAddress)
        val activity = fragment.activity
        if (activity != null) {
            Thread(DialogTaskRunnable(1, activity)).start()
        }
        return true
    }
}
