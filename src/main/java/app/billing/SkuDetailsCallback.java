package app.billing;

import billing.task.SkuDetailsListener;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import util.Checks;
import util.ValueRef;

/**
 * Hands the first SkuDetails of an async query to a thread waiting on the latch.
 */
public final class SkuDetailsCallback implements SkuDetailsListener {
    public final ValueRef skuHolder;
    public final CountDownLatch latch;

    @Override
    public final void onSkuDetailsResponse(com.android.billingclient.api.c_2 billingResult, ArrayList skuDetailsList) {
        Checks.checkNotNullParameter(this.skuHolder, "$skuDetails");
        Checks.checkNotNullParameter(this.latch, "$latch");
        Checks.checkNotNullParameter(billingResult, "billingResult");
        // skuHolder is written only when billingResult.a is 0. A null or empty list stores null
        // there.
        if (billingResult.a == 0) {
            SkuDetails it = null;

            if (skuDetailsList != null) {
                if (!skuDetailsList.isEmpty()) 
                    it = (SkuDetails)skuDetailsList.get(0);
            }
            this.skuHolder.value = it;
        }
        // Counted down on every response, so the waiting thread is always released.
        this.latch.countDown();
    }

    public SkuDetailsCallback(ValueRef skuHolder, CountDownLatch countDownLatch) {
        this.skuHolder = skuHolder;
        this.latch = countDownLatch;
    }
}
