package app.events

import android.app.Activity
import android.database.Cursor
import androidx.preference.Preference
import app.reporting.DropReport
import app.ui.SettingsFragment
import app.ui.button.ButtonImageStore

/**
 * messageBuilder must be an EventStore when this is used as a DbFunction, and a SettingsFragment
 * when it is used as a preference listener.
 */
class MessageMigrator(private val messageBuilder: Any?) : EventStore.DbFunction, Preference.OnPreferenceChangeListener {
    override fun apply(cursor: Any?): Any? {
        val store = messageBuilder as EventStore
        val returnable = cursor as Cursor
        // Each row gives a sent time in column 0 and an id in column 1. An empty cursor records
        // nothing.
        while (returnable.moveToNext()) {
            val eventSentTime = returnable.getInt(0)
            val id = returnable.getString(1)
            store.recordDropped(eventSentTime, DropReport.Reason.MESSAGE_TOO_OLD, id)
        }

        return null
    }

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        val fragment : SettingsFragment = messageBuilder as SettingsFragment
        // Only switching the setting on calls enable. Switching it off does nothing here.
        if (newValue as Boolean) {
            val context: Activity? = fragment.activity
            if (context != null) {
                ButtonImageStore.enable(context)
            }
        }
        // Returning true lets the preference store the new value.
        return true
    }
}
