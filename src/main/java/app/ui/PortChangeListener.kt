package app.ui

import android.widget.Toast
import androidx.preference.Preference
import rils.apps.touchportal.R

class PortChangeListener(private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val port = (newValue as String).trim()
        var portNumberOrNull: Int? = null
        if (port.isNotEmpty()) {
            portNumberOrNull = port.toIntOrNull()
        }

        // Accepts only 1024 through 65535. Blank or non-numeric text, or any other number, shows
        // an error and keeps the old value.
        if (portNumberOrNull != null && portNumberOrNull <= 65535 && portNumberOrNull >= 1024) {
            preference.summary = fragment.getString(R.string.Settings_current_port_prefix, portNumberOrNull.toString())
            val activity = fragment.activity
            if (activity != null) {
                // Applying the port runs on a background thread and is skipped when the fragment
                // has no activity. The port is stored first, as the new connection reads it back.
                preference.sharedPreferences?.edit()?.putString(preference.key, port)?.apply()
                Thread(ApplyConnectionRunnable(portNumberOrNull, activity)).start()
            }
            return true
        }
        Toast.makeText(fragment.activity, fragment.getString(R.string.Connection_error_wrong_port_number_body), Toast.LENGTH_LONG).show()
        return false
    }
}
