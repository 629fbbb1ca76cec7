/*
 * Delete dialog's confirm button: it removes the profile at the stored position from the
 * activity's list and makes the shared store a copy of that list. It then saves the store and
 * refreshes the adapter and the empty state.
 */
package app.nortalio;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import rils.apps.touchportal.nortalio.NortaLioActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final NortaLioActivity activity;
    public final int position;

    public ConfirmDeleteListener(NortaLioActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ArrayList<ConnectionProfile> list = activity.profiles;
        // Unlike adding, the activity list is changed first and the store is rebuilt from it; a
        // position outside the list throws IndexOutOfBoundsException.
        list.remove(position);
        ConnectionProfileStore.profiles.clear();
        ConnectionProfileStore.profiles.addAll(list);
        ConnectionProfileStore.saveProfiles(activity);
        BaseAdapter baseAdapter = activity.adapter;
        if (baseAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("profileAdapter");
            throw null;
        }
        baseAdapter.notifyDataSetChanged();
        activity.updateEmptyState();
    }
}
