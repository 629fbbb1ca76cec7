/*
 * Wraps a redraw of one grid cell so it can be posted and run later.
 */
package app.ui;

import app.background.PageUpdater;

/**
 * Holds both values so the redraw can be posted and run later. When run, hands x and y to the
 * shared button grid's redrawControl (redraws the cell at x, y).
 */
public final class RedrawControlRunnable implements Runnable {
	public final int x;
	public final int y;

	public RedrawControlRunnable(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void run() {
		// buttonGrid is read when this runs, not when the Runnable is created.
		PageUpdater.buttonGrid.redrawControl(this.x, this.y);
	}
}
