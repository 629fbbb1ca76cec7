package app.nortalio;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

import rils.apps.touchportal.R;
import rils.apps.touchportal.nortalio.NortaLioActivity;
import util.Checks;

/**
 * Delete button of the edit dialog. It only asks for confirmation and removes nothing itself.
 */
public final class DeleteProfileListener implements DialogInterface.OnClickListener {

    public final NortaLioActivity activity;
    public final int position;

    public DeleteProfileListener(NortaLioActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        NortaLioActivity activity = this.activity;
        Checks.checkNotNullParameter(activity, "this$0");
        ConnectionProfile profile = (ConnectionProfile) activity.profiles.get(position);
        androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity, R.style.DialogTheme);
        AlertController.b_2 p = builder.a;
        p.d = activity.getString(R.string.msg_confirm_deletion_title);
        // The profile's name is formatted into the confirmation message.
        p.f = activity.getString(R.string.msg_confirm_deletion_body, profile.name);
        p.g = activity.getString(R.string.delete);
        // Passes on the same position; the removal happens only in ConfirmDeleteListener.
        p.h = new ConfirmDeleteListener(activity, position);
        p.i = activity.getString(R.string.cancel);
        p.j = null;
        Dialog confirmationDialog = builder.a();
        confirmationDialog.show();
    }
}
