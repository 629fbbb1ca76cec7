/*
 * Dialog cancel listener that reports false to the callback only while the shared unhandled flag
 * is still true. A cancel that comes after another holder of the same flag has cleared it invokes
 * nothing.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class CallbackCancelListener implements DialogInterface.OnCancelListener {
	public final Ref.BooleanRef unhandled;
	public final Function1 callback;
	
	public CallbackCancelListener(final Ref.BooleanRef unhandled, final Function1 callback) {
		this.unhandled = unhandled;
		this.callback = callback;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		if(this.unhandled.element) {
			this.callback.invoke(Boolean.FALSE);
		}
	}
}
