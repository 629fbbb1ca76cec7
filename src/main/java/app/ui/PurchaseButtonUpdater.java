package app.ui;

import android.widget.Button;

import rils.apps.touchportal.InappProductDetailsActivity;
import rils.apps.touchportal.R;

/**
 * Restyles the purchase button. The only constructor fixes owned to false and price to empty, so
 * run always takes the first branch.
 */
public final class PurchaseButtonUpdater implements Runnable {
    public final boolean owned;
    public final InappProductDetailsActivity activity;
    public final String price;

    public PurchaseButtonUpdater(InappProductDetailsActivity activity) {
        this.owned = false;
        this.activity = activity;
        this.price = "";
    }

    @Override
    public final void run() {
        InappProductDetailsActivity activity = this.activity;
        String price = this.price;

        Button btn;
        int clr;

        if (!this.owned) {
            com.google.android.material.datepicker.c_2 binding = activity.binding;
            ((Button)binding.b).setText((CharSequence)activity.getString(R.string.Purchase_already_bought));
            // The binding is re-read before each use, so every call acts on whatever binding the
            // activity holds at that moment.
            binding = activity.binding;

            ((Button)binding.b).setTextSize(16.0F);
            binding = activity.binding;
            
            btn = (Button)binding.b;
            clr = -3355444;
        } else {
            com.google.android.material.datepicker.c_2 binding = activity.binding;
            ((Button)binding.b).setTextSize(16.0F);
            binding = activity.binding;
            
            ((Button)binding.b).setText((CharSequence)price);

            binding = activity.binding;
            
            btn = (Button)binding.b;
            clr = activity.getResources().getColor(R.color.colorAccent);
        }

        // Both branches only choose the button and colour; the background is applied once here.
        btn.setBackgroundColor(clr);
    }
}
