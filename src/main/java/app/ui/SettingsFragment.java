/*
 * Settings screen built from R.xml.settings: onCreatePreferences finds each preference by key,
 * writes its summary from the default SharedPreferences and attaches change or click listeners,
 * several of which receive this fragment. The preferences kept in fields are the ones onResume
 * refreshes and updatePressSoundSummary writes to. onActivityResult takes the ringtone picker
 * result, stores it under "Settings_press_sound" and redraws its summary. The device-related
 * choices are disabled unless the multiple-devices upgrade is owned.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import app.background.Logger;
import app.billing.BillingManager;
import app.data.mapping.LoggingChangeListener;
import app.events.GetStartedClickListener;
import app.events.FullScreenChangeListener;
import app.net.connection.ConnectionHelper;
import app.preference.PreferenceHelper;
import app.settings.actions.IpAddressChangeListener;
import app.settings.actions.PreferenceActionHandler;
import app.settings.listeners.PressSoundChangeListener;
import rils.apps.touchportal.R;

public final class SettingsFragment extends PreferenceFragmentCompat {

	/**
	 * These fields are filled in onCreatePreferences and stay null when a key is missing from the
	 * XML or no activity was attached at that point, which is why each use is null-checked.
	 */
	public EditTextPreference     ipAddressPref;
	public EditTextPreference     portPref;
	public EditTextPreference     usbPortPref;
	public Preference             versionPref;
	public Preference             appIdPref;
	/**
	 * updatePressSoundSummary writes this summary; it is called from onResume and
	 * onActivityResult.
	 */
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
	 * screen was away. Does nothing while getActivity() is null. The defaults here ("12135", "13145", "30")
	 * repeat those in onCreatePreferences and must be kept the same in both places.
	 */
	@Override public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String            ip = sp.getString("Settings_Connection_IpAddress", "");
			if (ipAddressPref != null)
				ipAddressPref.setSummary(getString(R.string.Settings_current_ip_prefix, ip));

			if (portPref != null)
				portPref.setSummary(
						getString(R.string.Settings_current_port_prefix, sp.getString("Settings_Connection_Port_2", "12135")));

			if (usbPortPref != null)
				usbPortPref.setSummary(
						getString(R.string.Settings_current_port_prefix, sp.getString("Settings_Connection_Port_Usb", "13145")));

			if (versionPref != null)
				versionPref.setSummary("4.3 build 3");

			if (appIdPref != null)
				appIdPref.setSummary(ConnectionHelper.getAppIdCode(getActivity()));

			if (screensaverDurationPref != null) {
				String prefix = getString(R.string.Setting_item_screensaver_duration_prefix);
				String value = sp.getString("Settings_screensaver_duration", "30");
				screensaverDurationPref.setSummary(prefix + " " + value);
			}

			if (screensaverBehaviorPref != null)
				screensaverBehaviorPref.setSummary(sp.getString("Settings_screensaver_behavior", "When Pressed"));

			if (screensaverTypePref != null)
				screensaverTypePref.setSummary(sp.getString("Settings_screensaver_type", "None"));

			// Called even when pressSoundPref is null, because updatePressSoundSummary checks it
			// itself.
			updatePressSoundSummary(sp.getString("Settings_press_sound", ""));
		}
	}

	/**
	 * Inflates the XML on the screen named by rootKey, then binds listeners and text.
	 */
	@Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Inflation must come first because every findPreference below searches the hierarchy it
		// builds. For a nested rootKey only that subtree is present, so keys outside it return
		// null.
		setPreferencesFromResource(R.xml.settings, rootKey);

		// Without an activity, no preference gets its listener or text, and the fields keep their earlier
		// values.
		if (getActivity() == null)
			return;


		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		ipAddressPref = (EditTextPreference) findPreference("Settings_Connection_IpAddress");
		if (ipAddressPref != null) {
			String ipAddress = sharedPreferences.getString("Settings_Connection_IpAddress", "");
			ipAddressPref.setSummary(getString(R.string.Settings_current_ip_prefix, ipAddress));
		}

		if (ipAddressPref != null) ipAddressPref.setOnPreferenceChangeListener(new IpAddressChangeListener(this));

		// The network port key ends in "_2", and its default "12135" must match the one in
		// onResume.
		portPref = (EditTextPreference) findPreference("Settings_Connection_Port_2");

		if (portPref != null) {
			portPref.setSummary(
					getString(R.string.Settings_current_port_prefix, sharedPreferences.getString("Settings_Connection_Port_2", "12135")));
			portPref.setOnPreferenceChangeListener(new PortChangeListener(this));
		}

		usbPortPref = (EditTextPreference) findPreference("Settings_Connection_Port_Usb");
		if (usbPortPref != null) {
			usbPortPref.setSummary(
					getString(R.string.Settings_current_port_prefix, sharedPreferences.getString("Settings_Connection_Port_Usb", "13145")));
			// The USB port uses PortPreferenceListener, a different class from the
			// PortChangeListener on the network port.
			usbPortPref.setOnPreferenceChangeListener(new PortPreferenceListener(this));
		}

		// The wizard entry only reacts to clicks and has no stored value or summary.
		Preference connectionWizard = findPreference("Start_Connection_Wizard");
		if (connectionWizard != null) connectionWizard.setOnPreferenceClickListener(new GetStartedClickListener(this));

		versionPref = findPreference("Settings_Software_Version");

		if (versionPref != null)
			versionPref.setSummary("4.3 build 3");

		appIdPref = findPreference("Settings_Connection_AppIdCode");

		if (appIdPref != null)
			appIdPref.setSummary(ConnectionHelper.getAppIdCode(getActivity()));

		// A click goes to PreferenceOrPurchaseListener. A picked sound arrives through
		// onActivityResult, which stores it and refreshes this summary.
		pressSoundPref = findPreference("Settings_press_sound");
		if (pressSoundPref != null) {
			pressSoundPref.setOnPreferenceClickListener(new PreferenceOrPurchaseListener(this));
			pressSoundPref.setOnPreferenceChangeListener(new PressSoundChangeListener(this));
		}

		pressAnimationPref = (ListPreference) findPreference("Settings_press_animation");
		if (pressAnimationPref != null) {
			// Entries and entry values hold the same strings, so the stored value equals the shown
			// label and can serve directly as the summary; the same holds for the lists below.
			pressAnimationPref.setEntries(new String[] { "None", "Wobble", "Shrink", "Squeezy" });
			pressAnimationPref.setEntryValues(new String[] { "None", "Wobble", "Shrink", "Squeezy" });
			pressAnimationPref.setOnPreferenceChangeListener(new ListPreferenceSelectListener(this));
			pressAnimationPref.setSummary(sharedPreferences.getString("Settings_press_animation", "None"));
		}

		rotationPref = (ListPreference) findPreference("Settings_rotation_setting");

		if (rotationPref != null) {
			rotationPref.setEntries(new String[] { "Full Rotation", "Landscape", "Landscape Reversed", "Landscape Both", "Portrait", "Portrait Reverse" });
			rotationPref.setEntryValues(new String[] { "Full Rotation", "Landscape", "Landscape Reversed", "Landscape Both", "Portrait", "Portrait Reverse" });
			rotationPref.setOnPreferenceChangeListener(new ListPreferenceListener(this));
			rotationPref.setSummary(sharedPreferences.getString("Settings_rotation_setting", "Full Rotation"));
		}

		// Kept in a local rather than a field, so onResume does not refresh this summary.
		ListPreference connectionTypePref = (ListPreference) findPreference("Settings_connection_type");
		if (connectionTypePref != null) {

			String[] preferenceValues = new String[] { "WiFi", "USB" };

			connectionTypePref.setEntries(preferenceValues);
			connectionTypePref.setEntryValues(preferenceValues);
			connectionTypePref.setSummary(sharedPreferences.getString("Settings_connection_type", "WiFi"));
			// Unlike most listeners here, this one also receives the preference itself.
			connectionTypePref.setOnPreferenceChangeListener(new UsbModeChangeListener(this, connectionTypePref));
		}

		connectionPrimSecPref = (ListPreference) findPreference("Settings_connection_prim_sec");

		if (connectionPrimSecPref != null) {

			String[] preferenceValues = new String[] { "Primary", "Secondary" };

			connectionPrimSecPref.setEntries(preferenceValues);
			connectionPrimSecPref.setEntryValues(preferenceValues);
			// This listener gets the SharedPreferences, the preference and this fragment.
			connectionPrimSecPref.setOnPreferenceChangeListener(new ConnectionModeChangeListener(sharedPreferences, connectionPrimSecPref, this));
			connectionPrimSecPref.setSummary(sharedPreferences.getString("Settings_connection_prim_sec", "Primary"));
		}

		// Without the multiple-devices upgrade the primary/secondary choice is disabled
		if (!BillingManager.upgradeMultipleDevicesOwned) {
			Preference preferences = connectionPrimSecPref;
			if (preferences != null)
				preferences.setEnabled(false);
		}

		// "Device TP" is shown when no device id is stored.
		deviceIdPref = (EditTextPreference) findPreference("Settings_device_id");

		if (deviceIdPref != null)
			deviceIdPref.setSummary(sharedPreferences.getString("Settings_device_id", "Device TP"));

		EditTextPreference preferences = deviceIdPref;
		if (preferences != null)
			preferences.setOnPreferenceChangeListener(new DeviceIdChangeListener());

		// Uses the same upgrade flag as the primary/secondary check, so both device options are
		// enabled or disabled together; the change listener is attached either way.
		if (!BillingManager.upgradeMultipleDevicesOwned && preferences != null)
			preferences.setEnabled(false);

		// No text is set for the screensaver type or behavior here; onResume() sets it.
		screensaverTypePref = (ListPreference) findPreference("Settings_screensaver_type");

		if (screensaverTypePref != null) {

			String[] preferenceValues = new String[] { "None", "Normal" };

			screensaverTypePref.setEntries(preferenceValues);
			screensaverTypePref.setEntryValues(preferenceValues);

			// The screensaver type gets PrimarySecondaryChangeListener, constructed with only the
			// preference and not this fragment.
			screensaverTypePref.setOnPreferenceChangeListener(new PrimarySecondaryChangeListener(screensaverTypePref));
		}

		screensaverBehaviorPref = (ListPreference) findPreference("Settings_screensaver_behavior");

		if (screensaverBehaviorPref != null) {

			String[] preferenceValues = new String[] { "When Pressed", "When Pressed and on Feedback" };

			screensaverBehaviorPref.setEntries(preferenceValues);
			screensaverBehaviorPref.setEntryValues(preferenceValues);

			// PreferenceActionHandler is built here from the preference, while Restore_Purchases
			// below builds it from this fragment.
			screensaverBehaviorPref.setOnPreferenceChangeListener(new PreferenceActionHandler(screensaverBehaviorPref));
		}

		screensaverDurationPref = (EditTextPreference) findPreference("Settings_screensaver_duration");

		if (screensaverDurationPref != null) {
			String prefix = getString(R.string.Setting_item_screensaver_duration_prefix);
			String duration = sharedPreferences.getString("Settings_screensaver_duration", "30");
			screensaverDurationPref.setSummary(prefix + " " + duration);
			// The prefix and the default "30" match those in onResume, so both show the same text.
			screensaverDurationPref.setOnPreferenceChangeListener(new ScreensaverTimeoutChangeListener(this));
		}

		// The cast throws ClassCastException if the XML declares this key as another type, and the
		// result is only used as a plain Preference.
		Preference fullScreenPref = (SwitchPreferenceCompat) findPreference("Settings_beta_full_screen");
		if (fullScreenPref != null) fullScreenPref.setOnPreferenceChangeListener(new FullScreenChangeListener(this));

		Preference logOnPref = (SwitchPreferenceCompat) findPreference("Settings_is_log_on");
		if (logOnPref != null) logOnPref.setOnPreferenceChangeListener(new LoggingChangeListener());

		// Send log reacts to clicks only, through SendLogClickListener with this fragment.
		Preference sendLogPreference = findPreference("Settings_send_log");
		if (sendLogPreference != null) sendLogPreference.setOnPreferenceClickListener(new SendLogClickListener(this));

		// Also kept in a local, so onResume leaves its summary alone; the casts below assume the
		// XML declares a ListPreference.
		Preference disconnectionBehaviorPreference = findPreference("Settings_disconnection_behaviour");

		if (disconnectionBehaviorPreference != null) {

			String[] preferenceValues = new String[] { "Reconnect", "Keep Page Cache" };

			((ListPreference) disconnectionBehaviorPreference).setEntries(preferenceValues);
			((ListPreference) disconnectionBehaviorPreference).setEntryValues(preferenceValues);

			((ListPreference) disconnectionBehaviorPreference).setOnPreferenceChangeListener(new PreferenceHelper());
			((ListPreference) disconnectionBehaviorPreference).setSummary(sharedPreferences.getString("Settings_disconnection_behaviour", "Reconnect"));
		}

		Preference restorePurchasesPreference = findPreference("Restore_Purchases");
		if (restorePurchasesPreference != null) restorePurchasesPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this));
	}

	// Shows the sound title taken from the "title=" query parameter of the stored sound reference
	public void updatePressSoundSummary(@Nullable final String audioRef) {
		String uriString = "";
		int start;
		// start must be above 0, so a reference that begins with "title=" yields no title.
		if (audioRef != null && (start = audioRef.indexOf("title=")) > 0) {
			int end = audioRef.indexOf("&", start);
			// If title is the last parameter with no "&" after it, end is -1 and no title is
			// taken, so the no-sound text is shown.
			if (end > start)
				uriString = audioRef.substring(start + 6, end);
		}

		// Only "%20" is decoded; other percent escapes remain in the displayed title.
		uriString = uriString.replace("%20", " ");

		final String summary;
		// An empty title, whatever its cause, shows the no-sound text even when a sound is stored.
		if (uriString.length() == 0)
			summary = getString(R.string.Setting_item_press_sound_no_sound);
		else
			summary = getString(R.string.Setting_item_press_sound_prefix) + " " + uriString;

		if (pressSoundPref != null)
			pressSoundPref.setSummary(summary);
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Gives the list view an opaque white background after the superclass has set it up.
		view.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Only results carrying this request code are handled in onActivityResult, so the code that
	 * opens the picker must pass the same value.
	 */
	static final int RINGTONE_REQUEST_CODE = 6473;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results go straight to the super call.
		if (requestCode == RINGTONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			Logger.logError("Audio", "Selecting Audio - user changed audio");

			if (data != null) {
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// The picker returns no URI for the silent choice. It is then stored as an empty
				// string and the summary shows the no-sound text.
				String uriString = uri != null ? uri.toString() : "";

				Logger.logError("Audio", "Result info - uri: " + uriString);

				// Without an activity, the choice is logged but neither stored nor shown.
				if (getActivity() != null) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					// apply writes asynchronously, so the summary is updated from the local string
					// rather than by reading the preference back.
					sp.edit().putString("Settings_press_sound", uriString).apply();
					updatePressSoundSummary(uriString);
				}
			}
		}
		// super is called for every result, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
