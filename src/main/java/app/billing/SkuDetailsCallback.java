package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Hands the first SkuDetails of an async query to a thread waiting on the latch.
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final Ref.ObjectRef skuHolder;
    public final CountDownLatch latch;

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // skuHolder is written only when the response code is 0. A null or empty list stores null
        // there.
        if (billingResult.getResponseCode() == 0) {
            SkuDetails first = null;

            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                first = skuDetailsList.get(0);
            }
            this.skuHolder.element = first;
        }
        // Counted down on every response, so the waiting thread is always released.
        this.latch.countDown();
    }

    public SkuDetailsCallback(Ref.ObjectRef skuHolder, CountDownLatch countDownLatch) {
        this.skuHolder = skuHolder;
        this.latch = countDownLatch;
    }
}
