/*
 * Handles a choice in a server list dialog: the chosen entry becomes the owner's statusText, the
 * next button switches to the finish label, the result view shows the server-found message, and
 * the listener, when set, gets onIpSelected.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;

import rils.apps.touchportal.R;
import kotlin.jvm.internal.Intrinsics;

public final class ServerPickListener implements DialogInterface.OnClickListener {
    public final ArrayList servers;
    public final ScanningFragment owner;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final ScanningFragment owner = this.owner;
        // The dialog position n indexes servers directly, so the list must follow the dialog's
        // item order.
        final String server = (String) this.servers.get(n);
        final TextView nextButton = owner.nextButton;
        Intrinsics.checkNotNull(nextButton);
        // With the finish label shown, a later ScanButtonListener click reports the same
        // statusText again.
        nextButton.setText(owner.finishLabel);
        owner.statusText = server;
        final TextView resultTextView = owner.resultTextView;
        Intrinsics.checkNotNull(resultTextView);
        resultTextView.setText(owner.getString(R.string.GetStarted_scan_end_message_server_found));
        final ScanningFragment.OnFragmentInteractionListener listener = owner.listener;
        if (listener != null) {
            listener.onIpSelected(owner.statusText);
        }
    }

    public ServerPickListener(final ArrayList servers, final ScanningFragment owner) {
        super();
        this.servers = servers;
        this.owner = owner;
    }
}
