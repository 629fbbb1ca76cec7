package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import billing.BillingResultHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.events.PurchaseResultHandler;

import app.ui.DeferredActionRunnable;
import app.ui.ProfileOrBillingRunnable;

import app.background.Logger;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import rils.apps.touchportal.InappProductDetailsActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Static billing state: the client, the current activity, cached SKU details and per-upgrade
 * ownership flags. Also receives the client setup result.
 */
public final class BillingManager implements PurchasesUpdatedListener {
    public static boolean rgbUpgradeOwned;
    public static BillingClient billingClient;
    public static boolean retroSciFiUpgradeOwned;
    public static boolean iconEditorUpgradeOwned;
    /**
     * Held weakly so the manager does not keep a finished activity alive.
     */
    public static WeakReference<Activity> refActivity;
    public static final ArrayList<String> allInAppSkus;
    public static boolean upgradeMultipleDevicesOwned;
    public static CompletionCallback listener;
    public static final BillingManager instance;
    public static boolean edgeUpgradeOwned;
    /**
     * Ownership of SKUs without a dedicated flag, kept free of duplicates by setOwned.
     */
    public static final ArrayList<String> purchasedSkus;
    public static boolean fullVersionOwned;
    public static final HashMap<String,SkuDetails> skuDetailsCache;
    public static String cachePrefix = "";


    static {
        instance = new BillingManager();
        skuDetailsCache = new HashMap();
        allInAppSkus = new ArrayList();
        purchasedSkus = new ArrayList();
    }

    /**
     * The previous reference is cleared before being replaced.
     */
    public static void setActivity(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (refActivity != null) {
            BillingManager.getActivityRef().clear();
        }
        refActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Uses the cached details if present. Otherwise calls querySkuDetails, which blocks the
     * calling thread until the query answers; the query answers on the UI thread, so from there it
     * runs on a thread of its own.
     */
    public static void launchPurchaseFlow(InappProductDetailsActivity activity, String sku) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!skuDetailsCache.containsKey(sku) && Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> launchPurchaseFlow(activity, sku)).start();
            return;
        }
        SkuDetails skuDetails = null;
        if (!skuDetailsCache.containsKey(sku)) {
            skuDetails = BillingManager.querySkuDetails(sku);
            if (skuDetails == null) {
                activity.runOnUiThread(new DeferredActionRunnable(2, activity));
                return;
            }
        } else {
            skuDetails = BillingManager.skuDetailsCache.get(sku);
            // A cached entry mapped to null ends silently without launching a flow.
            if (skuDetails == null)
                return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        getBillingClient().launchBillingFlow(activity, flowParams);
    }

    /**
     * Blocks on the latch until SkuDetailsCallback answers. Returns null when the query fails or
     * finds nothing. Checked exceptions such as InterruptedException propagate unchecked through
     * rethrow.
     */
    public static SkuDetails querySkuDetails(String sku) {
        try {
            Intrinsics.checkNotNullParameter(sku, "sku");
            ArrayList products = new ArrayList();
            products.add(sku);
            SkuDetailsParams skuParams = SkuDetailsParams.newBuilder().setSkusList(new ArrayList(products)).setType("inapp").build();

            final CountDownLatch latch = new CountDownLatch(1);
            final Ref.ObjectRef skuHolder = new Ref.ObjectRef();

            getBillingClient().querySkuDetailsAsync(skuParams, new SkuDetailsCallback(skuHolder, latch));

            latch.await();
            return (SkuDetails) skuHolder.element;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Waits up to 2000 ms, in 100 ms steps, for billingClient to be set. If it is still null, the
     * callback (if any) gets one error entry ("Not Initialized", -1, 999).
     */
    public static void refreshPurchases(Context context, ProductListCallback callback) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            final ArrayList<PurchaseInfoResult> productDetails = new ArrayList<>();
            if (billingClient == null) {
                long now = System.currentTimeMillis();
                while(billingClient == null && System.currentTimeMillis() < now + 2000L) {
                    Thread.sleep(100L);
                }

                if(billingClient == null) {
                    productDetails.add(
                            new PurchaseInfoResult("error", "Not Initialized", -1, 999));
                    if (callback != null) {
                        callback.onProductsLoaded(productDetails);
                    }
                    return;
                }
            }

            BillingClient client = getBillingClient();
            PurchaseResultHandler handler = new PurchaseResultHandler(context, productDetails, callback);
            // Queries owned in-app purchases; on a failure or timeout the handler gets the error result.
            client.queryPurchasesAsync("inapp", handler);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Throws if setActivity was never called. Does nothing once the activity has been
        // collected.
        final Activity activity = (Activity) getActivityRef().get();
        if(activity != null) {
            final BillingResultHolder purchaseResultObject = new BillingResultHolder(billingResult);
            // Purchases are refreshed only when the response code is 0. Any other result goes to
            // ProfileOrBillingRunnable on the UI thread.
            boolean needRefresh = purchaseResultObject.result.getResponseCode() == 0;

            if (needRefresh) {
                refreshPurchases(activity, null);
            } else {
                activity.runOnUiThread(new ProfileOrBillingRunnable(1, activity, purchaseResultObject));
            }
        }
    }

    /**
     * Throws instead of returning null. refreshPurchases reads the field directly to wait for it.
     */
    public static final BillingClient getBillingClient() {
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
        return client;
    }

    public static final WeakReference<Activity> getActivityRef() {
        WeakReference<Activity> ref = refActivity;
        if (ref == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refActivity");
            throw null;
        }
        return ref;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    /**
     * Downloads SKUs, one per non-blank line, from urls[0] in the background. The result then
     * feeds a details query in onPostExecute.
     */
    public static final class InAppListFetchTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] urls) {
            Intrinsics.checkNotNullParameter(urls, "urls");
            // With no URL the task returns an empty list.
            List result = CollectionsKt.emptyList();

            if(urls.length != 0) {
                String url = (String) urls[0];

                ArrayList<String> inputList = new ArrayList<String>();
                try {

                    BufferedReader input = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream()));
                    try {
                        String line;
                        while ((line = input.readLine()) != null)
                            if (!StringsKt.isBlank(line))
                                inputList.add(line);

                    } catch (Throwable readError) {
                        // The reader is closed with the read error attached, then the error is
                        // rethrown to the outer catch.
                        CloseableKt.closeFinally(input, readError);
                        throw readError;
                    }
                    CloseableKt.closeFinally(input, null);

                    // Only the all_inapps.txt list is cached. An empty download falls back to the
                    // saved "cachedSkus" set, and a non-empty one replaces it.
                    if (url.endsWith("all_inapps.txt")) {
                        if (inputList.isEmpty()) {
                            Context context = getActivityRef().get();
                            if (context != null) {
                                Set emptySet = SetsKt.emptySet();
                                Set cachedSkus = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("cachedSkus", emptySet);
                                result = CollectionsKt.toList(cachedSkus != null ? cachedSkus : emptySet);
                            }
                            allInAppSkus.addAll(result);
                            Logger.log("InApp Purchase", "Cannot retrieve full list of in-app purchases, using cache.");
                        } else {
                            Context context = getActivityRef().get();
                            if (context != null) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putStringSet("cachedSkus", CollectionsKt.toSet(inputList))
                                        .apply();
                            }
                        }
                    }
                } catch (Exception exc) {
                    // Any failure is logged, and the lines read before it are still returned.
                    Logger.logError("Upgrades", "Error retrieving temporary Upgrade info: " + exc.getMessage());
                }
                result = inputList;
            }
            return result;
        }

        @Override
        public final void onPostExecute(final Object result) {
            // An empty result posts ValuePackWarning instead of adding SKUs.
            Collection collection = (List) result;
            Intrinsics.checkNotNullParameter(collection, "result");
            if (!collection.isEmpty())
                allInAppSkus.addAll(collection);
            else {
                final Activity activity = getActivityRef().get();
                if(activity != null)
                    activity.runOnUiThread(new ValuePackWarning());
            }

            ArrayList<String> skuList = new ArrayList();
            skuList.add("touchportal_full_version");
            skuList.add("tp_uprade_sliders");
            skuList.add("tp_graphics_upgrade_edge");
            skuList.add("tp_graphics_upgrade_eighties");
            skuList.add("tp_graphics_upgrade_rgb");
            skuList.add("tp_graphics_upgrade_retro_scifi");
            skuList.add("tp_graphics_upgrade_icon_editor");
            skuList.add("tp_upgrade_multiple_devices");

            // The fixed SKUs come first and the downloaded ones follow. Duplicates are not
            // removed.
            skuList.addAll(allInAppSkus);

            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skuList)).setType("inapp").build();

            BillingManager.getBillingClient().querySkuDetailsAsync(params, new PurchaseUtils());
            Activity activity = getActivityRef().get();
            if (activity != null) {
                BillingManager.refreshPurchases(activity, null);
            }
        }
    }

    /**
     * Any SKU outside the six named ones gets "Value Pack (sku)". A null sku yields "Value Pack
     * (null)".
     */
    public static String getProductTitle(String sku) {
        if (sku != null) {
            switch(sku) {
                case "tp_upgrade_multiple_devices":
                    return "Multiple Devices Upgrade";
                case "tp_graphics_upgrade_rgb":
                    return "RGB Upgrade";
                case "tp_graphics_upgrade_retro_scifi":
                    return "RetroLC Upgrade";
                case "touchportal_full_version":
                    return "Pro Upgrade";
                case "tp_graphics_upgrade_edge":
                    return "Edge Upgrade";
                case "tp_graphics_upgrade_icon_editor":
                    return "Icon Editor Upgrade";
                default:
                    break;
            }
        }
        return "Value Pack (" + sku + ")";
    }

    /**
     * The six named SKUs report their flag. Every other SKU is owned when purchasedSkus holds it.
     */
    public static boolean isOwned(String sku) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        switch(sku) {
            case "tp_upgrade_multiple_devices":
                return upgradeMultipleDevicesOwned;
            case "tp_graphics_upgrade_rgb":
                return rgbUpgradeOwned;
            case "tp_graphics_upgrade_retro_scifi":
                return retroSciFiUpgradeOwned;
            case "touchportal_full_version":
                return fullVersionOwned;
            case "tp_graphics_upgrade_edge":
                return edgeUpgradeOwned;
            case "tp_graphics_upgrade_icon_editor":
                return iconEditorUpgradeOwned;
            default:
                break;
        }
        return purchasedSkus.contains(sku);

    }

    /**
     * "-1" always counts as owned. Each other known id maps to one upgrade flag, for example "201"
     * to RGB. Unknown ids return false.
     */
    public static boolean isPurchaseIdOwned(String idRaw) {
        Intrinsics.checkNotNullParameter(idRaw, "idRaw");
        switch(idRaw) {
            case "-1":
                return true;
            case "101":
                return edgeUpgradeOwned;
            case "201":
                return rgbUpgradeOwned;
            case "501":
                return retroSciFiUpgradeOwned;
            case "601":
                return iconEditorUpgradeOwned;
            case "701":
                return upgradeMultipleDevicesOwned;
            default:
                break;
        }

        return false;
    }
    /**
     * sku must not be null, since a switch on a null String throws NullPointerException. The six
     * named SKUs set their flag. Others are added to or removed from purchasedSkus without
     * creating duplicates.
     */
    public static void setOwned(String sku, boolean b) {
        switch(sku) {
            case "tp_upgrade_multiple_devices":
                upgradeMultipleDevicesOwned = b;
                return;
            case "tp_graphics_upgrade_rgb":
                rgbUpgradeOwned = b;
                return;
            case "tp_graphics_upgrade_retro_scifi":
                retroSciFiUpgradeOwned = b;
                return;
            case "touchportal_full_version":
                fullVersionOwned = b;
                return;
            case "tp_graphics_upgrade_edge":
                edgeUpgradeOwned = b;
                return;
            case "tp_graphics_upgrade_icon_editor":
                iconEditorUpgradeOwned = b;
                return;
            default:
                break;
        }

        ArrayList arr = purchasedSkus;
        if (!arr.contains(sku) && b) {
            arr.add(sku);
        } else if (arr.contains(sku) && !b) {
            arr.remove(sku);
        }
    }

    public interface CompletionCallback {
        void onFinished();
    }
}
