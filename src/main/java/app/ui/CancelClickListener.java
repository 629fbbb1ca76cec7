/*
 * Dialog click listener that cancels the dialog, whatever button index is passed.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(final DialogInterface dialog, final int i) {
		dialog.cancel();
	}
}
