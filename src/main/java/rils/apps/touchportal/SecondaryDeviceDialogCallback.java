/*
 * Handles the answer to the connect-as-secondary question that MainActivity shows for connection
 * error code 6 when the multiple devices upgrade is owned. Its Function1 shape lets it be passed
 * to ToolUtil.showConfirmDialog.
 */
package rils.apps.touchportal;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import app.connection.ConnectionManager;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class SecondaryDeviceDialogCallback extends Lambda
        implements Function1 {
    /**
     * Held for the callback's whole life; it is both the preferences context and the argument to
     * setupBidirectionalConnection.
     */
    public final @NonNull MainActivity activity;

    public SecondaryDeviceDialogCallback(final @NonNull MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Only on true: stores "Secondary" under Settings_connection_prim_sec with commit, so it is
     * written before ConnectionManager.setupBidirectionalConnection(activity) reconnects. A false answer
     * does nothing.
     */
    @Override
    public final @NonNull Object invoke(final @NonNull Object o) {
        if ((Boolean) o) {
            PreferenceManager
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putString(
                            "Settings_connection_prim_sec",
                            "Secondary")
                    .commit();
            ConnectionManager.setupBidirectionalConnection(activity);
        }
        return Unit.INSTANCE;
    }
}
