/*
 * Edit dialog's delete button: it opens a confirmation dialog worded from string resources with
 * the profile's name. Its delete button hands the same position to ConfirmDeleteListener, and its
 * cancel button, which has no listener, only closes the dialog.
 */
package app.nortalio;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import rils.apps.touchportal.R;
import rils.apps.touchportal.nortalio.NortaLioActivity;

public final class DeleteProfileListener implements DialogInterface.OnClickListener {

    public final NortaLioActivity activity;
    public final int position;

    public DeleteProfileListener(NortaLioActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position is the list index captured when the edit dialog opened; an index past the
        // end throws IndexOutOfBoundsException.
        ConnectionProfile profile = activity.profiles.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setTitle(activity.getString(R.string.msg_confirm_deletion_title));
        builder.setMessage(activity.getString(R.string.msg_confirm_deletion_body, profile.name));
        builder.setPositiveButton(activity.getString(R.string.delete),
                new ConfirmDeleteListener(activity, position));
        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        Dialog confirmationDialog = builder.create();
        confirmationDialog.show();
    }
}
