package app.events;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingManager;
import app.billing.ProductListCallback;
import app.billing.PurchaseInfoResult;
import app.broadcast.LocalBroadcaster;
import app.data.mapping.EventPayload;
import app.data.mapping.EventRecord;
import app.data.mapping.TransportContext;
import app.text.matching.StringUtils2;
import app.transport.TextEncoding;
import app.ui.PreferenceOrPurchaseListener;
import billing.task.AcknowledgePurchaseCallable;
import billing.task.BillingClientApi;
import billing.task.BillingEventLogger;
import billing.task.ConsumeParams;
import billing.task.ServiceErrorRunnable;
import app.background.Logger;
import util.Checks;

public final class PurchaseResultHandler implements EventStore.DbFunction {
    public final Object context;
    public final List results;
    public final Object callback;

    public PurchaseResultHandler(Object context, ArrayList results, Object callback) {
        this.context = context;
        this.results = results;
        this.callback = callback;
    }

    public final void onPurchasesResult(com.android.billingclient.api.c_2 billingResult, List purchaseList) {
        try {
            Context context = (Context) this.context;
            ArrayList results = (ArrayList) this.results;
            ProductListCallback callback = (ProductListCallback) this.callback;
            BillingManager instance = BillingManager.INSTANCE;
            Checks.checkNotNullParameter(context, "$context");
            Checks.checkNotNullParameter(results, "$results");
            Checks.checkNotNullParameter(billingResult, "billingResult");
            Checks.checkNotNullParameter(purchaseList, "purchaseList");
            if (billingResult.a == 0) {
                Intent intent = new Intent("UPGRADE_INFO_CHANGE");
                for (Purchase purchase : (List<Purchase>) purchaseList) {
                    int purchaseState = purchase.a();
                    BillingManager billingManager = BillingManager.INSTANCE;
                    if (purchaseState == 1) {
                        String productId = (String) purchase.b().get(0);
                        JSONObject jsonObject = purchase.c;
                        // set once the SKU matched one of the known product ids
                        boolean known = false;
                        if (productId != null) {
                            switch (productId.hashCode()) {
                                case -2106162724:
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
                                        BillingManager.upgradeMultipleDevicesOwned = purchase.c();
                                        known = true;
                                    }
                                    break;
                                case 473159257:
                                    if (productId.equals("tp_graphics_upgrade_rgb")) {
                                        BillingManager.rgbUpgradeOwned = purchase.c();
                                        known = true;
                                    }
                                    break;
                                case 1488883527:
                                    if (productId.equals("tp_graphics_upgrade_retro_scifi")) {
                                        BillingManager.retroSciFiUpgradeOwned = purchase.c();
                                        known = true;
                                    }
                                    break;
                                case 1522817660:
                                    if (productId.equals("touchportal_full_version")) {
                                        BillingManager.fullVersionOwned = true;
                                        BillingManager.CompletionCallback listener = BillingManager.listener;
                                        if (listener != null) {
                                            if (listener != null) {
                                                listener.onFinished();
                                            } else {
                                                Checks.throwUninitializedPropertyAccessException("listener");
                                                throw null;
                                            }
                                        }
                                        JSONObject purchaseData = new JSONObject();
                                        purchaseData.put("purchaseToken", jsonObject.optString("token", jsonObject.optString("purchaseToken")));
                                        String orderId = jsonObject.optString("orderId");
                                        if (TextUtils.isEmpty(orderId)) {
                                            orderId = null;
                                        }
                                        purchaseData.put("orderId", orderId);
                                        purchaseData.put("packageName", jsonObject.optString("packageName"));
                                        purchaseData.put("productId", "touchportal_full_version");
                                        purchaseData.put("purchaseTime", jsonObject.optLong("purchaseTime"));
                                        purchaseData.put("purchaseState", purchase.a());
                                        purchaseData.put("isAcknowledged", purchase.c());
                                        intent.putExtra("ver", purchaseData.toString());
                                        String purchaseDataString = purchaseData.toString();
                                        Checks.checkNotNullExpressionValue(purchaseDataString, "purchaseData.toString()");
                                        BillingManager.cachePrefix = purchaseDataString;
                                        known = true;
                                    }
                                    break;
                                case 1782645169:
                                    if (productId.equals("tp_graphics_upgrade_edge")) {
                                        BillingManager.edgeUpgradeOwned = purchase.c();
                                        known = true;
                                    }
                                    break;
                                case 1783589247:
                                    if (productId.equals("tp_graphics_upgrade_icon_editor")) {
                                        BillingManager.iconEditorUpgradeOwned = purchase.c();
                                        known = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (!known) {
                            Object sku = purchase.b().get(0);
                            Checks.checkNotNullExpressionValue(sku, "it.skus[0]");
                            String lowerCase = ((String) sku).toLowerCase(Locale.ROOT);
                            Checks.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                            if (StringUtils2.contains(lowerCase, "custom_inapp_tp_")) {
                                if (StringUtils2.contains(lowerCase, "_aa_")) {
                                    BillingManager.fullVersionOwned = purchase.c();
                                    BillingManager.CompletionCallback listener = BillingManager.listener;
                                    if (listener != null) {
                                        if (listener != null) {
                                            listener.onFinished();
                                        } else {
                                            Checks.throwUninitializedPropertyAccessException("listener");
                                            throw null;
                                        }
                                    }
                                }
                                if (StringUtils2.contains(lowerCase, "_bb_")) {
                                    BillingManager.iconEditorUpgradeOwned = purchase.c();
                                }
                                if (StringUtils2.contains(lowerCase, "_cc_")) {
                                    BillingManager.upgradeMultipleDevicesOwned = purchase.c();
                                }
                                if (StringUtils2.contains(lowerCase, "_dd_")) {
                                    BillingManager.edgeUpgradeOwned = purchase.c();
                                }
                                if (StringUtils2.contains(lowerCase, "_ee_")) {
                                    BillingManager.rgbUpgradeOwned = purchase.c();
                                }
                                if (StringUtils2.contains(lowerCase, "_ff_")) {
                                    BillingManager.retroSciFiUpgradeOwned = purchase.c();
                                }
                                if (purchase.c()) {
                                    BillingManager.purchasedSkus.add(lowerCase);
                                }
                            } else {
                                Logger.log("InApp Purchase", "Unknown in-app product found: " + jsonObject.optString("packageName"));
                            }
                        }
                        if (!purchase.c()) {
                            Logger.log("InApp Purchase", "Acknowledging purchase: " + jsonObject.optString("packageName"));
                            String token = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams params = new ConsumeParams();
                            params.purchaseToken = token;
                            BillingClientApi billingClient = BillingManager.getBillingClient();
                            PreferenceOrPurchaseListener acknowledgeListener = new PreferenceOrPurchaseListener(purchase);
                            com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) billingClient;
                            if (!client.c()) {
                                BillingEventLogger eventLogger = client.f;
                                com.android.billingclient.api.c_2 result = com.android.billingclient.api.e_2.l;
                                eventLogger.log(androidx.navigation.fragment.c_2.g(2, 3, result));
                                acknowledgeListener.onBillingError(result);
                            } else if (TextUtils.isEmpty(params.purchaseToken)) {
                                com.google.android.gms.internal.play_billing.v.e("BillingClient", "Please provide a valid purchase token.");
                                BillingEventLogger eventLogger = client.f;
                                com.android.billingclient.api.c_2 result = com.android.billingclient.api.e_2.i;
                                eventLogger.log(androidx.navigation.fragment.c_2.g(26, 3, result));
                                acknowledgeListener.onBillingError(result);
                            } else if (!client.l) {
                                BillingEventLogger eventLogger = client.f;
                                com.android.billingclient.api.c_2 result = com.android.billingclient.api.e_2.b;
                                eventLogger.log(androidx.navigation.fragment.c_2.g(27, 3, result));
                                acknowledgeListener.onBillingError(result);
                            } else if (client.h(new AcknowledgePurchaseCallable(client, params, acknowledgeListener), 30000L, new ServiceErrorRunnable(client, acknowledgeListener), client.d()) == null) {
                                com.android.billingclient.api.c_2 result = client.f();
                                BillingEventLogger eventLogger = client.f;
                                eventLogger.log(androidx.navigation.fragment.c_2.g(25, 3, result));
                                acknowledgeListener.onBillingError(result);
                            }
                        }
                        Object sku = purchase.b().get(0);
                        Checks.checkNotNullExpressionValue(sku, "it.skus[0]");
                        String skuId = (String) sku;
                        String productTitle = BillingManager.getProductTitle((String) purchase.b().get(0));
                        int state = purchase.a();
                        results.add(new PurchaseInfoResult(skuId, productTitle, state, 0));
                    } else {
                        Object sku = purchase.b().get(0);
                        Checks.checkNotNullExpressionValue(sku, "it.skus[0]");
                        String skuId = (String) sku;
                        String productTitle = BillingManager.getProductTitle((String) purchase.b().get(0));
                        int state = purchase.a();
                        results.add(new PurchaseInfoResult(skuId, productTitle, state, 111));
                        Logger.log("TP_TEST", "SKU: " + purchase.b().get(0) + " - Purchase state: " + purchase.a() + " - does not have the Purchased state. It might still be pending waiting on payment processing.");
                    }
                }
                LocalBroadcaster.getInstance(context).sendBroadcast(intent);
            } else {
                results.add(new PurchaseInfoResult("error", "Querying purchased failed", -1, 998));
            }
            if (callback != null) {
                callback.onProductsLoaded(results);
            }
        } catch (JSONException e) {
            // JSONObject.put declares a checked exception; it is passed on unwrapped
            throw rethrow(e);
        }
    }

    @Override
    public final Object apply(final Object o) {
        EventStore store = (EventStore) this.context;
        TransportContext transportContext = (TransportContext) this.callback;
        Cursor cursor = (Cursor) o;
        store.getClass();
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(0);
            boolean inline = cursor.getInt(7) != 0;
            EventRecord.EventRecordBuilder builder = new EventRecord.EventRecordBuilder();
            builder.metadata = new HashMap<>();
            builder.setName(cursor.getString(1));
            builder.eventMillis = cursor.getLong(2);
            builder.uptimeMillis = cursor.getLong(3);
            if (inline) {
                String encoding = cursor.getString(4);
                builder.setPayload(new EventPayload((encoding == null ? EventStore.DEFAULT_ENCODING : new TextEncoding(encoding)), cursor.getBlob(5)));
            } else {
                // the payload is stored in chunks in a separate table
                String encoding = cursor.getString(4);
                builder.setPayload(new EventPayload((encoding == null ? EventStore.DEFAULT_ENCODING : new TextEncoding(encoding)), (byte[]) EventStore.mapCursor(store.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), new BlobConcatenator(1))));
            }
            if (!cursor.isNull(6)) {
                int code = cursor.getInt(6);
                builder.code = code;
            }
            EventRecord record = builder.build();
            EventWithRecord event = new EventWithRecord(eventId, transportContext, record);
            this.results.add(event);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
