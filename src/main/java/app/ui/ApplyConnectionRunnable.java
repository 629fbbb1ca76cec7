/*
 * Switches the shared connection to a new port. It drops the current link, stores the port, clears
 * page data for the activity and then sets up the default connection again.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;
import app.connection.ConnectionManager;

public final class ApplyConnectionRunnable implements Runnable {
	public final int port;
	public final FragmentActivity fragmentActivity;

	public ApplyConnectionRunnable(int port, FragmentActivity fragmentActivity) {
		this.port = port;
		this.fragmentActivity = fragmentActivity;
	}

	public final void run() {
		ConnectionManager.disconnect();
		ConnectionManager.setPort(this.port);
		ConnectionManager.clearAllPageInfo(this.fragmentActivity);
		ConnectionManager.setupDefaultConnection(this.fragmentActivity);
	}
}
