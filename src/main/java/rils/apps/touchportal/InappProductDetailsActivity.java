/*
 * Fills the details screen from the UpgradeInfo in the intent and registers itself with
 * BillingManager. If the extra is missing, the screen closes before anything is filled in. An
 * owned SKU gets its button updated and no click listener. Otherwise a click goes to
 * DialogClickListener.
 */
package rils.apps.touchportal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;
import app.billing.UpgradeInfo;
import app.ui.DialogClickListener;
import app.ui.PurchaseButtonUpdater;
import rils.apps.touchportal.databinding.ActivityInappProductDetailsBinding;

/**
 * Shows one upgrade from the shop (extra "upgrade") with its buy button; an owned upgrade shows
 * the button as already bought.
 */
public final class InappProductDetailsActivity extends AppCompatActivity {
    public UpgradeInfo upgradeInfo;
    public ActivityInappProductDetailsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInappProductDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        // Purchase results are shown on this screen while it is open.
        BillingManager.setActivity(this);
        upgradeInfo = getIntent().getParcelableExtra("upgrade");
        if (upgradeInfo == null) {
            finish();
            return;
        }
        setTitle(upgradeInfo.name);
        binding.title.setText(upgradeInfo.name);
        binding.description.setText(upgradeInfo.secondaryDescription.isEmpty() ? upgradeInfo.description : upgradeInfo.secondaryDescription);
        if (upgradeInfo.imageArray.length > 0) {
            // Only the first image resource is shown; an empty array leaves the layout's own image
            // in place.
            binding.image.setImageResource(upgradeInfo.imageArray[0]);
        }
        if (!upgradeInfo.price.isEmpty()) {
            // An empty price keeps the button text from the layout.
            binding.purchaseButton.setText(upgradeInfo.price);
        }
        if (BillingManager.isOwned(upgradeInfo.sku)) {
            // onCreate already runs on the UI thread, so runOnUiThread executes the updater right
            // away rather than posting it.
            runOnUiThread(new PurchaseButtonUpdater(this));
        } else {
            binding.purchaseButton.setOnClickListener(new DialogClickListener(this, 0));
        }
    }
}
