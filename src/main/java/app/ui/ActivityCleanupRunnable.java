/*
 * Disconnects the thread held in ConnectionManager.connection when one exists; a null connection
 * means nothing happens.
 */
package app.ui;

import app.connection.ConnectionManager;
import app.connection.ConnectionThread;

public final class ActivityCleanupRunnable implements Runnable {
    @Override
    public final void run() {
        final ConnectionThread connection = ConnectionManager.connection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
