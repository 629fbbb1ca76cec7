/*
 * Click listener with two behaviours picked by type. Type 0 drives the forward button of
 * GetStartedInstallationFragment through its steps. Any other type navigates from SecondFragment
 * to FirstFragment. host must be of the class its branch casts to.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import rils.apps.touchportal.R;
import rils.apps.touchportal.SecondFragment;

public final class NavigationClickListener implements View.OnClickListener {
	
	public final Fragment host;
	public final int type;
	
	public NavigationClickListener(final int type, final Fragment host) {
		this.type = type;
		this.host = host;
	}
	
	@Override
	public void onClick(final View view) {
		switch(this.type) {
			case 0: {
				GetStartedInstallationFragment.Callbacks callbacks;
				
				final GetStartedInstallationFragment fragment = (GetStartedInstallationFragment) this.host;
				if(fragment.currentStep == 1) {
					// Moving past this step requires a WiFi connection
					final FragmentActivity activity = fragment.getActivity();
					// A null activity skips the WiFi check, and the step advances.
					if(activity != null && !ToolUtil.isWifiConnected(activity)) {
						ToolUtil.showMessageDialog(activity, activity.getResources().getString(R.string.main_no_wifi_is_on_title), activity.getResources().getString(R.string.main_no_wifi_is_on_body));
						// Breaking here leaves currentStep unchanged, so the user stays on the
						// WiFi step.
						break;
					}
				}
				
				// Steps before the last advance. The last step leaves currentStep unchanged and
				// calls the host's callbacks, if set.
				if(fragment.currentStep < fragment.steps.size() - 1) {
					// Example with three steps: from 0 or 1 it advances to 1 or 2; at 2 the
					// callbacks run instead.
					fragment.currentStep++;
					fragment.showStep();
				} else if((callbacks = fragment.callbacks) != null) {
					callbacks.onNextClicked();
				}
				break;
			}
			
			default: {
				NavHostFragment.findNavController((SecondFragment) this.host).navigate(R.id.action_SecondFragment_to_FirstFragment);
				break;
			}
		}
	}
}
