/*
 * Address-entry step of the setup flow. The fragment wires finish to IpFinishClickListener and
 * cancel to SwitchClickListener type 0, which calls onBack. It prefills the address field from the
 * device's WiFi address. Those click listeners read its listener and ipField fields; listener is
 * set on attach and cleared on detach.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import rils.apps.touchportal.R;

public final class GetStartedIpFragment extends Fragment {
	public GetStartedIpListener listener;
	public EditText ipField;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a context that does not implement GetStartedIpListener throws immediately.
		if(context instanceof GetStartedIpListener) {
			listener = (GetStartedIpListener) context;
		} else {
			throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_get_started_ipport, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((Button)view.findViewById(R.id.Btn_GetStared_Ip_finish)).setOnClickListener(new IpFinishClickListener(this));
		((Button)view.findViewById(R.id.Btn_GetStared_Ip_cancel)).setOnClickListener(new SwitchClickListener(0, this));
		ipField = (EditText) view.findViewById(R.id.GetStarted_Ip_address);
		final String ipAddress = ToolUtil.getWifiIpAddress(this.getActivity());
		if(ipAddress != null) {
			// Prefill the field with the network part of the device's address
			final String prefix = ipAddress.substring(0, ipAddress.lastIndexOf("."));
			if(ipField != null) {
				ipField.setText(prefix.concat("."));
			}
		}
	}

	/**
	 * Host callbacks: onBack for the cancel button, and onIpSelected with an address that
	 * IpFinishClickListener has already checked.
	 */
	public interface GetStartedIpListener {
		void onBack();
		void onIpSelected(String ipAddress);
	}
}
