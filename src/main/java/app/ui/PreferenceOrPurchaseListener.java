/*
 * One listener class serving three roles, each casting the shared value field to what it needs: a
 * SettingsFragment for the preference click, a Context for a completed task, and a Purchase for a
 * billing acknowledgement. The constructor's caller must pass the type that matches the callback
 * this object is registered for, or the cast throws.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Parcelable;

import androidx.preference.Preference;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.billing.BillingManager;
import app.background.Logger;
import rils.apps.touchportal.R;

public final class PreferenceOrPurchaseListener implements Preference.OnPreferenceClickListener, OnCompleteListener, AcknowledgePurchaseResponseListener {
	public final Object value;
	
	public PreferenceOrPurchaseListener(final Object value) {
		this.value = value;
	}
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		final SettingsFragment settingsFragment = (SettingsFragment) this.value;
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		// The picker lists notification sounds under the given title, with no current sound
		// preselected. The chosen sound returns to SettingsFragment under RINGTONE_REQUEST_CODE.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, settingsFragment.getString(R.string.Setting_item_press_sound_popup_title));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
		settingsFragment.startActivityForResult(intent, SettingsFragment.RINGTONE_REQUEST_CODE);
		// Returning false reports the click as not handled, so the preference's default handling
		// still runs.
		return false;
	}
	
	@Override
	public void onComplete(final Task rating) {
		final Context context = (Context) this.value;
		// Every completion marks the app as rated, because the task's result is never inspected.
		RatingState.markRated(context);
	}

	@Override
	public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
		final Purchase purchase = (Purchase) this.value;
		Logger.log("InApp Purchase", "Acknowledging purchase responsecode : " + billingResult.getResponseCode());
		// Codes 0 and 7 mark the purchase's first SKU owned, and code 5 marks it not owned. Any
		// other code leaves ownership unchanged. Only the first SKU is touched.
		if(billingResult.getResponseCode() == 0 || billingResult.getResponseCode() == 7) {
			BillingManager.setOwned(purchase.getSkus().get(0), true);
		} else if(billingResult.getResponseCode() == 5) {
			BillingManager.setOwned(purchase.getSkus().get(0), false);
		}
	}
}
