package app.ui;

import android.view.View;

import util.Checks;

/**
 * Passes a retry click on to the fragment's listener, and does nothing when no listener is set.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final ScanningFragment owner;

    @Override
    public final void onClick(final View view) {
        final ScanningFragment owner = this.owner;
        Checks.checkNotNullParameter(owner, "this$0");
        final ScanningFragment.OnFragmentInteractionListener listener = owner.listener;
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
