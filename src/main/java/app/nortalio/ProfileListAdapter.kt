/*
 * Builds one list row for each ConnectionProfile, showing the profile's name and a detail line
 * chosen by its connection type.
 */
package app.nortalio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import rils.apps.touchportal.R

class ProfileListAdapter(context: Context, private val profiles: ArrayList<ConnectionProfile>) : ArrayAdapter<ConnectionProfile>(context, R.layout.list_item_profile, profiles) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // convertView is not reused, so every call inflates a fresh row.
        val rowView = inflater.inflate(R.layout.list_item_profile, parent, false)
        val profile = profiles[position]
        rowView.findViewById<TextView>(R.id.textViewName)!!.text = profile.name
        // "WiFi" shows the address and port, such as an address followed by " (8080)" for port
        // 8080; "USB" shows "USB (8080)"; any other type leaves the detail line blank.
        rowView.findViewById<TextView>(R.id.textViewDetails)!!.text =
            when (profile.connectionType) {
                "WiFi" -> "${profile.ip} (${profile.port})"
                "USB" -> "USB (${profile.port})"
                else -> ""
            }

        return rowView
    }
}
