/*
 * Runs one context-bound action, chosen by kind, when it is posted or run. Each branch casts the
 * stored context to the type it needs, so a caller must pair each kind with a matching context or
 * the cast throws ClassCastException. Only the refresh branch hands its work to the UI thread
 * itself.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

import app.connection.ConnectionManager;

/**
 * Kind 0 shows the wrong-port dialog, kind 1 redraws the page (MainActivityRefreshRunnable 0) on a
 * MainActivity's UI thread, and any other kind reconnects.
 */
public final class ContextActionRunnable implements Runnable {
    public final int kind;
    public final Context context;

    public ContextActionRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) this.context;
                String title = activity.getResources().getString(R.string.Msg_cannot_connect_wrong_port_number_title);
                String msg = activity.getResources().getString(R.string.Msg_cannot_connect_wrong_port_number_body);

                // The dialog is skipped while the activity is finishing, because showing a window
                // for a finishing activity can throw.
                if (!(this.context instanceof Activity) || !((Activity)this.context).isFinishing()) {
                    AlertDialog singleButtonDialog = new AlertDialog.Builder(this.context).setMessage(msg).setTitle(title).setPositiveButton(
                        this.context.getString(R.string.ok), new CancelDialogListener()).create();
                    singleButtonDialog.show();
                }

                break;
            }
            case 1: {
                Context context = this.context;
                Activity activity = null;
                // A context that is not a MainActivity is ignored silently, so kind 1 never fails
                // on a cast.
                if (context instanceof MainActivity) {
                    activity = (Activity) context;
                }

                if (activity != null) {
                    // runOnUiThread lets this runnable be started from any thread while the
                    // refresh still touches views on the UI thread.
                    activity.runOnUiThread(new MainActivityRefreshRunnable((MainActivity) activity, 0));
                }

                break;
            }
            default: {
                // The cast here is unconditional, so every kind other than 0 or 1 needs a
                // MainActivity context.
                MainActivity activity = (MainActivity)this.context;
                ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
            }
       }

    }
}
