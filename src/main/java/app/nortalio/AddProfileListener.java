/*
 * Add-profile dialog's positive button: it builds a ConnectionProfile from the field values,
 * appends it to the shared ConnectionProfileStore list, and saves that list. It then copies the
 * store back into the activity's list and refreshes the adapter and the empty-state view.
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

public final class AddProfileListener implements DialogInterface.OnClickListener {

    public final NortaLioActivity activity;
    public final EditText ipEditText;
    public final EditText nameEditText;
    public final EditText portEditText;
    public final Spinner connectionTypeSpinner;

    public AddProfileListener(EditText nameEditText, EditText ipEditText, EditText portEditText, Spinner connectionTypeSpinner, NortaLioActivity activity) {
        this.nameEditText = nameEditText;
        this.ipEditText = ipEditText;
        this.portEditText = portEditText;
        this.connectionTypeSpinner = connectionTypeSpinner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String name = nameEditText.getText().toString();
        String ip = ipEditText.getText().toString();
        // Empty, non-numeric or out-of-int-range text gives null, so the port falls back to 0;
        // "80" gives 80, but "80a" or "99999999999" gives 0.
        Integer value = StringsKt.toIntOrNull(portEditText.getText().toString());
        int port = value != null ? value.intValue() : 0;
        String connectionType = connectionTypeSpinner.getSelectedItem().toString();
        ConnectionProfile newProfile = new ConnectionProfile(port, name, ip, connectionType);
        // Here the store leads: the profile is added and saved there first, and the activity list
        // is rebuilt from it, so both end up in the same order.
        ConnectionProfileStore.profiles.add(newProfile);
        ConnectionProfileStore.saveProfiles(activity);
        ArrayList<ConnectionProfile> list = activity.profiles;
        list.clear();
        list.addAll(ConnectionProfileStore.profiles);
        BaseAdapter baseAdapter = activity.adapter;
        // Kotlin lateinit check: an unset adapter throws UninitializedPropertyAccessException
        // naming profileAdapter, and the throw null after it is never reached.
        if (baseAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("profileAdapter");
            throw null;
        }
        baseAdapter.notifyDataSetChanged();
        activity.updateEmptyState();
    }
}
