/*
 * Runs the scanning step of the getting-started flow. The host activity must implement
 * OnFragmentInteractionListener, and onAttach enforces this. onCreateView checks that the layout
 * has the needed views and wraps the root in a TextViewHolder. onViewCreated resets the button,
 * progress and result views, reads the saved port and looks up the device's Wi-Fi address. With an
 * address it starts a PortScanner that reports to ScanResultListener(this). Without one it shows
 * the none-found message at once and turns the next button into the manual option.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.discovery.PortScanner
import app.ui.holders.TextViewHolder
import app.background.Logger
import rils.apps.touchportal.R

class ScanningFragment : Fragment() {

    interface OnFragmentInteractionListener {
        fun onRetry()
        fun onIpSelected(ip: String?)
        fun onScanComplete()
    }

    @JvmField val finishLabel = "Finish"
    @JvmField val manualLabel = "Manual"

    /**
     * These are public fields, so code outside the class can read and set them, such as the click
     * and scan listeners built with this fragment. listener is set only between onAttach and
     * onDetach, and binding only while the view exists.
     */
    @JvmField var listener: OnFragmentInteractionListener? = null
    @JvmField var statusText = ""
    @JvmField var binding: TextViewHolder? = null
    @JvmField var nextButton: Button? = null
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var resultTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each required ID is looked up first, so a layout missing one fails with its resource
        // name rather than a later null dereference. The root is then cast to LinearLayout, so it
        // must be one.
        val view = inflater.inflate(R.layout.fragment_get_started_scanning, container, false)
        intArrayOf(
            R.id.Btn_GetStared_Scanning_next,
            R.id.Btn_GetStared_Scanning_previous,
            R.id.GetStarted_Loading,
            R.id.GetStarted_scan_result_textview,
            R.id.GetStarted_Scanning_divider,
            R.id.GetStarted_Scanning_title_body_textview,
            R.id.GetStarted_Scanning_title_textview
        ).forEach {
            if (view.findViewById<View>(it) == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        view.resources.getResourceName(it)
                    )
                )
            }
        }
        val dividerView = view.findViewById<TextView>(R.id.GetStarted_Scanning_divider)!!
        val layout = view as LinearLayout
        binding = TextViewHolder(layout, dividerView)
        return layout
    }

    /**
     * The next button stays disabled and the progress bar visible until a result arrives.
     * statusText is cleared so a recreated view starts fresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        nextButton = view.findViewById(R.id.Btn_GetStared_Scanning_next)
        nextButton?.setOnClickListener(
            ScanButtonListener(this)
        )
        nextButton?.isEnabled = false
        view.findViewById<Button>(R.id.Btn_GetStared_Scanning_previous)
            ?.setOnClickListener(RetryClickListener(this))
        progressBar = view.findViewById<ProgressBar>(R.id.GetStarted_Loading)
        progressBar?.visibility = View.VISIBLE
        resultTextView =
            view.findViewById<TextView>(R.id.GetStarted_scan_result_textview)
        resultTextView?.visibility = View.GONE
        statusText = ""
        val ip: String? = ToolUtil.getWifiIpAddress(activity)
        val context: Context? = activity
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The port is stored as text and read with a default of "12135", so " 8080 " gives 8080. A
        // null string also gives 12135. Non-numeric text posts ContextActionRunnable(context, 0)
        // to the UI thread and falls back to 12135.
        val port: Int = try {
            val portStr = preferences.getString("Settings_Connection_Port_2", "12135")
            if (portStr != null) portStr.trim().toInt() else 12135
        } catch (ignored: NumberFormatException) {
            (context as Activity).runOnUiThread(ContextActionRunnable(context, 0))
            12135 // default
        }
        // With no address the scan is skipped. The none-found message is shown, the progress bar
        // hidden, and the next button enabled with the manual label, after DialogTaskRunnable(0,
        // activity) is posted.
        if (ip == null || ip.isEmpty()) {
            Logger.logError("Connection", "Could not retrieve IP address from ToolUtil.getWifiIpAddress")
            activity?.let { it.runOnUiThread(DialogTaskRunnable(0, it)) }
            resultTextView?.text =
                getString(R.string.GetStarted_scan_end_message_none_found)
            resultTextView?.visibility = View.VISIBLE
            nextButton?.isEnabled = true
            progressBar?.visibility = View.GONE
            nextButton?.text = manualLabel
        } else {
            val portScannerListener = ScanResultListener(this)
            // The scanner only starts while an activity is attached, since it needs it as a
            // context.
            activity?.let {
                PortScanner(it, ip, port, portScannerListener).start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the holder stops the fragment from keeping the destroyed layout and divider
        // alive.
        binding = null
    }

    /**
     * Attaching to a host that does not implement the interface throws at once, so listener is
     * never null after attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}
