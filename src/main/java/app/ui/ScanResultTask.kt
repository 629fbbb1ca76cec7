/*
 * Applies a finished result to a fragment, with the branch chosen by operation. With operation 0,
 * resultData is the list of servers found by a scan. ScanningFragment is updated for one, several
 * or no servers. With one server it is selected and the listener is told. With several, a choice
 * dialog is built with ServerPickListener. With none, the next button switches to the manual
 * label. Any other operation treats resultData as a String. It drops the current connection and
 * asks ConnectionManager to set up a new one from that string for the SettingsFragment's activity.
 */
package app.ui

import android.app.AlertDialog
import android.view.View
import androidx.fragment.app.Fragment
import app.connection.ConnectionManager
import java.io.Serializable
import rils.apps.touchportal.R

class ScanResultTask(
    private val resultHandler: Fragment,
    private val resultData: Serializable,
    private val operation: Int
) : Runnable {
    override fun run() {
            when (operation) {
                0 -> {
                    val scanningFragment = resultHandler as ScanningFragment
                    // The cast is unchecked, so the element type is not verified until items are
                    // read.
                    val servers = resultData as ArrayList<String>

                        scanningFragment.nextButton?.isEnabled=true
                        scanningFragment.progressBar?.visibility = View.GONE
                        //If result of scan is one server then makes ip as server ip
                        if (servers.size == 1) {

                            scanningFragment.nextButton?.text =  scanningFragment.finishLabel
                            scanningFragment.statusText = servers[0]

                            scanningFragment.resultTextView?.text = scanningFragment.getString(R.string.GetStarted_scan_end_message_server_found)
                            scanningFragment.listener?.onIpSelected(scanningFragment.statusText)
                        } else if (servers.size > 1) { //if scan result is more then one server then take user for selection of server
                            val activity = scanningFragment.activity
                            if (activity != null) {
                                val builder = AlertDialog.Builder(
                                    activity)
                                builder.setTitle(scanningFragment.getString(R.string.Connection_server_choice_title))
                                val items: Array<CharSequence> = servers.toTypedArray()
                                // ServerPickListener gets the same list that fills the items, so a
                                // picked row maps back to its address.
                                builder.setItems(items, ServerPickListener(servers,scanningFragment))
                                val alert = builder.create()
                                // The dialog is not shown here; a DialogOrConnectRunnable in mode
                                // 0 is posted to the UI thread with it.
                                activity.runOnUiThread(DialogOrConnectRunnable(0, alert))

                                      }

                      }
                else { //No server found in scan
                    // The result text changes only while the fragment is attached to an activity;
                    // the label change below happens regardless.
                    val activity = scanningFragment.activity
                    if (activity != null) {
                        scanningFragment.resultTextView?.text = scanningFragment.getString(R.string.GetStarted_scan_end_message_none_found)
                    }
                    scanningFragment.nextButton?.text = scanningFragment.manualLabel
                }
                // The result text becomes visible in all three cases: one server, several servers
                // or none.
                scanningFragment.resultTextView?.visibility = View.VISIBLE
        }
        else ->{
            //Fragment of Setting
        val context: SettingsFragment = resultHandler as SettingsFragment
        // For any operation other than 0, resultHandler must be a SettingsFragment and resultData
        // a String, or the casts throw.
        val data = resultData as String

        // requireActivity throws if the fragment is not attached.
        val container = context.requireActivity()

            // Disconnects the active connection before creating a new profile
            ConnectionManager.connection?.disconnect()
            // The old connection is disconnected and the shared reference cleared before a new one
            // is built from data.
            ConnectionManager.connection = null
            ConnectionManager.setupBidirectionalConnection(container, data)

        }
    }

  }
}
