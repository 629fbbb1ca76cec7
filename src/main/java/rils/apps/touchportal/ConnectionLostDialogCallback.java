package rils.apps.touchportal;

import androidx.annotation.NonNull;

import e6.f_2;

import k6.a_2;

import l6.b_2;

import ui.ReconnectRunnable;

public final class ConnectionLostDialogCallback extends b_2
        implements a_2 {
    public final @NonNull MainActivity activity;

    public ConnectionLostDialogCallback(final @NonNull MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Either answer starts ReconnectRunnable(0, activity) on a new thread. o must be a non-null
     * Boolean; its value is ignored.
     */
    @Override
    public final @NonNull Object b(final @NonNull Object o) {
        final boolean ok = (Boolean) o;
        new Thread(new ReconnectRunnable(0, activity))
            .start();
        return f_2.a;
    }
}
