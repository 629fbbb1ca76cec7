/*
 * Edit dialog's save button: it writes the field values into the chosen profile, rebuilds the
 * shared store from the activity's list, saves it, and refreshes the adapter.
 */
package app.nortalio;

import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import rils.apps.touchportal.nortalio.NortaLioActivity;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EditProfileListener implements DialogInterface.OnClickListener {

    public final EditText ipField;
    public final EditText nameField;
    public final EditText portField;
    public final ConnectionProfile profile;
    public final NortaLioActivity activity;
    public final Spinner typeSpinner;

    public EditProfileListener(ConnectionProfile profile, EditText nameField, EditText ipField, EditText portField, Spinner typeSpinner, NortaLioActivity activity) {
        this.profile = profile;
        this.nameField = nameField;
        this.ipField = ipField;
        this.portField = portField;
        this.typeSpinner = typeSpinner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This is the same object ProfileItemClickListener took from the activity's list, so
        // editing it in place updates that list without reinserting anything.
        profile.name = nameField.getText().toString();
        profile.ip = ipField.getText().toString();
        // As when adding, empty, non-numeric or out-of-range port text becomes 0.
        Integer port = StringsKt.toIntOrNull(portField.getText().toString());
        profile.port = port != null ? port.intValue() : 0;
        profile.connectionType = typeSpinner.getSelectedItem().toString();
        ArrayList<ConnectionProfile> list = activity.profiles;
        ConnectionProfileStore.profiles.clear();
        ConnectionProfileStore.profiles.addAll(list);
        ConnectionProfileStore.saveProfiles(activity);
        BaseAdapter baseAdapter = activity.adapter;
        if (baseAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("profileAdapter");
            throw null;
        }
        // There is no empty-state update here, because an edit never changes the number of
        // profiles.
        baseAdapter.notifyDataSetChanged();
    }
}
