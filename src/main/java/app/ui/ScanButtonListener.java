/*
 * Handles the scanning screen's main button by comparing its current label with the owner's
 * labels. The manual label reports onScanComplete, and the finish label reports onIpSelected with
 * the owner's statusText.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Objects;

public final class ScanButtonListener implements View.OnClickListener {
    public final ScanningFragment owner;

    @Override
    public final void onClick(final View view) {
        final ScanningFragment owner = this.owner;
        if (owner.listener != null) {
            final TextView nextButton = owner.nextButton;
            CharSequence text = null;
            // A null nextButton gives null text, which matches neither label unless that label is
            // itself null.
            if (Objects.equals((nextButton != null) ? nextButton.getText() : null, owner.manualLabel)) {
                final ScanningFragment.OnFragmentInteractionListener listener = owner.listener;
                if (listener == null) {
                    return;
                }
                listener.onScanComplete();
            }
            else {
                if (nextButton != null) {
                    text = nextButton.getText();
                }
                // Any label other than these two makes the click do nothing.
                if (Objects.equals(text, owner.finishLabel)) {
                    final ScanningFragment.OnFragmentInteractionListener listener = owner.listener;
                    if (listener == null) {
                        return;
                    }
                    listener.onIpSelected(owner.statusText);
                }
            }
        }
    }

    public ScanButtonListener(final ScanningFragment owner) {
        super();
        this.owner = owner;
    }
}
