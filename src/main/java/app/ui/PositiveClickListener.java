package app.ui;

import android.content.DialogInterface;

import functions.BooleanCallback;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
	
	public final BooleanCallback callback;
	
	public PositiveClickListener(final BooleanCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// TRUE reaches the callback before the dialog is cancelled, so any cancel listener runs
		// after it.
		this.callback.onResult(Boolean.TRUE);
		dialog.cancel();
	}
}
