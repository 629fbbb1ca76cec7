/*
 * Drives each preference on the settings screen through its real dialog, list or picker, then
 * checks the stored value, the summary and the effect on the app. open() binds the fragment from
 * android.R.id.content, and the helpers click, type and choose idle the main looper so that
 * dialogs and change listeners have run before any assertion. The tests share static state
 * (BillingManager.upgradeMultipleDevicesOwned, ConnectionManager.connection, InAppBillingUtils,
 * Logger), so it is reset before each test and any connection thread is stopped after it. Tests
 * that need a live link start the app's own MainActivity against a TestDesktopServer and then
 * reopen settings from its menu.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

import org.json.JSONObject;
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

import app.background.Logger;
import app.billing.BillingManager;
import app.billing.InAppBillingUtils;
import app.billing.PlayStore;
import app.connection.ConnectionManager;
import app.connection.TestDesktopServer;
import app.connection.ConnectionThread;
import playstore.PlayBillingService;
import rils.apps.touchportal.GetStartedActivity;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.SettingsActivity;

/** The settings screen: each preference changed through its own dialog or widget, and what the app then does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;
	private SettingsFragment fragment;

	@Before
	public void open() {
		// Static flags survive between tests in the same process, so each test starts unowned and
		// disconnected.
		BillingManager.upgradeMultipleDevicesOwned = false;
		ConnectionManager.connection = null;
		open(Robolectric.buildActivity(SettingsActivity.class));
	}

	private void open(ActivityController<SettingsActivity> screen) {
		controller = screen.setup();
		activity = controller.get();
		// The fragment fills the activity's content area, and that is where it is looked up.
		fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The app's own connected start, then its settings opened from the main menu. */
	private void openFromConnectedMain(TestDesktopServer server) throws Exception {
		// The server is set up first so that MainActivity connects to it on start, and
		// authenticate() finishes the login before the menu is used.
		server.pointSettingsHere();
		MainActivity main = PlayStore.startMain();
		server.authenticate();
		shadowOf(main).clickMenuItem(R.id.menu_options);
		// The settings screen from @Before is closed so that only the one opened by MainActivity's
		// intent is live.
		controller.pause().stop().destroy();
		open(Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()));
	}

	@After
	public void stop() {
		ConnectionThread thread = ConnectionManager.connection;
		if (thread != null) {
			// The flag and the interrupt together end the thread's loop, so a blocked read also
			// returns and no connection leaks into the next test.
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

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String key) {
		pref(key).performClick();
		idle();
	}

	/** Taps the preference and returns the dialog that it opens. */
	private AlertDialog dialogOf(String key) {
		click(key);
		// Preference dialogs are hosted by a DialogFragment under this fixed tag in the preference
		// fragment's parent manager.
		return (AlertDialog) ((DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
	}

	/** Taps the preference, types the text into its dialog and presses OK. */
	private void type(String key, String text) {
		AlertDialog dialog = dialogOf(key);
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		// Pressing OK is what commits the text and runs the preference's change listener; idle()
		// lets what that listener posted run as well.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the list preference and picks the entry in its dialog. */
	private void choose(String key, String entry) {
		// Finds the entry's position in the shown labels, so tests pick items by the text a user
		// sees.
		int index = Arrays.asList(((ListPreference) pref(key)).getEntries()).indexOf(entry);
		ListView list = dialogOf(key).getListView();
		list.performItemClick(null, index, index);
		idle();
	}

	private String summary(String key) {
		return String.valueOf(pref(key).getSummary());
	}

	private static String dialogText() {
		// Idles first so that a dialog posted by a listener exists before the latest one is read.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void serverAddressTypedIsKeptInTheHistoryAndLogsInWithTheAppIdShown() throws Exception {
		try (TestDesktopServer server = new TestDesktopServer()) {
			// The Wi-Fi port is aimed at the test server before the address is typed, because
			// typing the address starts the login.
			prefs().edit().putString("Settings_Connection_Port_2", String.valueOf(server.port())).commit();
			type("Settings_Connection_IpAddress", "127.0.0.1");
			JSONObject login = server.authenticate();
			// The app id shown in settings is the deviceSecurityCode the login sends.
			assertEquals(summary("Settings_Connection_AppIdCode"), login.getString("deviceSecurityCode"));
		}
		assertEquals("127.0.0.1", prefs().getString("Settings_Connection_IpAddress", ""));
		assertEquals(fragment.getString(R.string.Settings_current_ip_prefix, "127.0.0.1"), summary("Settings_Connection_IpAddress"));
		// The typed address is added to the history kept under "ipHistoryString-127".
		assertTrue(prefs().getString("ipHistoryString-127", "").contains("127.0.0.1"));
	}

	@Test
	public void portsTypedAreStoredAndTheWifiPortIsReconnectedTo() throws Exception {
		PlayStore.install();
		try (TestDesktopServer first = new TestDesktopServer(); TestDesktopServer moved = new TestDesktopServer()) {
			// A live link on the first server is needed, because only a running connection can be
			// seen moving to another port.
			openFromConnectedMain(first);
			type("Settings_Connection_Port_2", String.valueOf(moved.port()));
			// Typing the new Wi-Fi port makes the app log in again at that port.
			assertNotNull(moved.await("supplyAuthInfo"));
			assertEquals(String.valueOf(moved.port()), prefs().getString("Settings_Connection_Port_2", ""));
		}
		// The USB port is stored and summarised even with no server running.
		type("Settings_Connection_Port_Usb", "13150");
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
	public void aboutShowsTheVersionLoggingFollowsItsSwitchAndSendLogSharesTheAppsLog() {
		// Shows the app's version string.
		assertEquals("4.3 build 3", summary("Settings_Software_Version"));
		// The switch sets Logger.enabled at once as well as the stored flag.
		click("Settings_is_log_on");
		assertTrue(Logger.enabled);
		assertTrue(prefs().getBoolean("Settings_is_log_on", false));
		click("Settings_send_log");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The log is offered through the app's content provider URI inside a chooser that wraps
		// ACTION_SEND.
		assertEquals("content://rils.apps.touchportal.provider/logs/log.txt", stream.toString());
		click("Settings_is_log_on");
		assertFalse(Logger.enabled);
	}

	@Test
	public void pressSoundPickedIsStoredAndShown() {
		assertEquals(fragment.getString(R.string.Setting_item_press_sound_no_sound), summary("Settings_press_sound"));
		click("Settings_press_sound");
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		String sound = "content://media/internal/audio/media/12?title=Soft%20Click&canonical=1";
		Intent result = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(sound));
		// Hands the picked sound back as the ringtone picker's result.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
		assertEquals(sound, prefs().getString("Settings_press_sound", ""));
		// The summary uses the sound's title from the URI query, "Soft%20Click" decoded to "Soft
		// Click".
		assertEquals(fragment.getString(R.string.Setting_item_press_sound_prefix) + " Soft Click", summary("Settings_press_sound"));
	}

	@Test
	public void listChoicesAreStoredWhereTheAppReadsThem() {
		choose("Settings_press_animation", "Wobble");
		choose("Settings_rotation_setting", "Landscape");
		choose("Settings_disconnection_behaviour", "Keep Page Cache");
		assertEquals("Wobble", prefs().getString("Settings_press_animation", ""));
		assertEquals("Landscape", prefs().getString("Settings_rotation_setting", ""));
		assertEquals("Keep Page Cache", prefs().getString("Settings_disconnection_behaviour", ""));
		assertEquals("Keep Page Cache", summary("Settings_disconnection_behaviour"));
	}

	@Test
	public void screenSaverSettingsReachTheScreenSaverHolder() {
		choose("Settings_screensaver_type", "Normal");
		choose("Settings_screensaver_behavior", "When Pressed and on Feedback");
		// The padded " 45 " is trimmed and read as seconds: 45 becomes 45000 ms in
		// InAppBillingUtils.timeoutMillis.
		type("Settings_screensaver_duration", " 45 ");
		assertEquals("Normal", InAppBillingUtils.screenSaverType);
		assertEquals("When Pressed and on Feedback", InAppBillingUtils.screenSaverBehavior);
		assertEquals(45000, InAppBillingUtils.timeoutMillis);
		assertEquals("Normal", prefs().getString("Settings_screensaver_type", ""));
	}

	@Test
	public void betaFullScreenShowsTheTwoFingerTipOnce() {
		click("Settings_beta_full_screen");
		assertTrue(prefs().getBoolean("Settings_beta_full_screen", false));
		// Turning the option on shows the two-finger tip.
		assertEquals(activity.getString(R.string.two_finger_tip_body), dialogText());
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.dismiss();
		click("Settings_beta_full_screen");
		click("Settings_beta_full_screen");
		assertTrue(prefs().getBoolean("Settings_beta_full_screen", false));
		// Off and on again shows no new dialog, so the latest dialog is still the first tip.
		assertSame(tip, ShadowDialog.getLatestDialog());
	}

	@Test
	public void usbWithoutUsbDebuggingWarnsAndConnectsThroughLoopbackOnTheUsbPort() throws Exception {
		try (TestDesktopServer server = new TestDesktopServer()) {
			prefs().edit().putString("Settings_Connection_Port_Usb", String.valueOf(server.port())).commit();
			// The server's port is stored as the USB port before USB is chosen, because the
			// connection then goes to loopback on that port.
			choose("Settings_connection_type", "USB");
			// The test device has no USB debugging, so choosing USB warns but still connects.
			assertEquals(activity.getString(R.string.main_no_usb_debugging_msg), dialogText());
			assertNotNull(server.await("supplyAuthInfo"));
		}
		assertEquals("USB", prefs().getString("Settings_connection_type", ""));
	}

	@Test
	public void withTheUpgradeSecondaryReconnectsAsSecondaryAndTheDeviceIdIsSent() throws Exception {
		PlayBillingService store = PlayStore.install();
		// Registers the multiple-devices upgrade as owned in the billing service before the app
		// starts.
		store.hold(activity.getPackageName(), "tp_upgrade_multiple_devices", 0, true);
		try (TestDesktopServer server = new TestDesktopServer()) {
			openFromConnectedMain(server);
			choose("Settings_connection_prim_sec", "Secondary");
			// Choosing Secondary logs in again with connectionType 2.
			assertEquals(2, server.authenticate().getInt("connectionType"));
			type("Settings_device_id", "Desk");
			// A new device id is sent to the server as a deviceIdUpdate message.
			assertEquals("Desk", new JSONObject(server.await("deviceIdUpdate")).getString("value"));
		}
		assertEquals("Secondary", prefs().getString("Settings_connection_prim_sec", ""));
	}

	@Test
	public void upNavigationClosesTheScreen() {
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void portsOutside1024To65535OrNotNumbersAreRefused() {
		for (String bad : new String[] { "1023", "65536", "12x", "" }) {
			ShadowToast.reset();
			type("Settings_Connection_Port_2", bad);
			// Each bad value brings the wrong-port toast; the value is the assertion message so
			// that a failure names it.
			assertEquals(bad, fragment.getString(R.string.Connection_error_wrong_port_number_body), ShadowToast.getTextOfLatestToast());
			type("Settings_Connection_Port_Usb", bad);
		}
		// Refused values leave the default ports 12135 and 13145 stored and start no connection.
		assertEquals("12135", prefs().getString("Settings_Connection_Port_2", ""));
		assertEquals("13145", prefs().getString("Settings_Connection_Port_Usb", ""));
		assertNull(ConnectionManager.connection);
		// 1024 is accepted, so the lower bound is inclusive.
		type("Settings_Connection_Port_Usb", "1024");
		assertEquals("1024", prefs().getString("Settings_Connection_Port_Usb", ""));
	}

	@Test
	public void screenSaverDurationTakesWholePositiveNumbersOnly() {
		// A known starting value, so the check below shows that refused input left it unchanged.
		InAppBillingUtils.timeoutMillis = 30000;
		for (String bad : new String[] { "0", "-5", "ten", "1.5", " " }) {
			type("Settings_screensaver_duration", bad);
		}
		// Only the last toast is read; the stored "30" and the unchanged 30000 ms show that every
		// input in the loop was refused.
		assertEquals(fragment.getString(R.string.Setting_item_screensaver_error_numbers_only), ShadowToast.getTextOfLatestToast());
		assertEquals(30000, InAppBillingUtils.timeoutMillis);
		assertEquals("30", prefs().getString("Settings_screensaver_duration", ""));
	}

	@Test
	public void withoutTheUpgradeSecondaryAndDeviceIdAreLockedAndAChoiceIsRefused() {
		assertFalse(pref("Settings_connection_prim_sec").isEnabled());
		assertFalse(pref("Settings_device_id").isEnabled());
		// The upgrade lost while the screen is open (a refund): the choice brings the upgrade's dialog.
		controller.pause().stop().destroy();
		// The screen is opened while the upgrade counts as owned, so both options start enabled.
		BillingManager.upgradeMultipleDevicesOwned = true;
		open(Robolectric.buildActivity(SettingsActivity.class));
		// Losing it before the choice shows that the check is made again when an option is picked,
		// not only when the screen opens.
		BillingManager.upgradeMultipleDevicesOwned = false;
		choose("Settings_connection_prim_sec", "Secondary");
		assertEquals(fragment.getString(R.string.Settings_MultipleDeviceUpgrade_required_for_this_option_body), dialogText());
		assertEquals("Primary", prefs().getString("Settings_connection_prim_sec", ""));
		// The refused choice stays at Primary and opens no connection.
		assertNull(ConnectionManager.connection);
	}
}
