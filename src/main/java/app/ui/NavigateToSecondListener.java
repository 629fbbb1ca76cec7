/*
 * Click listener that moves from the first fragment to the second through the fragment's nav
 * controller, using the navigation action id.
 */
package app.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import rils.apps.touchportal.FirstFragment;
import rils.apps.touchportal.R;

public final class NavigateToSecondListener implements View.OnClickListener {
	public final FirstFragment fragment;

	public NavigateToSecondListener(FirstFragment firstFragment) {
		this.fragment = firstFragment;
	}

	public final void onClick(View view) {
		// findNavController throws if the fragment isn't hosted by a NavHostFragment.
		NavHostFragment.findNavController(this.fragment).navigate(R.id.action_FirstFragment_to_SecondFragment);
	}
}
