/*
 * Runs one of two actions chosen by mode on whatever thread executes it: mode 0 passes the
 * activity window's decor view to ConnectionManager.applyFullScreen with false, and any other mode
 * asks the default ConnectionManager instance to reconnect if not connected and then calls
 * ConnectionManager.reconnect.
 */
package app.ui;

import android.view.View;

import app.connection.ConnectionManager;
import rils.apps.touchportal.MainActivity;

public final class MainActivityTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final View decorView = activity.getWindow().getDecorView();
                ConnectionManager.applyFullScreen(activity, decorView, false);
                return;
            }
            default: {
                ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
                ConnectionManager.reconnect();
            }
        }
    }

    /**
     * @param mode 0 applies full screen to the window's decor view, any other value reconnects
     */
    public MainActivityTaskRunnable(final MainActivity activity, final int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }
}
