package app.preference

import androidx.preference.Preference
import app.ui.SettingsFragment

class PreferenceHelper : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, serializable: Any?): Boolean {
        val i = SettingsFragment.DEFAULT_TYPE
        // A null or non-String value throws here, before true is returned.
        preference.summary = serializable as String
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
