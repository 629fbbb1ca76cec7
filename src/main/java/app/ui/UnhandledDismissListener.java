/*
 * Button listener that marks the shared flag as handled, reports true to the callback and then
 * cancels the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import rils.apps.touchportal.NoOpDialogCallback;

public final class UnhandledDismissListener implements DialogInterface.OnClickListener {
	public final Ref.BooleanRef unhandled;
	public final Function1 callback = NoOpDialogCallback.instance;

	public UnhandledDismissListener(Ref.BooleanRef unhandled) {
		this.unhandled = unhandled;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		// Must run before cancel(); otherwise the cancel listener on this flag would also report
		// false.
		unhandled.element = false;
		callback.invoke(Boolean.TRUE);
		dialogInterface.cancel();
	}
}
