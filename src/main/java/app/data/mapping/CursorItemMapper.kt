package app.data.mapping

import android.database.Cursor
import android.util.Base64
import androidx.preference.Preference
import app.background.Logger
import app.events.EventStore
import app.scheduling.PriorityMapping
import java.io.Serializable

internal class CursorItemMapper : EventStore.DbFunction, Preference.OnPreferenceChangeListener {
    /**
     * Reads columns 1 to 3 of each row into a TransportContext; column 0 is not read. A cursor
     * with no rows yields an empty list.
     */
    override fun apply(input: Any): Any? {
        val cursor = input as Cursor
        val list = ArrayList<TransportContext>()
        while (cursor.moveToNext()) {
            val builder = TransportContext.builder()
            builder.setBackendName(cursor.getString(1))
            builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
            val string = cursor.getString(3)
            // A null extras column maps to null extras; any other value is decoded as Base64.
            if (string != null) {
                builder.extras = Base64.decode(string, Base64.DEFAULT)
            } else {
                builder.extras = null
            }
            list.add(builder.build())
        }
        return list
    }

    override fun onPreferenceChange(preference: Preference, newValue: Serializable?): Boolean {
        // Throws ClassCastException unless the new value is a Boolean; the change is always
        // accepted.
        Logger.setEnabled((newValue as Boolean))
        return true
    }
}
