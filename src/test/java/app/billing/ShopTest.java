package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import rils.apps.touchportal.InappProductDetailsActivity;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.PurchaseActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.SettingsActivity;

/**
 * The shop and restore as the user reaches them, with the real billing client and no Play service:
 * the library answers unavailable and everything stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @After
    public void tearDown() {
        OwnershipTest.resetOwnership();
    }

    /** Runs the main looper until the condition holds; background tasks finish meanwhile. */
    static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        T result;
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
        return result;
    }

    static InappProductDetailsActivity details(UpgradeInfo info) {
        Intent intent = new Intent().putExtra("upgrade", info);
        return Robolectric.buildActivity(InappProductDetailsActivity.class, intent).setup().get();
    }

    static UpgradeInfo upgrade(String sku) {
        return new UpgradeInfo(sku, 1, "Name of " + sku, "Short", "Long", 1, "", "", new Integer[0]);
    }

    @Test
    public void startUpConnectsTheBillingClientAndStaysUnpaid() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();

        assertNotNull(BillingManager.billingClient);
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, BillingManager.billingClient.getConnectionState());
        assertEquals(controller.get(), BillingManager.getActivityRef().get());
        assertTrue(!BillingManager.fullVersionOwned && BillingManager.purchasedSkus.isEmpty());
        controller.destroy();
    }

    @Test
    public void menuShopListsTheCatalogueAndOwnedCardsSayPurchased() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shop));
        Intent shop = shadowOf(main).getNextStartedActivity();
        controller.pause().stop().destroy();
        assertEquals(PurchaseActivity.class.getName(), shop.getComponent().getClassName());

        BillingManager.setOwned("tp_graphics_upgrade_edge", true);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, shop).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.upgrades_list);
        // The catalogue download fails here, so the header and the six built-in upgrades show.
        await(() -> list.getAdapter().getItemCount() == 7);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);

        View edge = list.getChildAt(4);
        assertEquals("Edges Graphics Upgrade", ((TextView) edge.findViewById(R.id.upgrade_card_title)).getText().toString());
        assertEquals(activity.getString(R.string.purchased), ((TextView) edge.findViewById(R.id.upgrade_card_purchase)).getText().toString());
        View pro = list.getChildAt(1);
        assertEquals("", ((TextView) pro.findViewById(R.id.upgrade_card_purchase)).getText().toString());

        // A card opens its details with the product's text and a buy button.
        pro.findViewById(R.id.upgrade_card_background).performClick();
        Intent detailsIntent = shadowOf(activity).getNextStartedActivity();
        InappProductDetailsActivity details = Robolectric.buildActivity(InappProductDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("touchportal_full_version", details.upgradeInfo.sku);
        assertEquals("Pro Upgrade", details.binding.title.getText().toString());
        assertEquals(details.getString(R.string.product_fullversion_desc_long), details.binding.description.getText().toString());
        assertEquals(details.getString(R.string.Purchase_buy), details.binding.purchaseButton.getText().toString());
    }

    @Test
    public void ownedUpgradeShowsItsButtonAsAlreadyBought() {
        BillingManager.setOwned("tp_graphics_upgrade_rgb", true);
        InappProductDetailsActivity details = details(upgrade("tp_graphics_upgrade_rgb"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(details.getString(R.string.Purchase_already_bought), details.binding.purchaseButton.getText().toString());
        assertTrue(!details.binding.purchaseButton.hasOnClickListeners());
    }

    @Test
    public void buyWithBillingUnavailableShowsWhyItFailed() throws Exception {
        BillingManager.billingClient = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener(BillingManager.instance).enablePendingPurchases().build();
        // Without product details from Play the purchase cannot start.
        InappProductDetailsActivity details = details(upgrade("touchportal_full_version"));
        details.binding.purchaseButton.performClick();
        AlertDialog noInfo = await(ShopTest::latestAlert);
        assertEquals(details.getString(R.string.Purchase_error_no_purchase_info_from_google), shadowOf(noInfo).getMessage().toString());

        // With details (a test's own) the flow starts, and the library's answer is shown.
        BillingManager.skuDetailsCache.put("touchportal_full_version", new SkuDetails(
                "{\"productId\":\"touchportal_full_version\",\"type\":\"inapp\",\"price\":\"$9\",\"title\":\"Pro\",\"description\":\"d\"}"));
        noInfo.dismiss();
        details.binding.purchaseButton.performClick();
        AlertDialog answer = await(() -> latestAlert() == noInfo ? null : latestAlert());
        assertEquals(details.getString(R.string.BillingResult_msg_service_disconnected), shadowOf(answer).getMessage().toString());
        assertTrue(!BillingManager.fullVersionOwned);
    }

    @Test
    public void partlyOwnedValuePackAsksBeforeBuying() {
        BillingManager.setOwned("touchportal_full_version", true);
        InappProductDetailsActivity details = details(upgrade("custom_inapp_tp_aa_bb_pack"));
        details.binding.purchaseButton.performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(details.getString(R.string.InApp_ValuePack_partially_owned_body),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertTrue(BillingManager.skuDetailsCache.isEmpty());
    }

    @Test
    public void restoreFromSettingsShowsTheError() {
        BillingManager.billingClient = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener(BillingManager.instance).enablePendingPurchases().build();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        Preference restore = fragment.findPreference("Restore_Purchases");
        restore.performClick();

        AlertDialog result = await(ShopTest::latestAlert);
        assertEquals(settings.getString(R.string.InApp_Restore_fail_title), shadowOf(result).getTitle().toString());
        assertEquals(settings.getString(R.string.InApp_Restore_error_google_services_not_available), shadowOf(result).getMessage().toString());
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
