/*
 * Checks which purchases the app counts as owned after the store answers, and what it does with
 * them. Each test installs the billing service, points the connection at a closed port, and seeds
 * purchases with store.hold. It then lets MainActivity's start query them, or re-runs the query
 * with requery. Results are read from BillingManager's static flags, purchasedSkus,
 * skuDetailsCache and cachePrefix. Because these are static and outlive a test, tearDown resets
 * them through resetOwnership, which RatingPromptTest and ShopTest also call.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.connection.TestDesktopServer.idleUntil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connection.TestDesktopServer;
import app.ui.PreferenceOrPurchaseListener;
import playstore.PlayBillingService;
import rils.apps.touchportal.R;
import rils.apps.touchportal.SettingsActivity;

/**
 * Ownership as the store reports it: MainActivity's start queries the Play billing stand-in and
 * PurchaseResultHandler's flags gate the app. Only the tests' own calls give the store a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnershipTest {
    /**
     * Six product ids in a fixed order: index 0 is the Pro product and 1 to 5 are the upgrades, so
     * the upgrade loop can start at 1 and compare positions.
     */
    static final String[] IDS = {"touchportal_full_version", "tp_graphics_upgrade_edge", "tp_graphics_upgrade_rgb",
            "tp_graphics_upgrade_retro_scifi", "tp_graphics_upgrade_icon_editor", "tp_upgrade_multiple_devices"};
    /**
     * Purchase ids paired with IDS by index, so one index checks both lookups; for example, index
     * 2 pairs "201" with tp_graphics_upgrade_rgb.
     */
    static final String[] NUMBERS = {"1", "101", "201", "501", "601", "701"};

    final Context context = RuntimeEnvironment.getApplication();
    final String pkg = context.getPackageName();
    private PlayBillingService store;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A new service instance per test, registered as the Play billing service before any
        // activity starts, because MainActivity's start binds to it.
        store = PlayStore.install();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A closed loopback port: the start's connection fails at once, billing goes on.
        prefs.edit().putString("Settings_Connection_IpAddress", "127.0.0.1").putString("Settings_Connection_Port_2", "1")
                .putBoolean("Settings_First_Install", false).commit();
    }

    @After
    public void tearDown() {
        resetOwnership();
    }

    /**
     * Clears every ownership trace a test can leave: each known id set to not owned, then the
     * purchased list, the cached product details and the stored proof. Emptying skuDetailsCache
     * matters because startMain waits for that cache to fill, and a leftover entry would let the
     * wait pass early.
     */
    static void resetOwnership() {
        for (String id : IDS) {
            BillingManager.setOwned(id, false);
        }
        BillingManager.purchasedSkus.clear();
        BillingManager.skuDetailsCache.clear();
        BillingManager.cachePrefix = "";
    }

    /** The purchases query that the app runs on a purchase or a restore, until it has answered. */
    static List<PurchaseInfoResult> requery(Context context) {
        List<PurchaseInfoResult> results = new ArrayList<>();
        // refreshPurchases hands its results to the callback. idleUntil keeps running queued work
        // until the supplier returns non-null, so while the list is empty the lambda returns null
        // and an empty answer reads as not yet answered.
        BillingManager.refreshPurchases(context, results::addAll);
        return idleUntil(() -> results.isEmpty() ? null : results);
    }

    @Test
    public void heldProIsOwnedAcknowledgedAndReportedToTheServer() throws Exception {
        // Pro is held with false as its last argument, and the test later waits for the store to
        // report that token as acknowledged by the app.
        String token = store.hold(pkg, "touchportal_full_version", 0, false);
        try (TestDesktopServer server = new TestDesktopServer()) {
            // Replaces the closed-port settings from setUp, so this start connects to the test
            // server and authenticate returns the app's message.
            server.pointSettingsHere();
            PlayStore.startMain();
            JSONObject auth = server.authenticate();
            // Upgrades are reported by purchase id: "1" is the held Pro product and "101" is the
            // edge upgrade, which is not held.
            assertTrue(auth.getJSONObject("upgrades").getBoolean("1"));
            assertFalse(auth.getJSONObject("upgrades").getBoolean("101"));
        }
        assertTrue(BillingManager.fullVersionOwned);
        // cachePrefix holds the Pro purchase's JSON as proof, so its purchaseToken must equal the
        // held token.
        assertEquals(token, new JSONObject(BillingManager.cachePrefix).getString("purchaseToken"));
        // Acknowledgement may land after the start's wait, so the store is polled rather than
        // checked once.
        idleUntil(() -> store.isAcknowledged(token));
    }

    @Test
    public void eachUpgradeIsOwnedFromItsProductId() throws Exception {
        PlayStore.startMain();
        // Each pass holds one more upgrade and checks all five. For example, when i is 2, the edge
        // and RGB upgrades (j 1 and 2) must be owned and j 3 to 5 must not, by product id and by
        // NUMBERS alike.
        for (int i = 1; i < IDS.length; i++) {
            store.hold(pkg, IDS[i], 0, true);
            requery(context);
            for (int j = 1; j < IDS.length; j++) {
                assertEquals(IDS[i] + " -> " + IDS[j], j <= i, BillingManager.isOwned(IDS[j]));
                assertEquals(NUMBERS[j], j <= i, BillingManager.isPurchaseIdOwned(NUMBERS[j]));
            }
        }
        // No upgrade implies Pro, even with all five held.
        assertFalse(BillingManager.fullVersionOwned);
        // Legacy products are recognised but unlock nothing.
        store.hold(pkg, "tp_uprade_sliders", 0, true);
        store.hold(pkg, "tp_graphics_upgrade_eighties", 0, true);
        requery(context);
        // purchasedSkus stays empty here even though the five upgrades from the loop are still
        // held.
        assertTrue(BillingManager.purchasedSkus.isEmpty());
        assertFalse(BillingManager.isOwned("tp_uprade_sliders"));
    }

    @Test
    public void valuePackMarkersUnlockTheirUpgradesOnceAcknowledged() throws Exception {
        // Two value packs are held before the start, the first with true and the second with false
        // as the last argument.
        store.hold(pkg, "custom_inapp_tp_aa_ee_summer", 0, true);
        String winter = store.hold(pkg, "custom_inapp_tp_cc_winter", 0, false);
        PlayStore.startMain();

        assertTrue(BillingManager.fullVersionOwned);
        assertTrue(BillingManager.rgbUpgradeOwned);
        // Multiple devices stays locked until the winter pack's acknowledgement is recorded and
        // the purchases are queried again.
        assertFalse(BillingManager.upgradeMultipleDevicesOwned);
        assertFalse(BillingManager.edgeUpgradeOwned || BillingManager.iconEditorUpgradeOwned || BillingManager.retroSciFiUpgradeOwned);
        assertTrue(BillingManager.isOwned("custom_inapp_tp_aa_ee_summer"));
        // Only the Pro product carries a proof.
        assertEquals("", BillingManager.cachePrefix);

        // The winter pack's acknowledgement happens in the background; only a requery after it
        // turns on upgradeMultipleDevicesOwned.
        idleUntil(() -> store.isAcknowledged(winter));
        requery(context);
        assertTrue(BillingManager.upgradeMultipleDevicesOwned);
    }

    @Test
    public void pendingPurchaseIsListedAsNotRestoredAndUnlocksNothing() throws Exception {
        // Pro is held in state 4 instead of 0; the app must neither unlock it nor list it as
        // restored.
        store.hold(pkg, "touchportal_full_version", 4, false);
        PlayStore.startMain();
        assertFalse(BillingManager.fullVersionOwned);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen's first fragment holds the Restore_Purchases preference, whose click
        // runs the restore query.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        AlertDialog result = ShopTest.nextAlert(fragment.findPreference("Restore_Purchases")::performClick);
        assertEquals(settings.getString(R.string.InApp_Restore_ok_title), shadowOf(result).getTitle().toString());
        // The message ends with the not-restored text followed by the product's name, so Pro is
        // listed by name while staying locked.
        assertTrue(shadowOf(result).getMessage().toString().endsWith(settings.getString(R.string.InApp_result_not_restored) + " Pro Upgrade"));
        assertFalse(BillingManager.fullVersionOwned);
    }

    static Purchase purchase(String sku) throws Exception {
        // Minimal purchase JSON with only productId and a token built from it, plus an empty
        // signature, enough for a listener to know its product.
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).toString(), "");
    }

    @Test
    public void acknowledgementAnswerSetsOrClearsOwnership() throws Exception {
        // The listeners get acknowledgement answers directly, with no store involved.
        PreferenceOrPurchaseListener listener = new PreferenceOrPurchaseListener(purchase("tp_graphics_upgrade_edge"));
        PreferenceOrPurchaseListener packListener = new PreferenceOrPurchaseListener(purchase("custom_inapp_tp_bb_spring"));

        // Both OK and ITEM_ALREADY_OWNED grant ownership, and a value pack's own id becomes owned.
        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        packListener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build());
        assertTrue(BillingManager.edgeUpgradeOwned);
        assertTrue(BillingManager.isOwned("custom_inapp_tp_bb_spring"));

        // SERVICE_DISCONNECTED keeps edgeUpgradeOwned true, while DEVELOPER_ERROR clears it, so
        // only some failures revoke ownership.
        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build());
        assertTrue(BillingManager.edgeUpgradeOwned);
        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).build());
        assertFalse(BillingManager.edgeUpgradeOwned);
    }
}
