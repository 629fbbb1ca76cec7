package app.preference

import android.database.Cursor
import androidx.preference.Preference
import app.events.EventStore
import app.ui.SettingsFragment
import java.io.Serializable

class PreferenceHelper : EventStore.DbFunction, Preference.d_2 {
    override fun apply(obj: Any): Any {
        // True when the cursor holds at least one row; any other object type throws
        // ClassCastException.
        return java.lang.Boolean.valueOf((obj as Cursor).count > 0)
    }

    override fun c(preference: Preference, serializable: Serializable?): Boolean {
        val i = SettingsFragment.DEFAULT_TYPE
        // A null or non-String value throws here, before true is returned.
        preference.z(serializable as String)
        return true
    }

    companion object {
        @JvmStatic
        fun addSuppressed(th: Throwable, th2: Throwable) {
            try {
                // Failures are swallowed, so th2 may silently not be attached.
                Throwable::class.java.getDeclaredMethod(
                    "addSuppressed",
                    Throwable::class.java
                ).invoke(th, th2)
            } catch (unused: Exception) {
            }
        }
    }
}
