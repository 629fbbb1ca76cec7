/*
 * A Runnable that passes a MainActivity target to the shared ConnectionManager for kind 0, or
 * shows a Dialog target for any other kind.
 */
package app.ui;

import android.app.Dialog;

import rils.apps.touchportal.MainActivity;

import app.connection.ConnectionManager;

public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionRunnable(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity)this.target;
                ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
                break;
            }
            default: {
                // The target is cast to the type its kind needs, so a mismatched pair throws
                // ClassCastException. Showing the dialog also has to happen on the UI thread.
                Dialog dialog = (Dialog)this.target;
                dialog.show();
            }
        }
    }
}
