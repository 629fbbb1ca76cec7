package rils.apps.touchportal;

import androidx.annotation.NonNull;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.ui.ErrorDialogRunnable;

public final class NoNetworkDialogCallback extends Lambda
        implements Function1 {
    public final @NonNull MainActivity activity;

    public NoNetworkDialogCallback(final @NonNull MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Either answer starts ErrorDialogRunnable(activity, 1) (reconnect) on a new thread. o must be a non-null
     * Boolean; its value is ignored.
     */
    @Override
    public final @NonNull Object invoke(final @NonNull Object o) {
        final boolean ok = (Boolean) o;
        new Thread(new ErrorDialogRunnable(activity, 1))
            .start();
        return Unit.INSTANCE;
    }
}
