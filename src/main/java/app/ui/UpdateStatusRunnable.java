package app.ui;

import app.background.PageUpdater;

/**
 * Holds both values so the status update can be posted and run later.
 */
public final class UpdateStatusRunnable implements Runnable {
	public final int first;
	public final int second;

	public UpdateStatusRunnable(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public final void run() {
		PageUpdater.buttonGrid.redrawControl(this.first, this.second);
	}
}
