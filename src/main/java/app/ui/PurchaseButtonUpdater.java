/*
 * A Runnable that restyles the purchase button of an InappProductDetailsActivity through its view
 * binding. One branch shows the already-bought text, the other shows the stored price on the
 * accent color, and both set 16 sp text. The chosen background color is applied once at the end.
 */
package app.ui;

import android.widget.Button;

import rils.apps.touchportal.InappProductDetailsActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.databinding.ActivityInappProductDetailsBinding;

public final class PurchaseButtonUpdater implements Runnable {
    public final boolean owned;
    public final InappProductDetailsActivity activity;
    public final String price;

    /**
     * This is the only constructor. It fixes the final fields owned to false and price to empty.
     */
    public PurchaseButtonUpdater(InappProductDetailsActivity activity) {
        this.owned = false;
        this.activity = activity;
        this.price = "";
    }

    @Override
    public final void run() {
        // The method changes views, so it has to run on the UI thread, for example posted through
        // runOnUiThread.
        InappProductDetailsActivity activity = this.activity;
        String price = this.price;

        Button btn;
        int clr;

        if (!this.owned) {
            ActivityInappProductDetailsBinding binding = activity.binding;
            ((Button)binding.purchaseButton).setText((CharSequence)activity.getString(R.string.Purchase_already_bought));
            binding = activity.binding;

            ((Button)binding.purchaseButton).setTextSize(16.0F);
            binding = activity.binding;
            
            btn = (Button)binding.purchaseButton;
            // A fixed packed ARGB color used as the background for this branch.
            clr = -3355444;
        } else {
            ActivityInappProductDetailsBinding binding = activity.binding;
            ((Button)binding.purchaseButton).setTextSize(16.0F);
            binding = activity.binding;
            
            ((Button)binding.purchaseButton).setText((CharSequence)price);

            binding = activity.binding;
            
            btn = (Button)binding.purchaseButton;
            clr = activity.getResources().getColor(R.color.colorAccent);
        }

        // Both branches only choose a button and a color, so this single call applies the
        // background for either path.
        btn.setBackgroundColor(clr);
    }
}
