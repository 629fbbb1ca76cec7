package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import app.background.Logger;
import app.billing.BillingManager;
import app.billing.InAppBillingUtils;
import app.connection.ConnectionManager;
import app.connection2.ConnectionThread;
import app.net.connection.ConnectionHelper;
import rils.apps.touchportal.GetStartedActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.SettingsActivity;

/** The settings screen, opened as the main menu opens it: each preference's job, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;
	private SettingsFragment fragment;

	@Before
	public void open() {
		open(false);
	}

	private void open(boolean upgradeOwned) {
		BillingManager.upgradeMultipleDevicesOwned = upgradeOwned;
		ConnectionManager.connection = null;
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@After
	public void stop() {
		ConnectionThread thread = ConnectionManager.connection;
		if (thread != null) {
			thread.running = false;
			thread.interrupt();
		}
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private <T extends Preference> T pref(String key) {
		return fragment.findPreference(key);
	}

	/** What the preference's dialog does with an answer: ask the listener, then keep the value. */
	private boolean change(String key, Object value) {
		Preference preference = pref(key);
		boolean accepted = preference.callChangeListener(value);
		if (accepted && preference instanceof EditTextPreference) ((EditTextPreference) preference).setText((String) value);
		if (accepted && preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
		if (accepted && preference instanceof TwoStatePreference) ((TwoStatePreference) preference).setChecked((Boolean) value);
		shadowOf(Looper.getMainLooper()).idle();
		return accepted;
	}

	private void click(String key) {
		pref(key).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the new connection thread that the change starts in the background. */
	private ConnectionThread newConnection() throws InterruptedException {
		for (int i = 0; i < 100 && ConnectionManager.connection == null; i++) Thread.sleep(50);
		assertNotNull(ConnectionManager.connection);
		return ConnectionManager.connection;
	}

	private String summary(String key) {
		return String.valueOf(pref(key).getSummary());
	}

	private static String dialogText() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void serverAddressIsStoredKeptInTheHistoryAndConnectedTo() throws Exception {
		assertTrue(change("Settings_Connection_IpAddress", "127.0.0.1"));
		assertEquals("127.0.0.1", prefs().getString("Settings_Connection_IpAddress", ""));
		assertTrue(prefs().getString("ipHistoryString-127", "").contains("127.0.0.1"));
		ConnectionThread thread = newConnection();
		assertEquals("127.0.0.1", thread.ip);
		assertEquals(12135, thread.port);
	}

	@Test
	public void wifiPortIsStoredBeforeTheReconnectThatReadsIt() throws Exception {
		// Only the listener: the reconnect must not wait for the preference to keep the value.
		assertTrue(pref("Settings_Connection_Port_2").callChangeListener("12140"));
		assertEquals(12140, newConnection().port);
		assertTrue(change("Settings_Connection_Port_Usb", "13150"));
		assertEquals("13150", prefs().getString("Settings_Connection_Port_Usb", ""));
		assertEquals(fragment.getString(R.string.Settings_current_port_prefix, "13150"), summary("Settings_Connection_Port_Usb"));
	}

	@Test
	public void wizardOpensGetStartedActivity() {
		click("Start_Connection_Wizard");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GetStartedActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void versionAndAppIdAreShown() {
		assertEquals("4.3 build 3", summary("Settings_Software_Version"));
		assertEquals(ConnectionHelper.getAppIdCode(activity), summary("Settings_Connection_AppIdCode"));
	}

	@Test
	public void pressSoundPickedIsStoredAndShown() {
		assertEquals(fragment.getString(R.string.Setting_item_press_sound_no_sound), summary("Settings_press_sound"));
		click("Settings_press_sound");
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		String sound = "content://media/internal/audio/media/12?title=Soft%20Click&canonical=1";
		Intent result = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(sound));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
		assertEquals(sound, prefs().getString("Settings_press_sound", ""));
		assertEquals(fragment.getString(R.string.Setting_item_press_sound_prefix) + " Soft Click", summary("Settings_press_sound"));
	}

	@Test
	public void listsAndSwitchesAreStoredWhereTheAppReadsThem() {
		assertTrue(change("Settings_press_animation", "Wobble"));
		assertTrue(change("Settings_rotation_setting", "Landscape"));
		assertTrue(change("Settings_disconnection_behaviour", "Keep Page Cache"));
		assertTrue(change("Settings_is_log_on", true));
		assertEquals("Wobble", prefs().getString("Settings_press_animation", ""));
		assertEquals("Landscape", prefs().getString("Settings_rotation_setting", ""));
		assertEquals("Keep Page Cache", prefs().getString("Settings_disconnection_behaviour", ""));
		assertEquals("Keep Page Cache", summary("Settings_disconnection_behaviour"));
		assertTrue(Logger.enabled);
		assertTrue(change("Settings_is_log_on", false));
		assertFalse(Logger.enabled);
	}

	@Test
	public void screenSaverSettingsReachTheScreenSaverHolder() {
		assertTrue(change("Settings_screensaver_type", "Normal"));
		assertTrue(change("Settings_screensaver_behavior", "When Pressed and on Feedback"));
		assertTrue(change("Settings_screensaver_duration", " 45 "));
		assertEquals("Normal", InAppBillingUtils.noneLabel);
		assertEquals("When Pressed and on Feedback", InAppBillingUtils.whenPressedLabel);
		assertEquals(45000, InAppBillingUtils.timeoutMillis);
		assertEquals("Normal", prefs().getString("Settings_screensaver_type", ""));
	}

	@Test
	public void betaFullScreenShowsTheTwoFingerTipOnce() {
		assertTrue(change("Settings_beta_full_screen", true));
		assertTrue(prefs().getBoolean("Settings_beta_full_screen", false));
		assertTrue(prefs().getBoolean("notifiedNewTwoFingerTouch", false));
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void usbWithoutUsbDebuggingWarnsAndConnectsThroughLoopback() throws Exception {
		assertTrue(change("Settings_connection_type", "USB"));
		assertEquals(activity.getString(R.string.main_no_usb_debugging_msg), dialogText());
		ConnectionThread thread = newConnection();
		assertEquals("127.0.0.1", thread.ip);
		assertEquals(13145, thread.port);
		assertEquals("USB", prefs().getString("Settings_connection_type", ""));
	}

	@Test
	public void withTheUpgradeSecondaryReconnectsAsSecondaryAndDeviceIdIsSent() throws Exception {
		controller.pause().stop().destroy();
		open(true);
		assertTrue(pref("Settings_connection_prim_sec").isEnabled());
		assertTrue(pref("Settings_connection_prim_sec").callChangeListener("Secondary"));
		ConnectionThread thread = newConnection();
		assertEquals("Secondary", thread.role);
		stop();
		// A thread that is not started keeps what is queued for the server.
		ConnectionThread idle = new ConnectionThread("127.0.0.1", 12135, "test", false, activity, new String[0], null);
		ConnectionManager.connection = idle;
		assertTrue(change("Settings_device_id", "Desk"));
		assertTrue(idle.messageQueue.contains("{\"type\":\"deviceIdUpdate\",\"value\":\"Desk\"}"));
		assertEquals("Desk", prefs().getString("Settings_device_id", ""));
	}

	@Test
	public void sendLogSharesTheLogFileThroughTheFileProvider() throws Exception {
		File log = new File(activity.getFilesDir(), "logs/log.txt");
		log.getParentFile().mkdirs();
		new FileWriter(log).append("line").close();
		Logger.logFile = log;
		click("Settings_send_log");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://rils.apps.touchportal.provider/logs/log.txt", stream.toString());
	}

	@Test
	public void restorePurchasesShowsTheResultDialog() throws Exception {
		click("Restore_Purchases");
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(dialogText().length() > 0);
	}

	@Test
	public void upNavigationClosesTheScreen() {
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void portsOutside1024To65535OrNotNumbersAreRefused() {
		for (String bad : new String[] { "1023", "65536", "12x", "" }) {
			assertFalse(bad, change("Settings_Connection_Port_2", bad));
			assertFalse(bad, change("Settings_Connection_Port_Usb", bad));
		}
		assertEquals(fragment.getString(R.string.Connection_error_wrong_port_number_body), ShadowToast.getTextOfLatestToast());
		assertEquals("12135", prefs().getString("Settings_Connection_Port_2", ""));
		assertTrue(change("Settings_Connection_Port_Usb", "1024"));
	}

	@Test
	public void screenSaverDurationTakesWholePositiveNumbersOnly() {
		InAppBillingUtils.timeoutMillis = 30000;
		for (String bad : new String[] { "0", "-5", "ten", "1.5", " " }) {
			assertFalse(bad, change("Settings_screensaver_duration", bad));
		}
		assertEquals(fragment.getString(R.string.Setting_item_screensaver_error_numbers_only), ShadowToast.getTextOfLatestToast());
		assertEquals(30000, InAppBillingUtils.timeoutMillis);
	}

	@Test
	public void withoutTheUpgradeSecondaryAndDeviceIdAreLocked() {
		assertFalse(pref("Settings_connection_prim_sec").isEnabled());
		assertFalse(pref("Settings_device_id").isEnabled());
		assertFalse(change("Settings_connection_prim_sec", "Secondary"));
		assertEquals(fragment.getString(R.string.Settings_MultipleDeviceUpgrade_required_for_this_option_body), dialogText());
		assertNull(ConnectionManager.connection);
	}
}
