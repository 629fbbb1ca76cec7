package rils.apps.touchportal;

import androidx.annotation.NonNull;

import e6.f_2;

import k6.a_2;

import l6.b_2;

import ui.ActivityUiRunnable;

public final class NoNetworkDialogCallback extends b_2
        implements a_2 {
    public final @NonNull MainActivity activity;

    public NoNetworkDialogCallback(final @NonNull MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Either answer starts ActivityUiRunnable(activity, 2) on a new thread. o must be a non-null
     * Boolean; its value is ignored.
     */
    @Override
    public final @NonNull Object b(final @NonNull Object o) {
        final boolean ok = (Boolean) o;
        new Thread(new ActivityUiRunnable(activity, 2))
            .start();
        return f_2.a;
    }
}
