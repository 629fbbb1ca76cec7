/*
 * Sends an acknowledgement for the request's purchase token through the client's g and turns the
 * reply into a BillingResult for the callback. Whether the call succeeds or throws, call() invokes
 * onResult once and returns null, so the callback always learns the outcome.
 */
package billing.task;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.e_2;

import com.google.android.gms.internal.play_billing.i2_2;
import com.google.android.gms.internal.play_billing.v;

import java.util.concurrent.Callable;

import app.ui.PreferenceOrPurchaseListener;

/** Acknowledges a purchase token through the billing service and reports the result to the callback. */
public final class AcknowledgePurchaseCallable implements Callable<Void> {
    public final BillingClientImpl client;
    public final ConsumeParams request;
    public final PreferenceOrPurchaseListener callback;

    public AcknowledgePurchaseCallable(final BillingClientImpl client, final ConsumeParams request, final PreferenceOrPurchaseListener callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override public final Void call() {
        Bundle bundle;
        try {
            i2_2 service = this.client.g;
            String packageName = this.client.e.getPackageName();
            String purchaseToken = this.request.purchaseToken;
            String version = this.client.b;
            // The extras bundle carries only the version string read from the client's b, under
            // the key the service reads.
            Bundle extras = new Bundle();
            extras.putString("playBillingLibraryVersion", version);
            bundle = service.e(packageName, purchaseToken, extras);
        } catch (Exception e) {
            // Catching Exception covers runtime failures as well as remote ones, so the callback
            // still receives the fixed e_2.l result instead of nothing.
            v.f("BillingClient", "Error acknowledge purchase!", e);
            EventLogger logger = this.client.f;
            BillingResult result = e_2.l;
            // The event is built from the fixed codes 28 and 3 and the same result object that the
            // callback then receives.
            logger.logEvent(androidx.navigation.fragment.c_2.g(28, 3, result));
            this.callback.onResult(result);
            return null;
        }
        // The two values read from the returned bundle become the result's a and b, and that
        // result goes to the callback unchanged.
        int responseCode = v.a("BillingClient", bundle);
        String debugMessage = v.c("BillingClient", bundle);
        BillingResult result = new BillingResult();
        result.a = responseCode;
        result.b = debugMessage;
        this.callback.onResult(result);
        return null;
    }
}
