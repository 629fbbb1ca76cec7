package app.ui

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.preference.Preference
import rils.apps.touchportal.nortalio.NortaLioActivity

class ListPreferenceListener(private val fragment: Any) :
    PopupMenu.OnMenuItemClickListener,
     Preference.OnPreferenceChangeListener {
    /**
     * Mirrors the new choice onto rotationPref. The cast throws if fragment is not a
     * SettingsFragment.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        (fragment as SettingsFragment).rotationPref!!.value = newValue as String
        return true
    }

    /**
     * The profiles popup's "Manage profiles" item (id 12345678) opens NortaLioActivity; fragment is
     * then the activity that shows the popup. The profile items have their own listeners.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != 12345678) return false
        val activity = fragment as Activity
        activity.startActivity(Intent(activity, NortaLioActivity::class.java))
        return true
    }
}
