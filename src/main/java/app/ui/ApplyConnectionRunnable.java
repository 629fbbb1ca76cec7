package app.ui;

import androidx.fragment.app.FragmentActivity;
import app.connection.ConnectionManager;
import kotlin.jvm.internal.Intrinsics;

public final class ApplyConnectionRunnable implements Runnable {
	public final int port;
	public final FragmentActivity fragmentActivity;

	public ApplyConnectionRunnable(int port, FragmentActivity fragmentActivity) {
		this.port = port;
		this.fragmentActivity = fragmentActivity;
	}

	/**
	 * Disconnects before changing the port so the live connection never runs with the new value.
	 * Page data is cleared, then the connection is set up again.
	 */
	public final void run() {
		FragmentActivity fragmentActivity = this.fragmentActivity;
		Intrinsics.checkNotNullParameter(fragmentActivity, "$it");
		ConnectionManager.disconnect();
		ConnectionManager.setPort(this.port);
		ConnectionManager.clearAllPageInfo(fragmentActivity);
		ConnectionManager.setupDefaultConnection(fragmentActivity);
	}
}
