package app.ui;

import app.connection.ConnectionManager;
import app.touch.ButtonPool;
import app.touch.TouchButton;
import rils.apps.touchportal.MainActivity;

public final class MainActivityInitRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // 15 x 15 grid of touch buttons
                final TouchButton[][] grid = new TouchButton[15][];
                // Builds 15 x 15 = 225 buttons, each created with the activity.
                for (int i = 0; i < 15; ++i) {
                    final TouchButton[] array = grid[i] = new TouchButton[15];
                    for (int j = 0; j < 15; ++j) {
                        array[j] = new TouchButton(activity);
                    }
                }
                // Keep this order: the grid is assigned before ready becomes true.
                ButtonPool.buttons = grid;
                ButtonPool.ready = true;
                return;
            }
            default: {
                // Calls reconnectIfNotConnected on the default instance first, then the static
                // reconnect.
                ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
                ConnectionManager.reconnect();
            }
        }
    }

    /**
     * @param mode 0 builds the touch button grid, any other value reconnects
     */
    public MainActivityInitRunnable(final MainActivity activity, final int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }
}
