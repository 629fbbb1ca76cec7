/*
 * Logs an error under the System tag when the dialog is cancelled; onCancel does not use the
 * stored activity.
 */
package app.ui;

import android.content.DialogInterface;

import app.background.Logger;
import rils.apps.touchportal.MainActivity;

public final class NetworkCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        Logger.logError("System", "Network Providers cannot be installed.");
    }

    public NetworkCancelListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }
}
