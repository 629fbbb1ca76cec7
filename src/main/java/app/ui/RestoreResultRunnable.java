/*
 * Shows the restore outcome in an alert dialog on the thread that runs it, as posted by
 * RestoreResultCallback. The title comes from errorCode, the text from message, and the OK button
 * uses CancelDialogListener.
 */
package app.ui;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import rils.apps.touchportal.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class RestoreResultRunnable implements Runnable {
    public final FragmentActivity context;
    public final SettingsFragment fragment;
    public final Ref.IntRef errorCode;
    public final Ref.ObjectRef message;

    @Override
    public final void run() {
        final FragmentActivity context = this.context;
        Intrinsics.checkNotNullParameter(context, "$ctx");
        final Ref.IntRef errorCode = this.errorCode;
        Intrinsics.checkNotNullParameter(errorCode, "$errorCode");
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        final Ref.ObjectRef message = this.message;
        Intrinsics.checkNotNullParameter(message, "$message");
        // Codes below 900 pick the success title, so 0 gives the OK title while 998, 999 or 1000
        // give the failure title.
        final String title = this.fragment.getString((errorCode.element < 900) ? R.string.InApp_Restore_ok_title : R.string.InApp_Restore_fail_title);
        final String text = (String)message.element;
        // Nothing is shown once the activity is finishing.
        if (!context.isFinishing()) {
            new AlertDialog.Builder(context).setMessage(text).setTitle(title).setPositiveButton(context.getString(R.string.ok), new CancelDialogListener()).create().show();
        }
    }

    public RestoreResultRunnable(final FragmentActivity context, final Ref.IntRef errorCode, final SettingsFragment fragment, final Ref.ObjectRef message) {
        super();
        this.context = context;
        this.errorCode = errorCode;
        this.fragment = fragment;
        this.message = message;
    }
}
