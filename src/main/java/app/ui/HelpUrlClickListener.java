/*
 * A dialog button handler that opens the stored help URL with an ACTION_VIEW intent, started from
 * the stored context, whichever button was clicked.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

public final class HelpUrlClickListener implements DialogInterface.OnClickListener {
    public final String helpUrl;
    public final Context context;

    /**
     * Keeps the FragmentActivity only as a Context. An activity context can start another activity
     * without a new-task flag.
     */
    public HelpUrlClickListener(FragmentActivity context, String helpUrl) {
        this.helpUrl = helpUrl;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Uri uri = Uri.parse(this.helpUrl);
        this.context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
