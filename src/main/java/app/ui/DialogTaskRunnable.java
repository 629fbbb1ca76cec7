package app.ui;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import app.connection.ConnectionManager;
import rils.apps.touchportal.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class for two tasks chosen by mode: the missing IP address dialog, or a connection reset.
 */
public final class DialogTaskRunnable implements Runnable {
    public final FragmentActivity fragment;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final FragmentActivity fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "$it");
                final String title = fragment.getString(R.string.Connection_error_no_ip_address_title);
                final String body = fragment.getString(R.string.Connection_error_no_ip_address_body);
                // The dialog is shown only while the activity is not finishing.
                if (!fragment.isFinishing()) {
                    new AlertDialog.Builder(fragment).setMessage(body).setTitle(title).setPositiveButton(fragment.getString(R.string.ok), new CancelDialogListener()).create().show();
                }
                return;
            }
            default: {
                final FragmentActivity fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "$it");
                // The order is disconnect, then clear page info, then set up the default
                // connection again.
                ConnectionManager.disconnect();
                ConnectionManager.clearAllPageInfo(fragment2);
                ConnectionManager.setupDefaultConnection(fragment2);
            }
        }
    }

    /**
     * @param mode 0 shows the missing IP address dialog, any other value resets the connection
     */
    public DialogTaskRunnable(final int mode, final FragmentActivity fragment) {
        super();
        this.mode = mode;
        this.fragment = fragment;
    }
}
