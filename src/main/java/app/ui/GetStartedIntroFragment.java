/*
 * Intro step of a setup flow. The fragment inflates its layout, wires the next and cancel buttons
 * to IntroNextClickListener and IntroCancelClickListener, and keeps the host context as a
 * GetStartedIntroListener for those listeners to call. listener is set on attach and cleared on
 * detach, so it is null outside that window.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import rils.apps.touchportal.R;

public final class GetStartedIntroFragment extends Fragment {
	
	public GetStartedIntroListener listener;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement GetStartedIntroListener; attaching to any other context throws
		// at once instead of failing later on a click.
		if(context instanceof GetStartedIntroListener) {
			listener = (GetStartedIntroListener) context;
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
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_get_started_intro, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((Button)view.findViewById(R.id.Btn_GetStared_Intro_next)).setOnClickListener(new IntroNextClickListener(this));
		((Button)view.findViewById(R.id.Btn_GetStared_Intro_cancel)).setOnClickListener(new IntroCancelClickListener(this));
		
	}
	/**
	 * Callbacks the host supplies for the next and cancel buttons.
	 */
	public interface GetStartedIntroListener {
		void onNext();
		void onCancel();
	}
}
