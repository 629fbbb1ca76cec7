/*
 * Checks a change of connection mode. Picking "USB" below API 21 shows an error dialog and is
 * refused. Picking it with ADB off shows a help dialog but still goes ahead. Any accepted value
 * that differs from the stored one starts ScanResultTask(fragment, value, 1) on a new thread
 * before the preference is updated.
 */
package app.ui

import android.app.AlertDialog
import android.os.Build
import android.provider.Settings
import androidx.preference.ListPreference
import androidx.preference.Preference
import rils.apps.touchportal.R

class UsbModeChangeListener(
    private val fragment: SettingsFragment,
    private val preference: ListPreference
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(
        changedPreference: Preference,
        newValue: Any?
    ): Boolean {
        val newValueStr = newValue as String
        val isUsb = newValueStr == "USB"

        if (isUsb) {
            if (Build.VERSION.SDK_INT < 21) {
                val activity = fragment.requireActivity()
                val resources = activity.resources

                val title: String = resources.getString(R.string.Settings_error_usb_not_available_title)
                val message: String = resources.getString(R.string.Settings_error_usb_not_available_body)

                if (!activity.isFinishing) {
                    val builder =
                        AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setTitle(title)
                            .setPositiveButton(activity.getString(R.string.ok), CancelDialogListener())
                    builder.create().show()
                }

                // Refusing keeps the previous mode stored, and no task starts.
                return false
            } else if (Settings.Secure.getInt(fragment.requireActivity().contentResolver, Settings.Global.ADB_ENABLED, 0) != 1) {
                val activity = fragment.requireActivity()
                val resources = activity.resources

                val title: String = resources.getString(R.string.main_no_usb_debugging_title)
                val body: String = resources.getString(R.string.main_no_usb_debugging_msg)
                val callback: Runnable = EmptyRunnable()

                ToolUtil.showDialogWithHelpLink(
                    context = activity,
                    title = title,
                    msg = body,
                    url = "https://help.example/faq.php?faqId=connect_through_usb",
                    callback = callback
                )
            }
        }

        // The comparison runs before the value is written, so choosing the current mode again
        // starts no task.
        if (newValueStr != preference.value.toString()) {
            Thread(ScanResultTask(fragment, newValueStr, 1)).start()
        }

        // The value is set here as well as accepted by returning true.
        preference.value = newValueStr
        return true
    }
}
