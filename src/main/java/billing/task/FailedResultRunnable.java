package billing.task;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.e_2;

/** Logs a fixed billing result and passes it to the listener without details. */
public final class FailedResultRunnable implements Runnable {
    public final BillingClientImpl client;
    public final SkuDetailsResponseListener listener;

    public FailedResultRunnable(BillingClientImpl client, SkuDetailsResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * Logs with the arguments 24 and 8; the listener always gets a null details list, so it must
     * handle null.
     */
    @Override public final void run() {
        this.client.f.logEvent(androidx.navigation.fragment.c_2.g(24, 8, e_2.m));
        this.listener.onSkuDetailsResponse(e_2.m, null);
    }
}
