package app.nortalio;

import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import rils.apps.touchportal.nortalio.NortaLioActivity;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Save button of the edit dialog. It writes the field values into the existing profile object,
 * then stores the activity's whole list.
 */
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
        ConnectionProfile selectedProfile = this.profile;
        Intrinsics.checkNotNullParameter(selectedProfile, "$selectedProfile");
        NortaLioActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String value = nameField.getText().toString();
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        selectedProfile.name = String.valueOf(value);
        String value1 = ipField.getText().toString();
        Intrinsics.checkNotNullParameter(value1, "<set-?>");
        selectedProfile.ip = String.valueOf(value1);
        Integer value2 = StringsKt.toIntOrNull(portField.getText().toString());
        // If toIntOrNull returns null, for example for an empty field, the port is stored as 0.
        selectedProfile.port = value2 != null ? value2.intValue() : 0;
        String value3 = typeSpinner.getSelectedItem().toString();
        Intrinsics.checkNotNullParameter(value3, "<set-?>");
        selectedProfile.connectionType = String.valueOf(value3);
        // The edited object is already in activity.profiles, so copying that list into the store
        // carries the change.
        ArrayList list = activity.profiles;
        Intrinsics.checkNotNullParameter(list, "list");
        // The store's contents are replaced wholesale by the activity's list before saving.
        ConnectionProfileStore.profiles.clear();
        ConnectionProfileStore.profiles.addAll(list);
        ConnectionProfileStore.saveProfiles(activity);
        BaseAdapter baseAdapter = activity.adapter;
        if (baseAdapter == null) {
            // The adapter must be set before any profile dialog is used.
            Intrinsics.throwUninitializedPropertyAccessException("profileAdapter");
            throw null;
        }
        baseAdapter.notifyDataSetChanged();
    }
}
