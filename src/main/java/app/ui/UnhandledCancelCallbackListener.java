/*
 * Cancel listener that reports false to the callback only when the shared flag shows that no
 * button has already handled the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import rils.apps.touchportal.NoOpDialogCallback;

public final class UnhandledCancelCallbackListener implements DialogInterface.OnCancelListener {
	public final Ref.BooleanRef unhandled;
	public final Function1 callback = NoOpDialogCallback.instance;

	public UnhandledCancelCallbackListener(Ref.BooleanRef unhandled) {
		this.unhandled = unhandled;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		// The click listeners sharing this flag set it to false before cancelling, which stops a
		// second report here.
		if (unhandled.element) {
			callback.invoke(Boolean.FALSE);
		}
	}
}
