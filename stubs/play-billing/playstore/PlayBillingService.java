/*
 * Stand-in for the Play Store's billing service, the host that the Play Billing Library (4.0.0)
 * binds with com.android.vending.billing.InAppBillingService.BIND. Not the Play Store: a Binder
 * that answers the library's own transactions (interface com.android.vending.billing.IInAppBillingService,
 * codes as the library's proxy sends them) from a product file and from the purchases it holds.
 * - Supported (1): OK.
 * - Purchases (11): OK with the held purchases; none at start, only a test's own hold() adds one.
 * - SKU details (901): one entry per asked SKU that the product file lists; others are left out.
 * - Buy (8): no payment can be made here, so it answers BILLING_UNAVAILABLE (3).
 * - Acknowledge (902): marks a held purchase acknowledged; ITEM_NOT_OWNED (8) for another token.
 * Compiled with the tests only; the host registers it (see the README).
 */
package playstore;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService extends Binder {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

    private final JSONArray products;
    private final List<JSONObject> purchases = new ArrayList<>();

    /** products: a JSON array of {id, title, description, price, micros, currency}. */
    public PlayBillingService(File products) throws Exception {
        this.products = new JSONArray(new String(Files.readAllBytes(products.toPath()), "UTF-8"));
    }

    /** A purchase the store holds for the user; purchaseState 0 is purchased, 4 pending. Returns its token. */
    public synchronized String hold(String packageName, String sku, int purchaseState, boolean acknowledged) throws JSONException {
        String token = "token-" + purchases.size() + "-" + sku;
        purchases.add(new JSONObject().put("orderId", "GPA.standin-" + purchases.size()).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState)
                .put("purchaseToken", token).put("acknowledged", acknowledged));
        return token;
    }

    public synchronized boolean isAcknowledged(String token) {
        JSONObject purchase = find(token);
        return purchase != null && purchase.optBoolean("acknowledged");
    }

    private JSONObject find(String token) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString("purchaseToken").equals(token)) return purchase;
        }
        return null;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1 && code != 8 && code != 11 && code != 901 && code != 902) return false;
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // API version
        data.readString(); // package name
        Bundle answer = new Bundle();
        try {
            if (code == 1) { // isBillingSupported(api, package, type)
                reply.writeNoException();
                reply.writeInt(OK);
                return true;
            } else if (code == 8) { // getBuyIntentExtraParams(api, package, sku, type, payload, extras)
                answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                answer.putString("DEBUG_MESSAGE", "No payment can be made here.");
            } else if (code == 11) { // getPurchasesExtraParams(api, package, type, continuation, extras)
                String type = data.readString();
                ArrayList<String> skus = new ArrayList<>(), json = new ArrayList<>(), signatures = new ArrayList<>();
                for (JSONObject purchase : type.equals("inapp") ? purchases : new ArrayList<JSONObject>()) {
                    skus.add(purchase.getString("productId"));
                    json.add(purchase.toString());
                    signatures.add("");
                }
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", json);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            } else if (code == 901) { // getSkuDetailsExtraParams(api, package, type, {ITEM_ID_LIST}, extras)
                String type = data.readString();
                ArrayList<String> asked = readBundle(data).getStringArrayList("ITEM_ID_LIST");
                ArrayList<String> details = new ArrayList<>();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (asked != null && asked.contains(product.getString("id"))) {
                        details.add(new JSONObject().put("productId", product.getString("id")).put("type", type)
                                .put("title", product.getString("title")).put("description", product.getString("description"))
                                .put("price", product.getString("price")).put("price_amount_micros", product.getLong("micros"))
                                .put("price_currency_code", product.getString("currency")).toString());
                    }
                }
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("DETAILS_LIST", details);
            } else { // acknowledgePurchase(api, package, token, extras)
                JSONObject purchase = find(data.readString());
                if (purchase != null) purchase.put("acknowledged", true);
                answer.putInt("RESPONSE_CODE", purchase != null ? OK : ITEM_NOT_OWNED);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }
}
