package rils.apps.touchportal;

import androidx.annotation.NonNull;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.ui.UiActionRunnable;

public final class ConnectionLostDialogCallback extends Lambda
        implements Function1 {
    public final @NonNull MainActivity activity;

    public ConnectionLostDialogCallback(final @NonNull MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Either answer starts UiActionRunnable(0, activity) on a new thread. o must be a non-null
     * Boolean; its value is ignored.
     */
    @Override
    public final @NonNull Object invoke(final @NonNull Object o) {
        final boolean ok = (Boolean) o;
        new Thread(new UiActionRunnable(0, activity))
            .start();
        return Unit.INSTANCE;
    }
}
