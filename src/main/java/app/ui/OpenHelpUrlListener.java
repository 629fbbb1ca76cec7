/*
 * Dialog button listener that opens the cannot-connect help page in a viewer app, reports the
 * choice to the callback as handled, and then closes the dialog.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.NoOpDialogCallback;

public final class OpenHelpUrlListener implements DialogInterface.OnClickListener {
	public final String helpUrl = "https://help.example/faq.php?faqId=cannot-connect";
	public final Context context;
	/**
	 * Flag shared with the dialog's other listeners. While it is true, no button has handled the
	 * dialog yet.
	 */
	public final Ref.BooleanRef unhandled;
	public final Function1 callback = NoOpDialogCallback.instance;

	public OpenHelpUrlListener(MainActivity mainActivity, Ref.BooleanRef unhandled) {
		this.context = mainActivity;
		this.unhandled = unhandled;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
		// Cleared before cancel() so that the cancel listener sharing this flag doesn't also
		// report false to the callback.
		unhandled.element = false;
		callback.invoke(Boolean.TRUE);
		dialogInterface.cancel();
	}
}
