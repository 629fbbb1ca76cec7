/*
 * Logs an event built from the fixed codes 24 and 9 with e_2.m, then passes the same e_2.m to the
 * handler along with c_2.g from the play_billing package. Because the same object is logged and
 * delivered, the handler sees exactly what was recorded.
 */
package billing.task;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.e_2;

import com.google.android.gms.internal.play_billing.f4_2;
import com.google.android.gms.internal.play_billing.h4_2;

import app.events.PurchaseResultHandler;

/** Logs a fixed billing result and passes it to the listener with an empty list. */
public final class FailedSkuRunnable implements Runnable {
    public final BillingClientImpl client;
    public final PurchaseResultHandler listener;

    public FailedSkuRunnable(BillingClientImpl client, PurchaseResultHandler listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override public final void run() {
        this.client.f.logEvent(androidx.navigation.fragment.c_2.g(24, 9, e_2.m));
        f4_2 ignored = h4_2.d;
        this.listener.onPurchasesResult(e_2.m, com.google.android.gms.internal.play_billing.c_2.g);
    }
}
