package app.ui;

import app.background.PageUpdater;

/**
 * When run, hands code and extra to the shared button grid's redrawControl (redraws the cell at code, extra).
 */
public final class ConnectionStatusRunnable implements Runnable {
	
	public final int code;
	public final int extra;
	
	public ConnectionStatusRunnable(final int code, final int extra) {
		this.code = code;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		PageUpdater.buttonGrid.redrawControl(this.code, this.extra);
	}
}
