package app.ui;

import android.content.DialogInterface;

import functions.BooleanCallback;
import util.BooleanRef;

public final class CallbackCancelListener implements DialogInterface.OnCancelListener {
	public final BooleanRef unhandled;
	public final BooleanCallback callback;
	
	public CallbackCancelListener(final BooleanRef unhandled, final BooleanCallback callback) {
		this.unhandled = unhandled;
		this.callback = callback;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// FALSE is reported only if no button handler cleared the flag first, so the callback
		// fires once.
		if(this.unhandled.value) {
			this.callback.onResult(Boolean.FALSE);
		}
	}
}
