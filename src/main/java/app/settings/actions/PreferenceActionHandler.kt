package app.settings.actions

import android.database.Cursor
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.billing.BillingManager
import app.billing.InAppBillingUtils
import app.events.EventStore
import app.metrics.DroppedEvent
import app.sync.SyncGuard
import app.ui.RestoreResultCallback
import app.ui.SettingsFragment
import java.io.Serializable

/**
 * The target type depends on the entry point: SettingsFragment for clicks, EventStore for apply,
 * WorkerDependencies for call, ListPreference for changes.
 */
internal class PreferenceActionHandler(private val target: Any) : SyncGuard.Section, Preference.OnPreferenceChangeListener, EventStore.DbFunction, Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val SettingsFragment = target as SettingsFragment
        val activity = SettingsFragment.activity
        // Restoring purchases needs an activity; the click is reported handled either way.
        if (activity != null) {
            BillingManager.refreshPurchases(activity, RestoreResultCallback(activity, SettingsFragment))
        }
        return true
    }

    override fun apply(input: Any): Any? {
        val WorkerDependencies = target as EventStore
        val cursor = input as Cursor
        // Each row gives an id in column 0 and a string in column 1; every row is recorded as
        // dropped after max retries.
        while (cursor.moveToNext()) {
            val i = cursor.getInt(0)
            val string = cursor.getString(1)
            val reason = DroppedEvent.Reason.MAX_RETRIES_REACHED
            WorkerDependencies.recordFailure(i, reason, string)
        }
        return null
    }

    override fun call(): Any? {
        val dependencies = target as WorkerDependencies
        // Reschedules every stored transport context.
        for (transportContext in dependencies.store.loadAll()) {
            dependencies.scheduler.schedule(transportContext, 1)
        }
        return null
    }
    override fun onPreferenceChange(preference: Preference, newValue: Serializable?): Boolean {
        val ListPreference = target as ListPreference
        val s = newValue as String
        ListPreference.summary = s
        InAppBillingUtils.whenPressedLabel = s
        return true
    }
}
