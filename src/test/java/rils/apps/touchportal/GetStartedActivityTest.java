/*
 * Walks the first-run wizard through its pages: intro, installation steps, network scan and manual
 * address entry. Each test builds the activity with a plain intent, and page() reads whichever
 * fragment is shown in the wizard container. Scans and saves run on background threads that post
 * to the main looper, so await() idles the looper until a condition holds. wifi() shapes the
 * network state that the installation and scan steps read. A finished wizard leaves the chosen
 * address, port 12135 and Settings_First_Install false in the default preferences, and ends with
 * RESULT_OK.
 */
package rils.apps.touchportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import app.connection.TestDesktopServer;
import app.ui.GetStartedInstallationFragment;
import app.ui.GetStartedIntroFragment;
import app.ui.GetStartedIpFragment;
import app.ui.ScanningFragment;

/** The first-run wizard, started as MainActivity starts it (request 1043). Scans probe loopback only. */
@RunWith(RobolectricTestRunner.class)
public class GetStartedActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private GetStartedActivity start() {
        // setup() runs the activity through create, start and resume, so the first page is already
        // attached.
        return Robolectric.buildActivity(GetStartedActivity.class, new Intent(app, GetStartedActivity.class)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(GetStartedActivity activity) {
        // Fragment transactions commit on the main looper, so it is idled before reading the
        // container.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.get_started_container);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 100 ms, about 40 seconds, before the final assertion fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Wi-Fi as the installation steps see it, and the device's Wi-Fi address (null: none). */
    private void wifi(boolean connected, String address) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected or disconnected to ConnectivityManager, which the
        // installation step checks.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (address != null) {
            // With no address set, the Wi-Fi info carries none, which the scan treats as having
            // nothing to scan.
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static int freePort() throws Exception {
        // Binds an ephemeral loopback port and closes it at once, so the port returned has nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** Waits until the save thread stored the address, then checks the wizard's result. */
    private void assertSaved(GetStartedActivity activity, String ip) throws InterruptedException {
        // The save thread clears Settings_First_Install last, so waiting for that flag means the
        // address is stored too.
        await(() -> !prefs().getBoolean("Settings_First_Install", true));
        assertEquals(ip, prefs().getString("Settings_Connection_IpAddress", null));
        // The saved Wi-Fi port is always 12135, even though the scans below use another port.
        assertEquals("12135", prefs().getString("Settings_Connection_Port_2", null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void introNextGoesOnAndCancelEndsWithoutOk() {
        GetStartedActivity activity = start();
        assertTrue(page(activity) instanceof GetStartedIntroFragment);
        click(activity, R.id.Btn_GetStared_Intro_next);
        assertTrue(page(activity) instanceof GetStartedInstallationFragment);

        GetStartedActivity cancelled = start();
        click(cancelled, R.id.Btn_GetStared_Intro_cancel);
        assertTrue(cancelled.isFinishing());
        // Cancel finishes with RESULT_CANCELED, so MainActivity can tell it apart from a completed
        // setup.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void installationStepsMoveBothWaysAndTheSecondNeedsWifi() throws Exception {
        wifi(false, null);
        GetStartedActivity activity = start();
        click(activity, R.id.Btn_GetStared_Intro_next);
        assertEquals(app.getString(R.string.GetStarted_Installation_title), text(activity, R.id.GetStarted_Installation_title_textview));
        click(activity, R.id.Btn_GetStared_Installation_next);
        // The first Next goes to the second step, which has the burn-in title.
        assertEquals(app.getString(R.string.GetStarted_Messages_burnin_title), text(activity, R.id.GetStarted_Installation_title_textview));
        click(activity, R.id.Btn_GetStared_Installation_previous);
        assertEquals(app.getString(R.string.GetStarted_Installation_title), text(activity, R.id.GetStarted_Installation_title_textview));
        click(activity, R.id.Btn_GetStared_Installation_previous);
        assertTrue(page(activity) instanceof GetStartedIntroFragment);

        click(activity, R.id.Btn_GetStared_Intro_next);
        click(activity, R.id.Btn_GetStared_Installation_next);
        // Going forward again from the intro, the step that needs Wi-Fi shows this dialog instead
        // of moving on.
        AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
        noWifi.dismiss();
        // Without Wi-Fi the last step does not go on, and says why.
        click(activity, R.id.Btn_GetStared_Installation_next);
        assertTrue(page(activity) instanceof GetStartedInstallationFragment);
        // A second Next without Wi-Fi brings a new dialog, not the one already dismissed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != noWifi);
        // With Wi-Fi it goes on to the scan; without a Wi-Fi address that offers the manual entry.
        wifi(true, null);
        click(activity, R.id.Btn_GetStared_Installation_next);
        assertTrue(page(activity) instanceof ScanningFragment);
        // With Wi-Fi but no address, the scan page offers only manual entry.
        assertEquals("Manual", text(activity, R.id.Btn_GetStared_Scanning_next));
    }

    @Test
    public void scanFindingNoServerOffersTheManualPage() throws Exception {
        wifi(true, "127.0.0.7");
        // Nothing listens on this port, so the scan finds no server.
        prefs().edit().putString("Settings_Connection_Port_2", String.valueOf(freePort())).commit();
        GetStartedActivity activity = start();
        activity.onNextClicked();
        assertTrue(page(activity) instanceof ScanningFragment);
        // Next stays disabled while the scan runs.
        assertFalse(activity.findViewById(R.id.Btn_GetStared_Scanning_next).isEnabled());
        await(() -> "Manual".equals(text(activity, R.id.Btn_GetStared_Scanning_next)));
        assertEquals(app.getString(R.string.GetStarted_scan_end_message_none_found), text(activity, R.id.GetStarted_scan_result_textview));
        // The divider shows the scan's progress as a percentage.
        assertTrue(text(activity, R.id.GetStarted_Scanning_divider).endsWith("%"));
        click(activity, R.id.Btn_GetStared_Scanning_next);
        assertTrue(page(activity) instanceof GetStartedIpFragment);
        assertEquals("127.0.0.", text(activity, R.id.GetStarted_Ip_address));
    }

    @Test
    public void scanFindingOneServerChoosesItAndSavesItOnce() throws Exception {
        wifi(true, "127.0.0.8");
        GetStartedActivity activity = start();
        try (TestDesktopServer server = new TestDesktopServer()) {
            prefs().edit().putString("Settings_Connection_Port_2", String.valueOf(server.port())).commit();
            activity.onNextClicked();
            // A single server found ends the wizard on its own, without a tap.
            await(activity::isFinishing);
            assertEquals("Finish", text(activity, R.id.Btn_GetStared_Scanning_next));
            assertSaved(activity, "127.0.0.1");
        }
        // Finish reports the found server again; it is not saved a second time.
        prefs().edit().putBoolean("Settings_First_Install", true).commit();
        click(activity, R.id.Btn_GetStared_Scanning_next);
        // Gives a save thread, if one were started, time to clear the flag before it is checked.
        Thread.sleep(500);
        assertTrue(prefs().getBoolean("Settings_First_Install", false));
    }

    @Test
    public void scanFindingSeveralServersLetsTheUserChoose() throws Exception {
        wifi(true, "127.0.0.8");
        GetStartedActivity activity = start();
        // Both servers share one port, so a single scan finds both.
        try (TestDesktopServer first = new TestDesktopServer(); TestDesktopServer second = new TestDesktopServer("127.0.0.2", first.port())) {
            prefs().edit().putString("Settings_Connection_Port_2", String.valueOf(first.port())).commit();
            activity.onNextClicked();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            List<CharSequence> servers = Arrays.asList(choice.getItems());
            // The order of the two entries is not fixed, so they are compared as a set.
            assertEquals(Set.of("127.0.0.1", "127.0.0.2"), Set.of(servers.get(0).toString(), servers.get(1).toString()));
            // With more than one server the wizard waits for the user's pick.
            assertFalse(activity.isFinishing());
            choice.clickOnItem(servers.indexOf("127.0.0.2"));
            idle();
            assertSaved(activity, "127.0.0.2");
        }
    }

    @Test
    public void manualAddressIsCheckedThenSaved() throws Exception {
        wifi(true, "127.0.0.9");
        GetStartedActivity activity = start();
        // Jumps straight to the end of the scan, which shows the manual page.
        activity.onScanComplete();
        assertTrue(page(activity) instanceof GetStartedIpFragment);
        click(activity, R.id.Btn_GetStared_Ip_finish);
        // An empty address is refused with a toast and the wizard stays open.
        assertEquals(app.getString(R.string.GetStarted_invalid_ip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((TextView) activity.findViewById(R.id.GetStarted_Ip_address)).setText("127.0.0.1");
        click(activity, R.id.Btn_GetStared_Ip_finish);
        assertSaved(activity, "127.0.0.1");
    }
}
