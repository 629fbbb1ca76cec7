/*
 * Binds a list of UpgradeInfo items to a RecyclerView with two row kinds, purchasable cards and
 * section headers. Each row's view type is the ordinal of the item's category from
 * EnumOrdinals.ordinal: 0 and 1 inflate the card layout into UpgradeCardHolder, and 2 inflates the
 * header layout into HeaderHolder. onBindViewHolder repeats the same ordinal check, so the holder
 * created for a position matches the cast used when binding it. Cards ask BillingManager.isOwned
 * for ownership and pick their text, icon and background from ownership, category and upgradeType.
 */
package app.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingManager;
import app.billing.UpgradeInfo;
import rils.apps.touchportal.R;
import support.EnumOrdinals;
import kotlin.jvm.internal.Intrinsics;

public final class UpgradesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as passed to the constructor and read by position for count, type and binding.
     */
    public final List<UpgradeInfo> items;

    /**
     * Holder for header rows (view type 2). Both views must exist in the header layout.
     */
    public static final class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView descriptionText;

        public HeaderHolder(final View view) {
            super(view);
            titleText = view.findViewById(R.id.upgrade_header_card_title);
            descriptionText = view.findViewById(R.id.upgrade_header_card_description);
        }
    }

    /**
     * Holder for card rows (view types 0 and 1); all five views come from the card layout.
     */
    public final static class UpgradeCardHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout background;
        public final ImageView prefixImage;
        public final TextView purchaseText;
        public final TextView descriptionText;
        public final TextView titleText;

        @Override
        public final String toString() {
            // Appends the card's description text in single quotes after the default holder text.
            return super.toString() + " '" + descriptionText.getText() + "'";
        }

        public UpgradeCardHolder(final View view) {
            super(view);
            titleText = view.findViewById(R.id.upgrade_card_title);
            descriptionText = view.findViewById(R.id.upgrade_card_description);
            purchaseText = view.findViewById(R.id.upgrade_card_purchase);
            prefixImage = view.findViewById(R.id.upgrade_card_prefix_image);
            background = view.findViewById(R.id.upgrade_card_background);
        }
    }

    public UpgradesAdapter(final ArrayList<UpgradeInfo> upgradeInfoList) {
        items = upgradeInfoList;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(final int n) {
        // Must agree with onCreateViewHolder and onBindViewHolder, which both treat 0 and 1 as
        // cards and 2 as a header.
        return EnumOrdinals.ordinal(items.get(n).category);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Types 0 and 1 are built identically here; how a card looks is decided only when it is
        // bound.
        switch (n) {
            case 0: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_upgrades, viewGroup, false);
                return new UpgradeCardHolder(view);
            }
            case 1: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_upgrades, viewGroup, false);
                return new UpgradeCardHolder(view);
            }
            case 2: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_header_for_upgrades, viewGroup, false);
                return new HeaderHolder(view);
            }
            // Any other ordinal throws, so a new category needs a case here and a branch in
            // onBindViewHolder.
            default: {
                throw new IllegalArgumentException("Invalid view type");
            }
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
        final UpgradeInfo upgradeInfo = items.get(n);
        final int viewType = EnumOrdinals.ordinal(upgradeInfo.category);
        final String description = upgradeInfo.description;
        final String name = upgradeInfo.name;
        if (viewType == 0 || viewType == 1) {
            final UpgradeCardHolder upgradeCardHolder = (UpgradeCardHolder) holder;
            upgradeCardHolder.titleText.setText(name);
            upgradeCardHolder.descriptionText.setText(description);
            // Owned upgrades show the purchased text and a grey background whatever their type;
            // only the icon depends on upgradeType.
            if (BillingManager.isOwned(upgradeInfo.sku)) {
                upgradeCardHolder.purchaseText.setText(upgradeCardHolder.prefixImage.getContext().getString(R.string.purchased));
                upgradeCardHolder.background.setBackground(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.card_gradient_grey, (Resources.Theme)null));
                // Only upgradeType 2 and 1 set an icon; other values leave prefixImage as it was.
                switch (upgradeInfo.upgradeType) {
                    case 2: {
                        upgradeCardHolder.prefixImage.setImageDrawable(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.upgrade_gu_prefix, (Resources.Theme)null));
                        break;
                    }
                    case 1: {
                        upgradeCardHolder.prefixImage.setImageDrawable(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.upgrade_pro_prefix, (Resources.Theme)null));
                        break;
                    }
                }
            }
            else {
                // Unowned cards show the item's price in the purchase view.
                upgradeCardHolder.purchaseText.setText(upgradeInfo.price);
                // When category equals 2 the card gets the promo icon and gold background
                // regardless of upgradeType.
                if (upgradeInfo.category == 2) {
                    upgradeCardHolder.prefixImage.setImageDrawable(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.upgrade_promo_pack_prefix, (Resources.Theme)null));
                    upgradeCardHolder.background.setBackground(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.card_gradient_gold, (Resources.Theme)null));
                }
                else {
                    // Otherwise upgradeType 2 gets its icon with a green background and 1 its icon
                    // with a blue one; other values change neither view.
                    switch (upgradeInfo.upgradeType) {
                        case 2: {
                            upgradeCardHolder.prefixImage.setImageDrawable(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.upgrade_gu_prefix, (Resources.Theme)null));
                            upgradeCardHolder.background.setBackground(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.card_gradient_green, (Resources.Theme)null));
                            break;
                        }
                        case 1: {
                            upgradeCardHolder.prefixImage.setImageDrawable(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.upgrade_pro_prefix, (Resources.Theme)null));
                            upgradeCardHolder.background.setBackground(ResourcesCompat.getDrawable(upgradeCardHolder.prefixImage.getContext().getResources(), R.drawable.card_gradient_blue, (Resources.Theme)null));
                            break;
                        }
                    }
                }
            }
            // A new listener with this holder and item is set on every bind, so a recycled card
            // opens the item it now shows.
            upgradeCardHolder.background.setOnClickListener(new UpgradeDetailsClickListener(holder, upgradeInfo));
        }
        else if (viewType == 2) {
            // Headers show only name and description; the cast holds because view type 2 always
            // creates a HeaderHolder.
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleText.setText(name);
            headerHolder.descriptionText.setText(description);
        }
    }
}
