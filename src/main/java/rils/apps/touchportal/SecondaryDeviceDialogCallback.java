package rils.apps.touchportal;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import app.connection.ConnectionManager;

import e6.f_2;

import k6.a_2;

import l6.b_2;

public final class SecondaryDeviceDialogCallback extends b_2
        implements a_2 {
    public final @NonNull MainActivity activity;

    public SecondaryDeviceDialogCallback(final @NonNull MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Only on true: stores "Secondary" under Settings_connection_prim_sec with commit, so it is
     * written before ConnectionManager.connect runs with null arguments and 14. A false answer
     * does nothing.
     */
    @Override
    public final @NonNull Object b(final @NonNull Object o) {
        if ((Boolean) o) {
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putString(
                            "Settings_connection_prim_sec",
                            "Secondary")
                    .commit();
            ConnectionManager
                    .connect(
                            ConnectionManager.instance,
                            activity,
                            null,
                            null,
                            null,
                            14);
        }
        return f_2.a;
    }
}
