/*
 * Hands a prepared BillingResult to the listener held in the client's d.listeners, or logs a
 * warning and drops the result when no listener is set.
 */
package billing.task;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;

import com.google.android.gms.internal.play_billing.v;

/** {@link BillingResult} delivery. */
public final class DeliverResultRunnable implements Runnable {
    public final BillingClientImpl client;
    public final BillingResult result;

    public DeliverResultRunnable(BillingClientImpl client, BillingResult result) {
        this.client = client;
        this.result = result;
    }

    @Override public final void run() {
        // The listener is read when the task runs, not when it is built, so a listener set or
        // cleared in between decides where the result goes.
        if (this.client.d.listeners.listener != null) {
            this.client.d.listeners.listener.onResult(this.result);
        } else {
            int ignoredCode = BillingReceiver.code;
            v.e("BillingClient", "No valid listener is set in BroadcastManager");
        }
    }
}
