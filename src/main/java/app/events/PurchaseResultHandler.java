/*
 * Handles the billing library's purchase-query response. It refreshes the static ownership flags
 * on BillingManager, starts acknowledgement of any purchase not yet acknowledged, and appends one
 * PurchaseInfoResult per purchase to the shared results list. The context, results list and
 * callback are captured as Objects at construction and cast back on each call. Known SKUs are
 * matched exactly, and any other SKU containing custom_inapp_tp_ is matched by marker substrings.
 * After the loop one UPGRADE_INFO_CHANGE local broadcast is sent, and the callback, if present,
 * receives the list, including after a failed query.
 */
package app.events;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingManager;
import app.billing.ProductListCallback;
import app.billing.PurchaseInfoResult;
import app.ui.PreferenceOrPurchaseListener;
import app.background.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseResultHandler implements PurchasesResponseListener {
    public final Object context;
    /**
     * Appended to on every response and never cleared here, so repeated responses accumulate in
     * the same list.
     */
    public final List results;
    public final Object callback;

    public PurchaseResultHandler(Object context, ArrayList results, Object callback) {
        this.context = context;
        this.results = results;
        this.callback = callback;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
        // The try exists only for JSONException from JSONObject construction and put calls.
        try {
            Context context = (Context) this.context;
            ArrayList results = (ArrayList) this.results;
            ProductListCallback callback = (ProductListCallback) this.callback;
            BillingManager instance = BillingManager.instance;
            // Each check throws if a captured value or an argument is null; the callback is left
            // unchecked because it may be null.
            Intrinsics.checkNotNullParameter(context, "$context");
            Intrinsics.checkNotNullParameter(results, "$results");
            Intrinsics.checkNotNullParameter(billingResult, "billingResult");
            Intrinsics.checkNotNullParameter(purchaseList, "purchaseList");
            // Response code 0 is the billing library's OK; any other code appends a single error
            // entry and sends no broadcast.
            if (billingResult.getResponseCode() == 0) {
                // One intent is shared by all purchases, and only the full-version branch adds the
                // ver extra. It is broadcast after the loop even when the list is empty.
                Intent intent = new Intent("UPGRADE_INFO_CHANGE");
                for (Purchase purchase : (List<Purchase>) purchaseList) {
                    int purchaseState = purchase.getPurchaseState();
                    BillingManager billingManager = BillingManager.instance;
                    // State 1 is the billing library's PURCHASED; other states, such as pending,
                    // go to the else branch and get status 111.
                    if (purchaseState == 1) {
                        // Only the first SKU of each purchase is examined, so getSkus must not be
                        // empty.
                        String productId = (String) purchase.getSkus().get(0);
                        // The original JSON is parsed so that token, order id, package name and
                        // purchase time can be read; a parse failure leaves through the catch
                        // below.
                        JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                        // set once the SKU matched one of the known product ids
                        boolean known = false;
                        if (productId != null) {
                            // A switch on the hash code, where each case confirms with equals, so
                            // a colliding string cannot match the wrong SKU; an unmatched SKU
                            // leaves known false.
                            switch (productId.hashCode()) {
                                case -2106162724:
                                    // This SKU and the next are recognised but set no flag;
                                    // matching them only keeps them out of the custom-SKU handling
                                    // below.
                                    if (productId.equals("tp_graphics_upgrade_eighties")) {
                                        known = true;
                                    }
                                    break;
                                case -90719327:
                                    if (productId.equals("tp_uprade_sliders")) {
                                        known = true;
                                    }
                                    break;
                                case 139146708:
                                    if (productId.equals("tp_upgrade_multiple_devices")) {
                                        // Most flags store isAcknowledged, so an upgrade that is
                                        // purchased but not yet acknowledged reads as not owned
                                        // until a later response.
                                        BillingManager.upgradeMultipleDevicesOwned = purchase.isAcknowledged();
                                        known = true;
                                    }
                                    break;
                                case 473159257:
                                    if (productId.equals("tp_graphics_upgrade_rgb")) {
                                        BillingManager.rgbUpgradeOwned = purchase.isAcknowledged();
                                        known = true;
                                    }
                                    break;
                                case 1488883527:
                                    if (productId.equals("tp_graphics_upgrade_retro_scifi")) {
                                        BillingManager.retroSciFiUpgradeOwned = purchase.isAcknowledged();
                                        known = true;
                                    }
                                    break;
                                case 1522817660:
                                    if (productId.equals("touchportal_full_version")) {
                                        // Unlike the other SKUs, the full version is marked owned
                                        // even when unacknowledged, and the completion listener is
                                        // told at once.
                                        BillingManager.fullVersionOwned = true;
                                        BillingManager.CompletionCallback listener = BillingManager.listener;
                                        if (listener != null) {
                                            if (listener != null) {
                                                listener.onFinished();
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("listener");
                                                throw null;
                                            }
                                        }
                                        // Builds a JSON summary of the purchase, which is attached
                                        // to the broadcast as ver and also cached in cachePrefix.
                                        JSONObject purchaseData = new JSONObject();
                                        // Reads a token field first and falls back to
                                        // purchaseToken when it is absent.
                                        purchaseData.put("purchaseToken", jsonObject.optString("token", jsonObject.optString("purchaseToken")));
                                        String orderId = jsonObject.optString("orderId");
                                        // An empty orderId becomes null, and JSONObject.put with a
                                        // null value removes the key, so the summary then has no
                                        // orderId.
                                        if (TextUtils.isEmpty(orderId)) {
                                            orderId = null;
                                        }
                                        purchaseData.put("orderId", orderId);
                                        purchaseData.put("packageName", jsonObject.optString("packageName"));
                                        purchaseData.put("productId", "touchportal_full_version");
                                        // optLong gives 0 when purchaseTime is missing.
                                        purchaseData.put("purchaseTime", jsonObject.optLong("purchaseTime"));
                                        purchaseData.put("purchaseState", purchase.getPurchaseState());
                                        purchaseData.put("isAcknowledged", purchase.isAcknowledged());
                                        intent.putExtra("ver", purchaseData.toString());
                                        String purchaseDataString = purchaseData.toString();
                                        Intrinsics.checkNotNullExpressionValue(purchaseDataString, "purchaseData.toString()");
                                        BillingManager.cachePrefix = purchaseDataString;
                                        known = true;
                                    }
                                    break;
                                case 1782645169:
                                    if (productId.equals("tp_graphics_upgrade_edge")) {
                                        BillingManager.edgeUpgradeOwned = purchase.isAcknowledged();
                                        known = true;
                                    }
                                    break;
                                case 1783589247:
                                    if (productId.equals("tp_graphics_upgrade_icon_editor")) {
                                        BillingManager.iconEditorUpgradeOwned = purchase.isAcknowledged();
                                        known = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Only SKUs that matched none of the exact cases reach the custom-product
                        // handling.
                        if (!known) {
                            Object sku = purchase.getSkus().get(0);
                            Intrinsics.checkNotNullExpressionValue(sku, "it.skus[0]");
                            // Locale.ROOT keeps the marker checks independent of the device
                            // locale.
                            String lowerCase = ((String) sku).toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                            // Each marker sets its flag independently, so one custom SKU can grant
                            // several upgrades; a SKU containing both _aa_ and _ee_ sets the
                            // full-version and RGB flags.
                            if (lowerCase.contains("custom_inapp_tp_")) {
                                if (lowerCase.contains("_aa_")) {
                                    // Unlike the exact full-version match, this stores
                                    // isAcknowledged, yet the listener still fires when it is
                                    // false.
                                    BillingManager.fullVersionOwned = purchase.isAcknowledged();
                                    BillingManager.CompletionCallback listener = BillingManager.listener;
                                    if (listener != null) {
                                        if (listener != null) {
                                            listener.onFinished();
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("listener");
                                            throw null;
                                        }
                                    }
                                }
                                if (lowerCase.contains("_bb_")) {
                                    BillingManager.iconEditorUpgradeOwned = purchase.isAcknowledged();
                                }
                                if (lowerCase.contains("_cc_")) {
                                    BillingManager.upgradeMultipleDevicesOwned = purchase.isAcknowledged();
                                }
                                if (lowerCase.contains("_dd_")) {
                                    BillingManager.edgeUpgradeOwned = purchase.isAcknowledged();
                                }
                                if (lowerCase.contains("_ee_")) {
                                    BillingManager.rgbUpgradeOwned = purchase.isAcknowledged();
                                }
                                if (lowerCase.contains("_ff_")) {
                                    BillingManager.retroSciFiUpgradeOwned = purchase.isAcknowledged();
                                }
                                // Only acknowledged custom SKUs are recorded in purchasedSkus, and
                                // they are stored in lowercase form.
                                if (purchase.isAcknowledged()) {
                                    BillingManager.purchasedSkus.add(lowerCase);
                                }
                            } else {
                                // A SKU without the custom prefix is only logged and changes no
                                // flag.
                                Logger.log("InApp Purchase", "Unknown in-app product found: " + jsonObject.optString("packageName"));
                            }
                        }
                        // Acknowledgement starts for every purchased, unacknowledged purchase,
                        // whether known or not. The request is asynchronous and its outcome goes
                        // to PreferenceOrPurchaseListener, so the flags set above still reflect
                        // the unacknowledged state.
                        if (!purchase.isAcknowledged()) {
                            Logger.log("InApp Purchase", "Acknowledging purchase: " + jsonObject.optString("packageName"));
                            // Uses the same token lookup as the summary above.
                            String token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                            BillingClient billingClient = BillingManager.getBillingClient();
                            PreferenceOrPurchaseListener acknowledgeListener = new PreferenceOrPurchaseListener(purchase);
                            billingClient.acknowledgePurchase(params, acknowledgeListener);
                        }
                        // Purchased entries get status 0 and are added after the flags for that
                        // purchase are already updated.
                        Object sku = purchase.getSkus().get(0);
                        Intrinsics.checkNotNullExpressionValue(sku, "it.skus[0]");
                        String skuId = (String) sku;
                        // The title is looked up with the SKU as returned, not the lowercased
                        // form.
                        String productTitle = BillingManager.getProductTitle((String) purchase.getSkus().get(0));
                        int state = purchase.getPurchaseState();
                        results.add(new PurchaseInfoResult(skuId, productTitle, state, 0));
                    } else {
                        // Entries that are not purchased get status 111; they change no flag and
                        // start no acknowledgement.
                        Object sku = purchase.getSkus().get(0);
                        Intrinsics.checkNotNullExpressionValue(sku, "it.skus[0]");
                        String skuId = (String) sku;
                        String productTitle = BillingManager.getProductTitle((String) purchase.getSkus().get(0));
                        int state = purchase.getPurchaseState();
                        results.add(new PurchaseInfoResult(skuId, productTitle, state, 111));
                        Logger.log("TP_TEST", "SKU: " + purchase.getSkus().get(0) + " - Purchase state: " + purchase.getPurchaseState() + " - does not have the Purchased state. It might still be pending waiting on payment processing.");
                    }
                }
                // Sent once per successful response, after every purchase is processed, so
                // receivers see the updated flags.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // A failed query appends only this entry, and the callback below still receives
                // the list.
                results.add(new PurchaseInfoResult("error", "Querying purchased failed", -1, 998));
            }
            // The callback receives the same list object that this handler keeps in results.
            if (callback != null) {
                callback.onProductsLoaded(results);
            }
        } catch (JSONException e) {
            // JSONObject.put declares a checked exception; it is passed on unwrapped
            throw rethrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so the compiler accepts throwing any Throwable without
     * declaring it. The method never returns; its RuntimeException return type only lets call
     * sites write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
