/*
 * Logs an event built from the fixed codes 24 and 3 with e_2.m through the client's f, then hands
 * the same e_2.m to the callback. Because logging comes first, the event is recorded even if
 * onResult throws.
 */
package billing.task;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.e_2;

import app.ui.PreferenceOrPurchaseListener;

/** Logs a fixed billing result and passes it to the callback. */
public final class ServiceErrorRunnable implements Runnable {
    public final BillingClientImpl client;
    public final PreferenceOrPurchaseListener callback;

    public ServiceErrorRunnable(final BillingClientImpl client, final PreferenceOrPurchaseListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override public final void run() {
        this.client.f.logEvent(androidx.navigation.fragment.c_2.g(24, 3, e_2.m));
        this.callback.onResult(e_2.m);
    }
}
