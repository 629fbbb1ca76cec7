package app.ui;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import app.connection.ConnectionManager;
import rils.apps.touchportal.R;

/**
 * One class for two tasks chosen by mode: the missing IP address dialog, or a connection reset.
 */
public final class DialogTaskRunnable implements Runnable {
    public final FragmentActivity activity;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final String title = activity.getString(R.string.Connection_error_no_ip_address_title);
                final String body = activity.getString(R.string.Connection_error_no_ip_address_body);
                // The dialog is shown only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setMessage(body).setTitle(title).setPositiveButton(activity.getString(R.string.ok), new CancelDialogListener()).create().show();
                }
                return;
            }
            default: {
                // The order is disconnect, then clear page info, then set up the default
                // connection again.
                ConnectionManager.disconnect();
                ConnectionManager.clearAllPageInfo(activity);
                ConnectionManager.setupDefaultConnection(activity);
            }
        }
    }

    /**
     * @param mode 0 shows the missing IP address dialog, any other value resets the connection
     */
    public DialogTaskRunnable(final int mode, final FragmentActivity activity) {
        super();
        this.mode = mode;
        this.activity = activity;
    }
}
