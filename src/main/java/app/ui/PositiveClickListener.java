/*
 * Positive-button listener that reports true to the callback and then cancels the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
	
	public final Function1 callback;
	
	public PositiveClickListener(final Function1 callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.callback.invoke(Boolean.TRUE);
		// Cancelling fires the dialog's cancel listener, if any, after the callback has already
		// run.
		dialog.cancel();
	}
}
