/*
 * Forwards a click to the owning ScanningFragment's listener as onRetry, reading the listener at
 * click time and ignoring the click while it is null.
 */
package app.ui;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final ScanningFragment owner;

    @Override
    public final void onClick(final View view) {
        final ScanningFragment.OnFragmentInteractionListener listener = this.owner.listener;
        if (listener == null) {
            return;
        }
        listener.onRetry();
    }

    public RetryClickListener(final ScanningFragment owner) {
        super();
        this.owner = owner;
    }
}
