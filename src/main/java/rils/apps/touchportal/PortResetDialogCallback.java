package rils.apps.touchportal;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.ui.MainActivityInitRunnable;

public final class PortResetDialogCallback extends Lambda
        implements Function1 {
    public final @NonNull MainActivity activity;

    public PortResetDialogCallback(final @NonNull MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * On true, the port setting is reset to 12135 with commit, which finishes the write before
     * MainActivityInitRunnable(activity, 1) (reconnect) starts. That thread starts for either answer.
     */
    @Override
    public final @NonNull Object invoke(final @NonNull Object o) {
        if ((Boolean) o) {
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putString(
                            "Settings_Connection_Port_2",
                            "12135")
                    .commit();
        }
        new Thread(new MainActivityInitRunnable(activity, 1)).start();
        return Unit.INSTANCE;
    }
}
