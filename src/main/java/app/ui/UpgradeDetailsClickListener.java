/*
 * Upgrade-card click listener that opens InappProductDetailsActivity with the card's UpgradeInfo
 * as the "upgrade" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.UpgradeInfo;
import rils.apps.touchportal.InappProductDetailsActivity;

public final class UpgradeDetailsClickListener implements View.OnClickListener {
	
	public final RecyclerView.ViewHolder holder;
	public final UpgradeInfo item;
	
	public UpgradeDetailsClickListener(final RecyclerView.ViewHolder holder, final UpgradeInfo item) {
		this.holder = holder;
		this.item = item;
	}
	
	@Override
	public void onClick(View view) {
		// holder must be an UpgradesAdapter.UpgradeCardHolder; its background view supplies the
		// context used to build the intent and start the activity.
		final View background = ((UpgradesAdapter.UpgradeCardHolder) this.holder).background;
		final Intent intent = new Intent(background.getContext(), InappProductDetailsActivity.class);
		// This call compiles only because UpgradeInfo matches a Serializable or Parcelable
		// putExtra overload.
		intent.putExtra("upgrade", this.item);
		background.getContext().startActivity(intent);
	}
}
