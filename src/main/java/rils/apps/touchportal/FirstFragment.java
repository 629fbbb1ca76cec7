/*
 * Inflates the first template page and wires its single button, so a click moves to
 * SecondFragment.
 */
package rils.apps.touchportal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.NavigateToSecondListener;

/**
 * The start page of the template's navigation pair with SecondFragment: one button that
 * NavigateToSecondListener takes to SecondFragment.
 */
public final class FirstFragment extends Fragment {

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_first, container, false);
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    // onViewCreated receives the view returned above, so the button lookup runs after inflation
    // has finished.
    view.findViewById(R.id.button_first).setOnClickListener(new NavigateToSecondListener(this));
  }
}
