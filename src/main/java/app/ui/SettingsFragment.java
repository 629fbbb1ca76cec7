package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.background.Logger;
import app.billing.BillingManager;
import app.data.mapping.CursorItemMapper;
import app.events.GetStartedClickListener;
import app.events.MessageMigrator;
import app.net.connection.ConnectionHelper;
import app.preference.PreferenceHelper;
import app.settings.actions.IpAddressChangeListener;
import app.settings.actions.PreferenceActionHandler;
import app.settings.listeners.TargetClickListener;
import app.text.matching.StringUtils;
import app.text.matching.StringUtils2;
import rils.apps.touchportal.R;

/**
 * Builds the settings screen from R.xml.settings, attaches a listener to each preference and fills
 * its text from the stored shared preferences. Every lookup is null-checked, so a key missing from
 * the XML is skipped rather than failing.
 */
public final class SettingsFragment extends androidx.preference.b_2 {

	public EditTextPreference     ipAddressPref;
	public EditTextPreference     portPref;
	public EditTextPreference     usbPortPref;
	public Preference             versionPref;
	public Preference             appIdPref;
	public Preference             pressSoundPref;
	public ListPreference         pressAnimationPref;
	public ListPreference         rotationPref;
	public ListPreference         connectionPrimSecPref;
	public EditTextPreference     deviceIdPref;
	public ListPreference         screensaverTypePref;
	public ListPreference         screensaverBehaviorPref;
	public EditTextPreference     screensaverDurationPref;

	/**
	 * Re-reads the stored values each time this runs, so the text reflects changes made while the
	 * screen was away. Does nothing while h() is null. The defaults here ("12135", "13145", "30")
	 * repeat those in a0 and must be kept the same in both places.
	 */
	@Override public void F() {
		E = true;

		if (h() != null) {
			SharedPreferences sp = androidx.preference.e_2.a(h());
			String            ip = sp.getString("Settings_Connection_IpAddress", "");
			if (ipAddressPref != null)
				ipAddressPref.z(s(R.string.Settings_current_ip_prefix, ip));

			if (portPref != null)
				portPref.z(
						s(R.string.Settings_current_port_prefix, sp.getString("Settings_Connection_Port_2", "12135")));

			if (usbPortPref != null)
				usbPortPref.z(
						s(R.string.Settings_current_port_prefix, sp.getString("Settings_Connection_Port_Usb", "13145")));

			if (versionPref != null)
				versionPref.z("4.3 build 3");

			if (appIdPref != null)
				appIdPref.z(ConnectionHelper.getAppIdCode(h()));

			// The prefix and the stored value are joined with one space; with nothing stored the
			// value part is "30".
			if (screensaverDurationPref != null) {
				String prefix = q(R.string.Setting_item_screensaver_duration_prefix);
				String value = sp.getString("Settings_screensaver_duration", "30");
				screensaverDurationPref.z(prefix + " " + value);
			}

			if (screensaverBehaviorPref != null)
				screensaverBehaviorPref.z(sp.getString("Settings_screensaver_behavior", "When Pressed"));

			if (screensaverTypePref != null)
				screensaverTypePref.z(sp.getString("Settings_screensaver_type", "None"));

			// An empty stored sound gives the no-sound text.
			updatePressSoundSummary(sp.getString("Settings_press_sound", ""));
		}
	}

	/**
	 * Throws if W is still null, so this must run after super.onCreate. It inflates the XML, picks
	 * the screen named by rootKey, then binds listeners and text.
	 */
	@Override public void a0(String rootKey) {
		if (W == null)
			throw new RuntimeException("This should be called after super.onCreate.");

		PreferenceScreen preferenceScreen;
		androidx.preference.e_2 tmp = W;
		Context context = j();
		// This flag is held true only while the XML is inflated and any pending editor is applied;
		// it is cleared again further down.
		tmp.e = true;
		v0.e_2 inflater = new v0.e_2(context, tmp);
		XmlResourceParser parser = context.getResources().getXml(R.xml.settings);

		PreferenceGroup rootPreferences;
		// The parser is closed in finally, so it is released even when inflation throws.
		try {
			rootPreferences = inflater.c(parser);
		} finally {
			parser.close();
		}

		// The root element of R.xml.settings must be a PreferenceScreen, otherwise this cast
		// throws ClassCastException.
		PreferenceScreen rootScreen = (PreferenceScreen) rootPreferences;

		rootScreen.n(tmp);

		// Pending edits are applied after inflation and before the flag above is cleared.
		SharedPreferences.Editor editor = tmp.d;
		if (editor != null)
			editor.apply();

		tmp.e = false;

		// A null rootKey shows the whole tree. Any other key must name a nested PreferenceScreen,
		// or IllegalArgumentException is thrown.
		if (rootKey == null) {

			preferenceScreen = rootScreen;

		} else {

			Preference preference = rootScreen.C(rootKey);

			if (!(preference instanceof PreferenceScreen)) {

				throw new IllegalArgumentException(
						"Preference object with key " + rootKey + " is not a PreferenceScreen");

			}

			preferenceScreen = (PreferenceScreen) preference;
		}

		boolean changed = false;

		// The screen is swapped only when it differs, and q() is called on the old one first.
		if (W.g != preferenceScreen) {

			PreferenceGroup previousScreen = W.g;
			if (previousScreen != null)
				previousScreen.q();

			W.g = preferenceScreen;
			changed = true;
		}

		// Message 1 is posted only when none is pending, so repeated calls do not queue
		// duplicates.
		if (changed && preferenceScreen != null) {
			Y = true;
			if (Z) {
				Handler handler;
				if (!(handler = b0).hasMessages(1))
					handler.obtainMessage(1)
							.sendToTarget();
			}
		}

		// Without h(), no preference gets its listener or text, and the fields keep their earlier
		// values.
		if (h() == null)
			return;


		SharedPreferences sharedPreferences = androidx.preference.e_2.a(h());
		// These casts throw ClassCastException if the XML declares a different preference type
		// under the same key.
		ipAddressPref = (EditTextPreference) c("Settings_Connection_IpAddress");
		if (ipAddressPref != null) {
			String ipAdress = sharedPreferences.getString("Settings_Connection_IpAddress", "");
			ipAddressPref.z(s(R.string.Settings_current_ip_prefix, ipAdress));
		}

		if (ipAddressPref != null) ipAddressPref.g = new IpAddressChangeListener(this);

		portPref = (EditTextPreference) c("Settings_Connection_Port_2");

		if (portPref != null) {
			portPref.z(
					s(R.string.Settings_current_port_prefix, sharedPreferences.getString("Settings_Connection_Port_2", "12135")));
			portPref.g = new PortChangeListener(this);
		}

		usbPortPref = (EditTextPreference) c("Settings_Connection_Port_Usb");
		if (usbPortPref != null) {
			usbPortPref.z(
					s(R.string.Settings_current_port_prefix, sharedPreferences.getString("Settings_Connection_Port_Usb", "13145")));
			usbPortPref.g = new PortPreferenceListener(this);
		}

		Preference connectionWizard = c("Start_Connection_Wizard");
		if (connectionWizard != null) connectionWizard.h_3 = new GetStartedClickListener(this);

		versionPref = c("Settings_Software_Version");

		if (versionPref != null)
			versionPref.z("4.3 build 3");

		appIdPref = c("Settings_Connection_AppIdCode");

		if (appIdPref != null)
			appIdPref.z(ConnectionHelper.getAppIdCode(h()));

		pressSoundPref = c("Settings_press_sound");
		if (pressSoundPref != null) {
			pressSoundPref.h_3 = new PreferenceOrPurchaseListener(this);
			pressSoundPref.g = new TargetClickListener(this);
		}

		pressAnimationPref = (ListPreference) c("Settings_press_animation");
		if (pressAnimationPref != null) {
			// Both arrays hold the same strings. The default "None" used below is one of them.
			pressAnimationPref.D(new String[] { "None", "Wobble", "Shrink", "Squeezy" });
			pressAnimationPref.W = new String[] { "None", "Wobble", "Shrink", "Squeezy" };
			pressAnimationPref.g = new ListPreferenceSelectListener(this);
			pressAnimationPref.z(sharedPreferences.getString("Settings_press_animation", "None"));
		}

		rotationPref = (ListPreference) c("Settings_rotation_setting");

		if (rotationPref != null) {
			rotationPref.D(new String[] { "Full Rotation", "Landscape", "Landscape Reversed", "Landscape Both", "Portrait", "Portrait Reverse" });
			rotationPref.W = new String[] { "Full Rotation", "Landscape", "Landscape Reversed", "Landscape Both", "Portrait", "Portrait Reverse" };
			rotationPref.g = new ListPreferenceListener(this);
			rotationPref.z(sharedPreferences.getString("Settings_rotation_setting", "Full Rotation"));
		}

		ListPreference connectionTypePref = (ListPreference) c("Settings_connection_type");
		if (connectionTypePref != null) {

			String[] preferenceValues = new String[] { "WiFi", "USB" };

			connectionTypePref.D(preferenceValues);
			connectionTypePref.W = preferenceValues;
			connectionTypePref.z(sharedPreferences.getString("Settings_connection_type", "WiFi"));
			connectionTypePref.g = new UsbModeChangeListener(this, connectionTypePref);
		}

		connectionPrimSecPref = (ListPreference) c("Settings_connection_prim_sec");

		if (connectionPrimSecPref != null) {

			String[] preferenceValues = new String[] { "Primary", "Secondary" };

			connectionPrimSecPref.D(preferenceValues);
			connectionPrimSecPref.W = preferenceValues;
			connectionPrimSecPref.g = new ConnectionModeChangeListener(sharedPreferences, connectionPrimSecPref, this);
			connectionPrimSecPref.z(sharedPreferences.getString("Settings_connection_prim_sec", "Primary"));
		}

		// Without the multiple-devices upgrade the primary/secondary choice is disabled
		if (!BillingManager.upgradeMultipleDevicesOwned) {
			Preference preferences = connectionPrimSecPref;
			// Runs only while r is true, so calling this method again does not repeat l() and k().
			if (preferences != null && preferences.r) {
				preferences.r = false;
				preferences.l(preferences.A());
				preferences.k();
			}
		}

		deviceIdPref = (EditTextPreference) c("Settings_device_id");

		if (deviceIdPref != null)
			deviceIdPref.z(sharedPreferences.getString("Settings_device_id", "Device TP"));

		EditTextPreference preferences = deviceIdPref;
		if (preferences != null)
			preferences.g = new DeviceIdChangeListener();

		// The device id is locked in the same way as the primary/secondary choice when the upgrade
		// is not owned.
		if (!BillingManager.upgradeMultipleDevicesOwned && preferences != null && preferences.r) {
			preferences.r = false;
			preferences.l(preferences.A());
			preferences.k();
		}

		// No text is set for the screensaver type or behavior here; F() sets it.
		screensaverTypePref = (ListPreference) c("Settings_screensaver_type");

		if (screensaverTypePref != null) {

			String[] preferenceValues = new String[] { "None", "Normal" };

			screensaverTypePref.D(preferenceValues);
			screensaverTypePref.W = preferenceValues;

			screensaverTypePref.g = new PrimarySecondaryChangeListener(screensaverTypePref);
		}

		screensaverBehaviorPref = (ListPreference) c("Settings_screensaver_behavior");

		if (screensaverBehaviorPref != null) {

			String[] preferenceValues = new String[] { "When Pressed", "When Pressed and on Feedback" };

			screensaverBehaviorPref.D(preferenceValues);
			screensaverBehaviorPref.W = preferenceValues;

			screensaverBehaviorPref.g = new PreferenceActionHandler(screensaverBehaviorPref);
		}

		screensaverDurationPref = (EditTextPreference) c("Settings_screensaver_duration");

		if (screensaverDurationPref != null) {
			String prefix = q(R.string.Setting_item_screensaver_duration_prefix);
			String duration = sharedPreferences.getString("Settings_screensaver_duration", "30");
			screensaverDurationPref.z(prefix + " " + duration);
			screensaverDurationPref.g = new ScreensaverTimeoutChangeListener(this);
		}

		Preference italicString = (SwitchPreferenceCompat) c("Settings_beta_full_screen");
		if (italicString != null) italicString.g = new MessageMigrator(this);

		Preference cursorItem = (SwitchPreferenceCompat) c("Settings_is_log_on");
		if (cursorItem != null) cursorItem.g = new CursorItemMapper();

		Preference sendLogPreference = c("Settings_send_log");
		if (sendLogPreference != null) sendLogPreference.h_3 = new SendLogClickListener(this);

		Preference disconnectionBehaviorPreference = c("Settings_disconnection_behaviour");

		if (disconnectionBehaviorPreference != null) {

			String[] preferenceValues = new String[] { "Reconnect", "Keep Page Cache" };

			((ListPreference) disconnectionBehaviorPreference).D(preferenceValues);
			((ListPreference) disconnectionBehaviorPreference).W = preferenceValues;

			((ListPreference) disconnectionBehaviorPreference).g = new PreferenceHelper();
			((ListPreference) disconnectionBehaviorPreference).z(sharedPreferences.getString("Settings_disconnection_behaviour", "Reconnect"));
		}

		Preference startImportWizardPreference = c("Restore_Purchases");
		if (startImportWizardPreference != null) startImportWizardPreference.h_3 = new PreferenceActionHandler(this);
	}

	// Shows the sound title taken from the "title=" query parameter of the stored sound reference
	public void updatePressSoundSummary(@Nullable final String audioRef) {
		String uriString = "";
		int start;
		// Only the text between "title=" and a later "&" is taken, and a match at index 0 is
		// ignored. A title that ends the string gives an empty result.
		if (audioRef != null && (start = StringUtils2.indexOf(audioRef, "title=", 0, false, 6)) > 0) {
			int end = StringUtils2.indexOf(audioRef, "&", start, false, 4);
			if (end > start)
				uriString = audioRef.substring(start + 6, end);
		}

		// Only %20 is decoded. For example "...?title=Soft%20Click&x=1" gives "Soft Click".
		uriString = StringUtils.replace(uriString, "%20", " ");

		final String summary;
		if (uriString.length() == 0)
			summary = q(R.string.Setting_item_press_sound_no_sound);
		else
			summary = q(R.string.Setting_item_press_sound_prefix) + " " + uriString;

		if (pressSoundPref != null)
			pressSoundPref.z(summary);
	}

	@Override public void J(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.J(view, savedInstanceState);
		view.setBackgroundColor(n().getColor(R.color.white));
	}

	/**
	 * Results carrying any other request code are only passed on to super.
	 */
	private static final int RINGTONE_REQUEST_CODE = 6473;

	@Override
	public void v(int requestCode, int resultCode, Intent data) {
		// Only an OK result changes the stored sound. A cancelled pick leaves it as it was.
		if (requestCode == RINGTONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			Logger.logError("Audio", "Selecting Audio - user changed audio");

			if (data != null) {
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// A null picked URI is stored as "", which shows the no-sound text.
				String uriString = uri != null ? uri.toString() : "";

				Logger.logError("Audio", "Result info - uri: " + uriString);

				if (h() != null) {
					SharedPreferences sp = androidx.preference.e_2.a(h());
					sp.edit().putString("Settings_press_sound", uriString).apply();
					updatePressSoundSummary(uriString);
				}
			}
		}
		// Always reached, whatever the request code or result.
		super.v(requestCode, resultCode, data);
	}
}
