/*
 * Walks the purchase screens the way a user reaches them: the shop list from MainActivity's menu,
 * a product's details screen with its buy button, and the restore preference in settings. setUp
 * installs the billing service and points the connection at a closed port, and tearDown clears the
 * static ownership state. details and upgrade build a details screen for any product id. nextAlert
 * waits for the alert an action causes, and OwnershipTest uses it too.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.connection.TestDesktopServer.idleUntil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import playstore.PlayBillingService;
import rils.apps.touchportal.InappProductDetailsActivity;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.PurchaseActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.SettingsActivity;

/**
 * The shop, buying and restore as the user reaches them, after MainActivity's own start with the
 * Play billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private PlayBillingService store;

    @Before
    public void setUp() throws Exception {
        store = PlayStore.install();
        // A closed loopback port: the start's connection fails at once, billing goes on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Settings_Connection_IpAddress", "127.0.0.1").putString("Settings_Connection_Port_2", "1")
                .putBoolean("Settings_First_Install", false).commit();
    }

    @After
    public void tearDown() {
        OwnershipTest.resetOwnership();
    }

    static InappProductDetailsActivity details(UpgradeInfo info) {
        Intent intent = new Intent().putExtra("upgrade", info);
        return Robolectric.buildActivity(InappProductDetailsActivity.class, intent).setup().get();
    }

    static UpgradeInfo upgrade(String sku) {
        // Only the product id varies between calls; every other field has the same fixed value.
        return new UpgradeInfo(sku, 1, "Name of " + sku, "Short", "Long", 1, "", "", new Integer[0]);
    }

    /** The next alert dialog after the one shown now. */
    static AlertDialog nextAlert(Runnable action) {
        // Compares by identity with the alert shown before the action, so the lambda returns null
        // until a different alert is latest. An action that shows no new alert keeps idleUntil
        // waiting.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        return idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuShopShowsTheStorePricesAndOwnedCardsSayPurchased() throws Exception {
        // The edge upgrade is held before the start, so the shop must show it as purchased.
        store.hold(RuntimeEnvironment.getApplication().getPackageName(), "tp_graphics_upgrade_edge", 0, true);
        MainActivity main = PlayStore.startMain();
        main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.menu_shop));
        // The menu only starts an intent, so the test builds PurchaseActivity from that intent
        // itself.
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), shop.getComponent().getClassName());

        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, shop).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.upgrades_list);
        // The catalogue download fails here, so the header and the six built-in upgrades show.
        idleUntil(() -> list.getAdapter().getItemCount() == 7);
        // A RecyclerView creates no child rows until it is measured and laid out, so it gets a
        // fixed 1000 by 8000 size here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);

        // Children follow the list order after the header: the Pro card is child 1 and the edge
        // card is child 4.
        View edge = list.getChildAt(4);
        assertEquals("Edges Graphics Upgrade", ((TextView) edge.findViewById(R.id.upgrade_card_title)).getText().toString());
        assertEquals(activity.getString(R.string.purchased), ((TextView) edge.findViewById(R.id.upgrade_card_purchase)).getText().toString());
        View pro = list.getChildAt(1);
        assertEquals("$9.99", ((TextView) pro.findViewById(R.id.upgrade_card_purchase)).getText().toString());

        // A card opens its details with the product's text and its price on the buy button.
        pro.findViewById(R.id.upgrade_card_background).performClick();
        Intent detailsIntent = shadowOf(activity).getNextStartedActivity();
        InappProductDetailsActivity details = Robolectric.buildActivity(InappProductDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("touchportal_full_version", details.upgradeInfo.sku);
        assertEquals("Pro Upgrade", details.binding.title.getText().toString());
        assertEquals(details.getString(R.string.product_fullversion_desc_long), details.binding.description.getText().toString());
        assertEquals("$9.99", details.binding.purchaseButton.getText().toString());
    }

    @Test
    public void buyShowsTheStoresAnswerAndAProductItDoesNotListCannotBeBought() {
        PlayStore.startMain();
        InappProductDetailsActivity pro = details(upgrade("touchportal_full_version"));
        // Buying Pro reaches the store, and its answer is shown as the unavailable billing
        // message.
        AlertDialog answer = nextAlert(pro.binding.purchaseButton::performClick);
        assertEquals(pro.getString(R.string.BillingResult_msg_unavailable), shadowOf(answer).getMessage().toString());

        // A product id the store does not list has no details, so the app shows the
        // no-purchase-info error instead of starting a purchase.
        InappProductDetailsActivity unlisted = details(upgrade("custom_inapp_tp_xx_unlisted"));
        AlertDialog noInfo = nextAlert(unlisted.binding.purchaseButton::performClick);
        assertEquals(unlisted.getString(R.string.Purchase_error_no_purchase_info_from_google), shadowOf(noInfo).getMessage().toString());
    }

    @Test
    public void ownedUpgradeShowsItsButtonAsAlreadyBought() {
        BillingManager.setOwned("tp_graphics_upgrade_rgb", true);
        InappProductDetailsActivity details = details(upgrade("tp_graphics_upgrade_rgb"));
        // The looper idles first so that the screen's posted work runs before the button is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(details.getString(R.string.Purchase_already_bought), details.binding.purchaseButton.getText().toString());
        // An owned upgrade's button reads already bought and has no click listener, so tapping it
        // does nothing.
        assertTrue(!details.binding.purchaseButton.hasOnClickListeners());
    }

    @Test
    public void partlyOwnedValuePackAsksBeforeBuying() {
        // Pro is owned and no MainActivity start has run. The click shows a confirmation dialog,
        // and skuDetailsCache staying empty shows that no product details were fetched first.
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
    public void restoreFromSettingsFindsNothingToRestore() {
        // Nothing is held, so the restore query finds no purchases and the failure title with the
        // no-data message shows.
        PlayStore.startMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        Preference restore = fragment.findPreference("Restore_Purchases");

        AlertDialog result = nextAlert(restore::performClick);
        assertEquals(settings.getString(R.string.InApp_Restore_fail_title), shadowOf(result).getTitle().toString());
        assertEquals(settings.getString(R.string.InApp_Restore_error_no_data_found), shadowOf(result).getMessage().toString());
    }
}
