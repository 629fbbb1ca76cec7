/*
 * Runnable whose run method does nothing at all.
 */
package app.ui;

public final class EmptyRunnable implements Runnable {
	public final void run() {
	}
}
