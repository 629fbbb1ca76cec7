/*
 * Passes the API version, the app's package name, the SKU, the type and the extras to c on the
 * client's g, and returns the Bundle it gives back.
 */
package billing.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

/**
 * Buy intent.
 */
public final class BuyIntentCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final String sku;
    public final String type;
    public final Bundle extras;

    public BuyIntentCallable(final BillingClientImpl client, final int apiVersion, final String sku, final String type, final b_2 options, final Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
    }

    /**
     * Nothing is caught here, so a RemoteException reaches whoever runs this callable.
     */
    @Override public final Bundle call() throws RemoteException {
        return this.client.g.c(this.apiVersion, this.client.e.getPackageName(), this.sku, this.type, this.extras);
    }
}
