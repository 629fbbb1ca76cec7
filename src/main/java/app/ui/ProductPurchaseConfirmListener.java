/*
 * Callback run with a Boolean answer from a confirmation step. On true it starts the billing
 * purchase flow for the stored product id in the stored activity; on false it does nothing.
 */
package app.ui;

import app.billing.BillingManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import rils.apps.touchportal.InappProductDetailsActivity;

public final class ProductPurchaseConfirmListener extends Lambda implements Function1 {
	public final String productId;
	public final InappProductDetailsActivity activity;

	public ProductPurchaseConfirmListener(String productId, InappProductDetailsActivity inappProductDetailsActivity) {
		// Arity 1 for the Kotlin Lambda base, matching Function1.
		super(1);
		this.productId = productId;
		this.activity = inappProductDetailsActivity;
	}

	@Override
	public final Object invoke(Object obj) {
		// A null or non-Boolean argument throws here.
		if (((Boolean) obj).booleanValue()) {
			String productID = this.productId;
			BillingManager.launchPurchaseFlow(this.activity, productID);
		}
		return Unit.INSTANCE;
	}
}
