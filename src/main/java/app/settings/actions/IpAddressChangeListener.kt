package app.settings.actions

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.connection.ConnectionManager
import app.events.StatsStore
import app.net.connection.ConnectionHelper
import app.sync.SyncGuard
import app.ui.DialogTaskRunnable
import app.ui.SettingsFragment
import java.io.Serializable
import rils.apps.touchportal.R

/**
 * call() needs a StatsStore target; onPreferenceChange needs a SettingsFragment.
 */
class IpAddressChangeListener(private val target: Any) : SyncGuard.Section, Preference.OnPreferenceChangeListener {
    override fun call(): Any? = (target as StatsStore).load()
    override fun onPreferenceChange(preference: Preference, newValue: Serializable?): Boolean {
        val SettingsFragment = target as SettingsFragment
        // Trimmed before comparing, so surrounding whitespace alone does not count as a change.
        val ipAddress = (newValue as String).trim()
        val context = SettingsFragment.activity
        // Stored only when it differs; the summary, history and dialog task below run on every
        // accepted change.
        if (ipAddress != ConnectionManager.ipAddress) {
            ConnectionManager.ipAddress = ipAddress
            // With no attached activity the in-memory address still changes but nothing is
            // persisted.
            if (context != null) {
                val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
                sharedPreference.edit().putString("Settings_Connection_IpAddress", ipAddress).putString("Settings_Connection_IpAddress", ipAddress).apply()
            }
        }
        preference.summary = SettingsFragment.getString(R.string.Settings_current_ip_prefix, ipAddress)
        ConnectionHelper.recordIpHistory(SettingsFragment.activity, ipAddress)
        val activity = SettingsFragment.activity
        if (activity != null) {
            // Runs off the main thread, and only while the fragment has an activity.
            Thread(DialogTaskRunnable(1, activity)).start()
        }
        return true
    }
}
