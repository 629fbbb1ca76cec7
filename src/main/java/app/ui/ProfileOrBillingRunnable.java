/*
 * Runs one of two tasks chosen by a type code, and the kind of the data object depends on that
 * code. Type 0 switches the connection to a saved profile, updating ConnectionManager's static
 * address and port and the stored preferences before reconnecting. Any other type turns a billing
 * result into a message and shows it in an alert.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.util.Objects;

import androidx.preference.PreferenceManager;
import app.connection.ConnectionManager;
import app.nortalio.ConnectionProfile;
import billing.BillingResultHolder;
import com.android.billingclient.api.BillingResult;
import kotlin.jvm.internal.Intrinsics;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

public final class ProfileOrBillingRunnable implements Runnable {
	/**
	 * Selects the branch in run: 0 means data is a ConnectionProfile, and any other value means
	 * data is a BillingResultHolder.
	 */
	public final int type;
	public final Activity activity;
	public final Object data;

	public ProfileOrBillingRunnable(int type, Activity activity, Object data) {
		this.type = type;
		this.activity = activity;
		this.data = data;
	}

	public final void run() {
		String message;
		int type = this.type;
		Object obj = this.data;
		Activity activity = this.activity;
		switch (type) {
			case 0:
				MainActivity mainActivity = (MainActivity) activity;
				ConnectionProfile profile = (ConnectionProfile) obj;
				// Disconnect and clear page data first, so nothing from the old host remains while
				// the new address and port are applied.
				ConnectionManager.disconnect();
				ConnectionManager.clearAllPageInfo(mainActivity);
				ConnectionManager.ipAddress = profile.ip;
				ConnectionManager.setPort(profile.port);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
				sharedPreferences.edit().putString("Settings_Connection_IpAddress", profile.ip).putString("Settings_Connection_IpAddress", profile.ip).apply();
				// Objects.equals accepts a null type, and anything other than exactly "WiFi", null
				// included, is stored as USB. Example: a profile with type "WiFi" and port 12136
				// writes "12136" under the Wi-Fi port key and "WiFi" as the connection type.
				if (Objects.equals(profile.connectionType, "WiFi")) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					int port = profile.port;
					editor.putString("Settings_Connection_Port_2", String.valueOf(port)).putString("Settings_connection_type", "WiFi").apply();
				} else {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					int port = profile.port;
					editor.putString("Settings_Connection_Port_Usb", String.valueOf(port)).putString("Settings_connection_type", "USB").apply();
				}
				// Runs last so that the new connection uses the address and port just set.
				ConnectionManager.setupDefaultConnection(mainActivity);
				return;
			default:
				BillingResultHolder holder = (BillingResultHolder) obj;
				Intrinsics.checkNotNullParameter(activity, "$activity");
				Intrinsics.checkNotNullParameter(holder, "this$0");
				String string = activity.getString(R.string.something_went_wrong);
				// Response code 0 is the Play Billing library's OK code. An OK result gives an
				// empty message, and the dialog is still shown with only the title and button.
				boolean ok = ((BillingResult) holder.result).getResponseCode() == 0 ? true : false;
				if (ok) {
					message = "";
				} else {
					// The other cases follow the billing library's response codes, from -3
					// (service timeout) through 8 (item not owned). Any other code gets a fixed
					// fallback text.
					switch (((BillingResult) holder.result).getResponseCode()) {
						case -3:
							message = activity.getString(R.string.BillingResult_msg_service_timeout);
							break;
						case -2:
							message = activity.getString(R.string.BillingResult_msg_not_supported);
							break;
						case -1:
							message = activity.getString(R.string.BillingResult_msg_service_disconnected);
							break;
						case 1:
							message = activity.getString(R.string.BillingResult_msg_user_canceled);
							break;
						case 2:
							message = activity.getString(R.string.BillingResult_msg_service_unavailable);
							break;
						case 3:
							message = activity.getString(R.string.BillingResult_msg_unavailable);
							break;
						case 4:
							message = activity.getString(R.string.BillingResult_msg_item_unavailable);
							break;
						case 5:
							message = activity.getString(R.string.BillingResult_msg_dev_error);
							break;
						case 6:
							message = activity.getString(R.string.BillingResult_msg_general_error);
							break;
						case 7:
							message = activity.getString(R.string.BillingResult_msg_already_owned);
							break;
						case 8:
							message = activity.getString(R.string.BillingResult_msg_cannot_consume_not_owned);
							break;
						default:
							message = "Unknown error 281009";
							break;
					}
				}
				Intrinsics.checkNotNullExpressionValue(message, "if(!isOk()) {\n          …      }\n        } else \"\"");
				// The dialog is skipped when the activity is finishing.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setMessage(message).setTitle(string).setPositiveButton(activity.getString(R.string.ok), new CancelDialogListener()).create().show();
					return;
				}
				return;
		}
	}
}
