/*
 * Button listener that marks the dialog as handled through the shared flag and reports true to the
 * callback it was given.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class UnhandledConfirmListener implements DialogInterface.OnClickListener {
	public final Ref.BooleanRef unhandled;
	public final Function1 callback;

	public UnhandledConfirmListener(Ref.BooleanRef unhandled, Function1 callback) {
		this.unhandled = unhandled;
		this.callback = callback;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		// Cleared first so that a later cancel of the dialog doesn't also report false.
		unhandled.element = false;
		callback.invoke(Boolean.TRUE);
	}
}
