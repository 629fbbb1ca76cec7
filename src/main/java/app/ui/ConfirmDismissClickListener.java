/*
 * Dialog button listener that clears the shared unhandled flag and then reports false to the
 * callback.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ConfirmDismissClickListener implements DialogInterface.OnClickListener {
	public final Ref.BooleanRef unhandled;
	public final Function1 callback;
	
	public ConfirmDismissClickListener(final Ref.BooleanRef unhandled, final Function1 callback) {
		this.unhandled = unhandled;
		this.callback = callback;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Clearing the flag first means a later cancel of the same dialog, seen by a
		// CallbackCancelListener sharing this flag, does not invoke the callback a second time.
		this.unhandled.element = false;
		this.callback.invoke(Boolean.FALSE);
	}
}
