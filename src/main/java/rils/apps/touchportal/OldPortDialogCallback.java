package rils.apps.touchportal;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import e6.f_2;

import k6.a_2;

import l6.b_2;

import ui.MainActivityActionRunnable;

public final class OldPortDialogCallback extends b_2
        implements a_2 {
    public final @NonNull MainActivity activity;

    public OldPortDialogCallback(final @NonNull MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * On true, the port setting is reset to 12135 with commit, which finishes the write before
     * MainActivityActionRunnable(activity, 1) starts. That thread starts for either answer.
     */
    @Override
    public final @NonNull Object b(final @NonNull Object o) {
        if ((Boolean) o) {
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putString(
                            "Settings_Connection_Port_2",
                            "12135")
                    .commit();
        }
        new Thread(new MainActivityActionRunnable(activity, 1))
            .start();
        return f_2.a;
    }
}
