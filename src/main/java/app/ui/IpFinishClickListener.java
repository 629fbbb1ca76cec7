/*
 * Finish-button listener for GetStartedIpFragment. It checks the entered text against the
 * platform's IP address pattern, then either shows a long toast or passes the address to the
 * fragment's listener.
 */
package app.ui;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import rils.apps.touchportal.R;

public final class IpFinishClickListener implements View.OnClickListener {
	
	public final GetStartedIpFragment ipFragment;
	
	public IpFinishClickListener(final GetStartedIpFragment ipFragment) {
		this.ipFragment = ipFragment;
	}
	
	@Override
	public void onClick(final View v) {
		final EditText ipField = this.ipFragment.ipField;
		// With no field, String.valueOf yields the text "null", which fails the pattern and so
		// shows the toast.
		final String address = String.valueOf(ipField != null ? ipField.getText() : null);
		if(!Patterns.IP_ADDRESS.matcher(address).matches()) {
			Toast.makeText(this.ipFragment.getContext(), R.string.GetStarted_invalid_ip, Toast.LENGTH_LONG).show();
		} else {
			final GetStartedIpFragment.GetStartedIpListener listener = this.ipFragment.listener;
			// A detached fragment has a null listener, so a valid address is then dropped.
			if(listener != null) {
				listener.onIpSelected(address);
			}
		}
	}
}
