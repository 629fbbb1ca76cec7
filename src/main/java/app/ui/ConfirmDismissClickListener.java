package app.ui;

import android.content.DialogInterface;

import functions.BooleanCallback;
import util.BooleanRef;

public final class ConfirmDismissClickListener implements DialogInterface.OnClickListener {
	public final BooleanRef unhandled;
	public final BooleanCallback callback;
	
	public ConfirmDismissClickListener(final BooleanRef unhandled, final BooleanCallback callback) {
		this.unhandled = unhandled;
		this.callback = callback;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The flag is cleared before the callback runs. A CallbackCancelListener holding the same
		// BooleanRef then will not also report FALSE.
		this.unhandled.value = false;
		this.callback.onResult(Boolean.FALSE);
	}
}
