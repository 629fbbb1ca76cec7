/*
 * Wraps one BillingResult in a final field that only the constructor sets, so it can be passed on
 * as a single object that does not change.
 */
package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Carries a purchase-update result from BillingManager to the dialog that ProfileOrBillingRunnable
 * shows for it.
 */
public final class BillingResultHolder {
    public final BillingResult result;

    public BillingResultHolder(BillingResult result) {
        this.result = result;
    }
}
