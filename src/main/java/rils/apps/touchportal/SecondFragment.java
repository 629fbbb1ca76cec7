package rils.apps.touchportal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.ui.NavigationClickListener;

/**
 * Shows the fragment_second layout. Its single button hands navigation to a
 * NavigationClickListener built with 1 and this fragment.
 */
public final class SecondFragment extends Fragment {

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    // onViewCreated runs after onCreateView returns, so button_second from the inflated layout can
    // be looked up here.
    final Button button = view.findViewById(R.id.button_second);
    button.setOnClickListener(new NavigationClickListener(1, this));
  }

  /**
   * Called to have the fragment instantiate its user interface view.
   * This is optional, and non-graphical fragments can return null (which
   * is the default implementation).  This will be called between
   * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.

   * <p>If you return a View from here, you will later be called in
   * {@link #onDestroyView} when the view is being released.
   *
   * @param inflater The LayoutInflater object that can be used to inflate
   *                 any views in the fragment,
   * @param container If non-null, this is the parent view that the fragment's
   *                  UI should be attached to.  The fragment should not add the view itself,
   *                  but this can be used to generate the LayoutParams of the view.
   * @param savedInstanceState If non-null, this fragment is being re-constructed
   *                           from a previous saved state as given here.

   * @return Return the View for the fragment's UI, or null.
   */
  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view to container
    // itself. Attaching it here as well would add it twice.
    return inflater.inflate(R.layout.fragment_second, container, false);
  }
}
