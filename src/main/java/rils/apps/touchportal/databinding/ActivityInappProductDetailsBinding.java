/*
 * Inflates the product details layout once and looks up its four views, keeping them in final
 * fields for the activity to fill.
 */
package rils.apps.touchportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import rils.apps.touchportal.R;

/**
 * View binding of activity_inapp_product_details: the root and the views the details screen fills.
 */
public final class ActivityInappProductDetailsBinding {
    public final View root;
    public final ImageView image;
    public final TextView title;
    public final TextView description;
    public final Button purchaseButton;

    /**
     * The constructor is private, so instances come only from inflate. findViewById gives null for
     * any id the layout lacks.
     */
    private ActivityInappProductDetailsBinding(View root) {
        this.root = root;
        this.image = root.findViewById(R.id.inapp_details_image);
        this.title = root.findViewById(R.id.inapp_details_title);
        this.description = root.findViewById(R.id.inapp_details_description);
        this.purchaseButton = root.findViewById(R.id.inapp_details_purchase_button);
    }

    public static ActivityInappProductDetailsBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are dropped; setContentView later attaches
        // it at full size.
        return new ActivityInappProductDetailsBinding(inflater.inflate(R.layout.activity_inapp_product_details, null, false));
    }
}
