/*
 * Pairs a listener that shows each new preference value as the preference's summary with a helper
 * that attaches a suppressed exception through reflection.
 */
package app.preference

import androidx.preference.Preference

class PreferenceHelper : Preference.OnPreferenceChangeListener {
    /**
     * newValue must be a String or the cast throws; returning true lets the new value be stored.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        preference.summary = newValue as String
        return true
    }

    companion object {
        @JvmStatic
        fun addSuppressed(exception: Throwable, suppressed: Throwable) {
            try {
                // Failures are swallowed, so suppressed may silently not be attached.
                Throwable::class.java.getDeclaredMethod(
                    "addSuppressed",
                    Throwable::class.java
                ).invoke(exception, suppressed)
            } catch (unused: Exception) {
            }
        }
    }
}
