/*
 * Gates the connection mode preference on BillingManager.upgradeMultipleDevicesOwned; without it,
 * a MultipleDeviceDialogRunnable is posted to the UI thread and the change is rejected. A changed
 * mode is saved under "Settings_connection_prim_sec", which defaults to "Primary". An
 * ActionRunnable(2, fragment) then starts on a new thread, and the summary shows the mode.
 */
package app.ui

import android.content.SharedPreferences
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.billing.BillingManager

class ConnectionModeChangeListener(private val prefs: SharedPreferences, private val listPreference: ListPreference, private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (!BillingManager.upgradeMultipleDevicesOwned) {
            val activity = fragment.activity
            if (activity != null) {
                activity.runOnUiThread(MultipleDeviceDialogRunnable(activity, fragment))
            }
            return false
        }
        val newMode = newValue as String
        val oldMode = prefs.getString("Settings_connection_prim_sec", "Primary")
        // Reselecting the stored mode returns true without saving or starting a thread.
        if (newMode != oldMode) {
            // Stored before the reconnect, which reads the mode back from the preferences.
            prefs.edit().putString("Settings_connection_prim_sec", newMode).apply()
            Thread(ActionRunnable(2, fragment)).start()
            listPreference.summary = newMode
        }
        return true
    }
}
