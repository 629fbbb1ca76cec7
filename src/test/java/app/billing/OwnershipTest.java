package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.events.PurchaseResultHandler;
import app.ui.PreferenceOrPurchaseListener;

/**
 * Ownership as Play reports it: the purchases query feeds PurchaseResultHandler, whose flags gate
 * the app. The billing client is the real one with no Play service, so it is never ready.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnershipTest {
    static final String[] IDS = {"touchportal_full_version", "tp_graphics_upgrade_edge", "tp_graphics_upgrade_rgb",
            "tp_graphics_upgrade_retro_scifi", "tp_graphics_upgrade_icon_editor", "tp_upgrade_multiple_devices"};
    static final String[] NUMBERS = {"1", "101", "201", "501", "601", "701"};

    final Context context = RuntimeEnvironment.getApplication();
    final List<Intent> broadcasts = new ArrayList<>();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        BillingManager.billingClient = BillingClient.newBuilder(context).setListener(BillingManager.instance).enablePendingPurchases().build();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("UPGRADE_INFO_CHANGE"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        resetOwnership();
    }

    static void resetOwnership() {
        for (String id : IDS) {
            BillingManager.setOwned(id, false);
        }
        BillingManager.purchasedSkus.clear();
        BillingManager.skuDetailsCache.clear();
        BillingManager.cachePrefix = "";
    }

    static Purchase purchase(String sku, int jsonState, boolean acknowledged) throws Exception {
        JSONObject json = new JSONObject().put("productId", sku).put("purchaseState", jsonState)
                .put("acknowledged", acknowledged).put("purchaseToken", "token-" + sku)
                .put("packageName", "rils.apps.touchportal").put("purchaseTime", 1700000000000L);
        return new Purchase(json.toString(), "");
    }

    ArrayList<PurchaseInfoResult> feed(Purchase... purchases) {
        ArrayList<PurchaseInfoResult> results = new ArrayList<>();
        new PurchaseResultHandler(context, results, null).onQueryPurchasesResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchases));
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void proIsOwnedBeforeItsAcknowledgementAndBroadcastWithItsProof() throws Exception {
        ArrayList<PurchaseInfoResult> results = feed(purchase("touchportal_full_version", 0, false));

        // The acknowledgement fails (no Play service), which leaves Pro owned.
        assertTrue(BillingManager.fullVersionOwned);
        assertEquals(Collections.singletonList(new PurchaseInfoResult("touchportal_full_version", "Pro Upgrade", 1, 0)), results);
        assertEquals(1, broadcasts.size());
        JSONObject proof = new JSONObject(broadcasts.get(0).getStringExtra("ver"));
        assertEquals("token-touchportal_full_version", proof.getString("purchaseToken"));
        assertEquals("touchportal_full_version", proof.getString("productId"));
        assertEquals(BillingManager.cachePrefix, proof.toString());
    }

    @Test
    public void eachUpgradeIsOwnedFromItsProductIdOnlyOnceAcknowledged() throws Exception {
        for (int i = 1; i < IDS.length; i++) {
            feed(purchase(IDS[i], 0, false));
            assertFalse(IDS[i], BillingManager.isOwned(IDS[i]));
            assertFalse(NUMBERS[i], BillingManager.isPurchaseIdOwned(NUMBERS[i]));

            feed(purchase(IDS[i], 0, true));
            for (int j = 1; j < IDS.length; j++) {
                assertEquals(IDS[i] + " -> " + IDS[j], i == j, BillingManager.isOwned(IDS[j]));
                assertEquals(NUMBERS[j], i == j, BillingManager.isPurchaseIdOwned(NUMBERS[j]));
            }
            assertFalse(BillingManager.fullVersionOwned);
            resetOwnership();
        }
        // Legacy products are recognised but unlock nothing.
        feed(purchase("tp_uprade_sliders", 0, true), purchase("tp_graphics_upgrade_eighties", 0, true));
        assertTrue(BillingManager.purchasedSkus.isEmpty());
        assertFalse(BillingManager.isOwned("tp_uprade_sliders"));
    }

    @Test
    public void valuePackMarkersUnlockTheirUpgradesOnceAcknowledged() throws Exception {
        feed(purchase("custom_inapp_tp_aa_ee_summer", 0, true), purchase("custom_inapp_tp_cc_winter", 0, false));

        assertTrue(BillingManager.fullVersionOwned);
        assertTrue(BillingManager.rgbUpgradeOwned);
        assertFalse(BillingManager.upgradeMultipleDevicesOwned);
        assertFalse(BillingManager.edgeUpgradeOwned || BillingManager.iconEditorUpgradeOwned || BillingManager.retroSciFiUpgradeOwned);
        assertTrue(BillingManager.isOwned("custom_inapp_tp_aa_ee_summer"));
        assertFalse(BillingManager.isOwned("custom_inapp_tp_cc_winter"));
        // Only Pro carries a proof.
        assertNull(broadcasts.get(0).getStringExtra("ver"));
    }

    @Test
    public void pendingPurchaseIsListedAsNotRestoredAndUnlocksNothing() throws Exception {
        ArrayList<PurchaseInfoResult> results = feed(purchase("touchportal_full_version", 4, false));

        assertFalse(BillingManager.fullVersionOwned);
        assertEquals(111, results.get(0).errorCode);
    }

    @Test
    public void acknowledgementAnswerSetsOrClearsOwnership() throws Exception {
        Purchase pack = purchase("custom_inapp_tp_bb_spring", 0, true);
        PreferenceOrPurchaseListener listener = new PreferenceOrPurchaseListener(purchase("tp_graphics_upgrade_edge", 0, false));
        PreferenceOrPurchaseListener packListener = new PreferenceOrPurchaseListener(pack);

        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        packListener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build());
        assertTrue(BillingManager.edgeUpgradeOwned);
        assertTrue(BillingManager.isOwned("custom_inapp_tp_bb_spring"));

        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build());
        assertTrue(BillingManager.edgeUpgradeOwned);
        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).build());
        assertFalse(BillingManager.edgeUpgradeOwned);
    }

    @Test
    public void purchasesQueryWithoutPlayReportsTheErrorAndUnlocksNothing() {
        final List<PurchaseInfoResult> got = new ArrayList<>();
        BillingManager.refreshPurchases(context, got::addAll);

        assertEquals(Collections.singletonList(new PurchaseInfoResult("error", "Querying purchased failed", -1, 998)), got);
        assertTrue(broadcasts.isEmpty());
        for (String id : IDS) {
            assertFalse(id, BillingManager.isOwned(id));
        }
    }
}
