/*
 * Shows the new device id as the summary and queues it as a "deviceIdUpdate" JSON message on the
 * messageQueue of ConnectionManager.connection. With no connection the message is dropped, but the
 * change is still accepted.
 */
package app.ui

import androidx.preference.Preference
import app.connection.ConnectionManager
import org.json.JSONObject

internal class DeviceIdChangeListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val deviceId = newValue as String
        preference.summary = deviceId
        val json = JSONObject()
        json.put("type", "deviceIdUpdate")
        json.put("value", deviceId)
        val payload = json.toString()
        val activeConnection = ConnectionManager.connection
        activeConnection?.messageQueue?.add(payload)
        return true
    }
}
