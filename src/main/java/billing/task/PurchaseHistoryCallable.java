/*
 * Calls o on the client's g with the app's package name, the stored type and the stored token, and
 * returns the resulting Bundle unchanged.
 */
package billing.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

/**
 * Runs a billing service query for this app's package.
 */
public final class PurchaseHistoryCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final String type;
    /**
     * The token is passed on as given; no null check happens here.
     */
    public final String token;

    public PurchaseHistoryCallable(final BillingClientImpl client, final String type, final String token) {
        this.client = client;
        this.type = type;
        this.token = token;
    }

    /**
     * A RemoteException is not caught and propagates out of call().
     */
    @Override public final Bundle call() throws RemoteException {
        return this.client.g.o(this.client.e.getPackageName(), this.type, this.token);
    }
}
