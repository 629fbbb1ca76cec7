/*
 * Robolectric tests that run MainActivity, and the SettingsActivity and ScreensaverActivity it
 * opens, against desktop servers on 127.0.0.1. They check the login payload, page display, button
 * presses, refresh, error dialogs, behaviour on disconnection, upgrades, full screen, the
 * screensaver and the lifecycle. Static app state outlives each test, so setUp resets it, and
 * tearDown destroys every screen that was built through screen(). A connected test must go in this
 * order: install the store, point the settings at the server, start the screen, authenticate, then
 * send pages with showLights.
 */
package rils.apps.touchportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.background.Logger;
import app.background.PageUpdater;
import app.billing.PlayStore;
import app.billing.BillingManager;
import app.billing.InAppBillingUtils;
import app.connection.ConnectionManager;
import app.connection.TestDesktopServer;
import app.connection.ConnectionState;
import app.net.connection.ConnectionHelper;
import app.snapshot.ButtonStateCache;
import app.touch.ButtonPool;
import app.ui.ToolUtil;
import playstore.PlayBillingService;
import rils.apps.touchportal.screensaver.ScreensaverActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Default shared preferences of the Robolectric application, which the screens read their
     * settings from. Each test writes the keys it needs before it starts a screen.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A closed loopback port, so reconnects started by the screen fail at once.
        prefs.edit().putString("Settings_Connection_IpAddress", "127.0.0.1")
                .putString("Settings_Connection_Port_2", "1").putBoolean("Settings_First_Install", false).commit();
        // These static fields survive from one test to the next. They are put back to not
        // connected, with no upgrades and no screensaver. The pool is marked unbuilt so that
        // start() waits for a fresh build.
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        BillingManager.fullVersionOwned = false;
        BillingManager.upgradeMultipleDevicesOwned = false;
        InAppBillingUtils.screenSaverType = "None";
        ButtonPool.ready = false;
        // The grid and the background keep the container of the first screen they drew on.
        PageUpdater.buttonGrid.parentLayout = null;
        PageUpdater.renderer.backgroundLayout = null;
    }

    /** Screens still up; each test ends them, so that no old screen takes the next test's broadcasts. */
    private static final java.util.List<ActivityController<MainActivity>> screens = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // A test may already have destroyed its screen, as
        // pauseStoresThePageAndDestroyClosesTheLink does, so only screens that are still alive are
        // taken down.
        for (ActivityController<MainActivity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        // Logging is switched off again because the options test turns it on through the settings
        // screen.
        ConnectionManager.disconnect();
        Logger.setEnabled(false);
    }

    /**
     * Builds the controller without creating the activity. Registering it here is the only way
     * tearDown learns of it, so every test builds its screens through this method.
     */
    private static ActivityController<MainActivity> screen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        screens.add(controller);
        return controller;
    }

    /** The app's start, once the button pool that it builds on a thread of its own is done. */
    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible before the wait for
        // the pool.
        MainActivity activity = screen().setup().get();
        TestDesktopServer.idleUntil(() -> ButtonPool.ready);
        return activity;
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due. idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(AlertDialog dialog, int which) {
        // Runs the looper after the click so that whatever the button's handler posted has
        // happened before the caller asserts.
        dialog.getButton(which).performClick();
        idle(0);
    }

    /** A connected start: the app's own start against the server, logged in. */
    private static MainActivity connected(TestDesktopServer server, ActivityController<MainActivity> screen) throws Exception {
        // Order matters here: the store and the server address must be in place before the screen
        // starts, and the login is awaited only after it has started.
        PlayStore.install();
        server.pointSettingsHere();
        MainActivity activity = PlayStore.startMain(screen);
        server.authenticate();
        return activity;
    }

    /** The server's page "Lights": two buttons, On and Off, on screen once this returns. */
    private static void showLights(TestDesktopServer server, MainActivity activity) {
        // One row of two columns whose cells both have kCT 1. The test for full updates relies on
        // that type giving a TouchButton.
        server.sendPage("{\"KEY_TITLE\":\"Lights\",\"KEY_COLUMNS\":2,\"KEY_ROWS\":1,"
                + "\"BUTTONS\":[[{\"kCT\":1,\"T\":\"On\"},{\"kCT\":1,\"T\":\"Off\"}]]}");
        // The screen shows the page name with a leading space in its title, so the wait compares
        // against " Lights".
        TestDesktopServer.idleUntil(() -> " Lights".equals(activity.getTitle().toString()));
    }

    /** Taps the toolbar's menu item. */
    private static void menu(MainActivity activity, int id) {
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    /** The first alert dialog that is not the progress one, once it shows. */
    private static AlertDialog dialog() {
        // ProgressDialog is itself an AlertDialog, so while the connection's progress dialog is
        // the latest one the lambda gives null, just as it does when no dialog has shown yet.
        return TestDesktopServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionsOpenSettingsWhoseLoggingSwitchWritesTheAppsLinesToItsLogFile() throws Exception {
        // Clicks the logging switch on a real SettingsActivity built from the started intent. The
        // refresh that follows must then leave its log line in files/logs/log.txt.
        MainActivity activity = start();
        menu(activity, R.id.menu_options);
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), options.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, options).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference("Settings_is_log_on").performClick();

        menu(activity, R.id.menu_refresh);
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "logs/log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Calling Refresh Page through refresh menu bar button"));
    }

    @Test
    public void firstInstallStartsTheWizardAndConnectsOnlyWhenItSucceeds() throws Exception {
        // With the preferences cleared, Settings_First_Install is missing, which makes the start
        // open the wizard for a result with request code 1043.
        prefs.edit().clear().commit();
        MainActivity activity = start();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetStartedActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1043, next.requestCode);

        try (TestDesktopServer server = new TestDesktopServer()) {
            server.pointSettingsHere();
            // A cancelled wizard gives only the failure toast, with no dialog. An OK result
            // afterwards leads to a login on the server, so the app connects only after success.
            shadowOf(activity).receiveResult(next.intent, android.app.Activity.RESULT_CANCELED, null);
            assertEquals(activity.getString(R.string.GetStarted_finish_failed),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            shadowOf(activity).receiveResult(next.intent, android.app.Activity.RESULT_OK, null);
            server.authenticate();
        }
    }

    @Test
    public void laterUsbRunWithoutAddressAsksForOneOnRefresh() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            // With USB as the type and no address, the USB port setting carries the server's port,
            // and the first login still goes through that port.
            prefs.edit().remove("Settings_Connection_IpAddress").putString("Settings_connection_type", "USB")
                    .putString("Settings_Connection_Port_Usb", String.valueOf(server.port())).commit();
            PlayStore.install();
            MainActivity activity = PlayStore.startMain(screen());
            server.authenticate();
            // The refresh then finds no address and asks for one. The positive button leads to the
            // settings screen.
            menu(activity, R.id.menu_refresh);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.Msg_cannot_connect_no_ip_title), shadowOf(dialog).getTitle());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void startConnectsByItselfShowsTheServersPageAndSendsItsPresses() throws Exception {
        PlayStore.install();
        try (TestDesktopServer server = new TestDesktopServer()) {
            server.pointSettingsHere();
            MainActivity activity = PlayStore.startMain(screen());
            JSONObject login = server.authenticate();
            // No purchase is held and BillingManager was reset, so every upgrade id in the login
            // is false. A first device logs in with connectionType 1 and reports the button
            // container's size.
            JSONObject upgrades = login.getJSONObject("upgrades");
            for (String id : new String[] {"1", "101", "201", "501", "601", "701"}) {
                assertFalse(id, upgrades.getBoolean(id));
            }
            assertEquals(ConnectionHelper.getAppIdCode(activity), login.getString("deviceSecurityCode"));
            assertEquals(1, login.getInt("connectionType"));
            assertEquals(activity.buttonContainer.getWidth(), login.getInt("deviceWidth"));
            assertEquals(activity.buttonContainer.getHeight(), login.getInt("deviceHeight"));
            showLights(server, activity);
            // findControlAt takes column then row: "Off" is the second cell of row 0, so x is 1
            // and y is 0.
            android.view.View off = PageUpdater.buttonGrid.findControlAt(1, 0);
            assertEquals("Off", ((app.touch.TouchButton) off).titleView.getText().toString());
            // A down then an up on the button yields three messages, BTND, BTNR and BTNU, each
            // awaited in turn and each carrying the cell's x and y.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                off.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
            }
            for (String type : new String[] {"BTND", "BTNR", "BTNU"}) {
                JSONObject data = new JSONObject(server.await("\"" + type + "\"")).getJSONObject("data");
                assertEquals(type, 1, data.getInt("x"));
                assertEquals(type, 0, data.getInt("y"));
            }
        }
    }

    @Test
    public void refreshAsksTheServerForTheShownPage() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            MainActivity activity = connected(server, screen());
            showLights(server, activity);
            menu(activity, R.id.menu_refresh);
            JSONObject request = new JSONObject(server.await("\"PAGE\""));
            assertEquals("Lights", request.getString("pageName"));
            // A refresh asks with pageReset 1. The return from the screensaver asks for the same
            // page with pageReset 0.
            assertEquals(1, request.getJSONObject("data").getInt("pageReset"));
        }
    }

    @Test
    public void screenStartedWhileTheLinkIsUpAsksForThePageThatClosesItsProgress() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            MainActivity first = connected(server, screen());
            showLights(server, first);
            // The first screen keeps the link up, so the second screen starts with its progress
            // dialog shown and asks for the page. The loadPage answer is what dismisses the
            // dialog.
            MainActivity second = PlayStore.startMain(screen());
            assertTrue(second.progressDialog.isShowing());
            assertNotNull(server.await("\"PAGE\""));
            showLights(server, second);
            assertFalse(second.progressDialog.isShowing());
        }
    }

    @Test
    public void fullButtonUpdateFromTheServerReplacesTheCellWithTheNewControl() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            MainActivity activity = connected(server, screen());
            showLights(server, activity);
            android.view.View before = PageUpdater.buttonGrid.findControlAt(1, 0);
            assertTrue(before instanceof app.touch.TouchButton);
            // A full update with kCT 2 swaps the cell's control for a SliderView. The old
            // TouchButton must be removed from the grid's container, so its index there becomes
            // -1.
            server.send("{\"type\":\"updateButton\",\"pagename\":\"Lights\",\"x\":1,\"y\":0,\"data\":{\"kCT\":2,\"T\":\"Dim\"}}");
            TestDesktopServer.idleUntil(() -> PageUpdater.buttonGrid.findControlAt(1, 0) instanceof app.touch.SliderView);
            assertEquals(-1, PageUpdater.buttonGrid.parentLayout.indexOfChild(before));
        }
    }

    /** A desktop that is not the app's, where the settings now point: it asks for the login and keeps the link until the app leaves. */
    private void desk(ServerSocket server) {
        // Accepts a single connection, sends requestAuth and then reads until the app closes the
        // link. IOExceptions are dropped because the TLS tests make the link fail on purpose.
        Thread desk = new Thread(() -> {
            try (Socket socket = server.accept()) {
                socket.getOutputStream().write("{\"type\":\"requestAuth\"}\n".getBytes(StandardCharsets.UTF_8));
                while (socket.getInputStream().read() != -1) {
                    // reads what the app sends
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon thread, so a desk that is still blocked in accept or read never keeps the test
        // JVM alive.
        desk.setDaemon(true);
        desk.start();
        prefs.edit().putString("Settings_Connection_Port_2", String.valueOf(server.getLocalPort())).commit();
    }

    @Test
    public void portThatDoesNotSpeakTlsIsTakenForTheOldPortWhichTheDialogResets() throws Exception {
        // A plain socket gets the app's TLS handshake. The app takes this as the old port, shows
        // the cannot-connect dialog, and its positive button writes 12135 back to the port
        // setting.
        try (ServerSocket plain = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            desk(plain);
            PlayStore.install();
            MainActivity activity = PlayStore.startMain(screen());
            AlertDialog dialog = dialog();
            assertEquals(activity.getString(R.string.Connection_error_cannot_connect_title), shadowOf(dialog).getTitle());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals("12135", prefs.getString("Settings_Connection_Port_2", ""));
        }
    }

    @Test
    public void serverWhoseCertificateTheAppDoesNotTrustIsRefused() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "untrusted.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "desk", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "untrusted").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "untrusted".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "untrusted".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        // The key managers hold only the self-signed key, so the server offers that certificate.
        // The app refuses it and shows the general error dialog.
        tls.init(factory.getKeyManagers(), null, null);
        try (ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            desk(server);
            PlayStore.install();
            MainActivity activity = PlayStore.startMain(screen());
            AlertDialog dialog = dialog();
            assertEquals(activity.getString(R.string.Connection_error_general_error_title), shadowOf(dialog).getTitle());
        }
    }

    @Test
    public void secondMainDeviceIsToldAboutTheMultipleDevicesUpgrade() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            PlayStore.install();
            server.pointSettingsHere();
            MainActivity activity = PlayStore.startMain(screen());
            assertNotNull(server.await("supplyAuthInfo"));
            // Rejection code 101002 with no multiple-devices upgrade gives the dialog about that
            // upgrade.
            server.send("{\"type\":\"authenticationRejected\",\"code\":101002}");
            assertEquals(activity.getString(R.string.Connection_error_additional_main_device_title), shadowOf(dialog()).getTitle());
        }
    }

    @Test
    public void withTheUpgradeASecondMainDeviceCanReconnectAsSecondary() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            // Here the store already holds tp_upgrade_multiple_devices, so the same rejection
            // offers a second-device connection. Accepting it logs in again with connectionType 2.
            PlayStore.install().hold(RuntimeEnvironment.getApplication().getPackageName(), "tp_upgrade_multiple_devices", 0, true);
            server.pointSettingsHere();
            MainActivity activity = PlayStore.startMain(screen());
            assertNotNull(server.await("supplyAuthInfo"));
            server.send("{\"type\":\"authenticationRejected\",\"code\":101002}");
            AlertDialog dialog = dialog();
            assertEquals(activity.getString(R.string.Connection_error_connect_as_second_device_title), shadowOf(dialog).getTitle());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(2, server.authenticate().getInt("connectionType"));
        }
    }

    @Test
    public void keepPageCacheKeepsThePageWithoutDialogWhenTheServerGoes() throws Exception {
        prefs.edit().putString("Settings_disconnection_behaviour", "Keep Page Cache").commit();
        MainActivity activity;
        AlertDialog shown;
        try (TestDesktopServer server = new TestDesktopServer()) {
            activity = connected(server, screen());
            showLights(server, activity);
            // Keeps whichever dialog was latest before the server closes. The check after the drop
            // expects no newer one.
            shown = ShadowAlertDialog.getLatestAlertDialog();
        }
        // The server is already closed by the try block. After the state leaves connected, idle(0)
        // runs the screen's reaction before the check that the page and its buttons are still
        // shown.
        TestDesktopServer.idleUntil(() -> ConnectionManager.connectionState != ConnectionState.STATE_CONNECTED);
        idle(0);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(" Lights", activity.getTitle().toString());
        assertEquals("Off", ((app.touch.TouchButton) PageUpdater.buttonGrid.findControlAt(1, 0)).titleView.getText().toString());
    }

    @Test
    public void lostConnectionShowsTheDisconnectedPageAndReconnects() throws Exception {
        try (TestDesktopServer back = new TestDesktopServer()) {
            MainActivity activity;
            try (TestDesktopServer server = new TestDesktopServer()) {
                activity = connected(server, screen());
                showLights(server, activity);
                // Settings point at the second server before the first closes, so the reconnect
                // after the disconnected page shows up is made to back.
                back.pointSettingsHere();
            }
            // The disconnected page is a TextView that becomes the first child of the grid's
            // container. Until that happens the lambda gives null.
            android.widget.TextView page = TestDesktopServer.idleUntil(() -> PageUpdater.buttonGrid.parentLayout.getChildAt(0) instanceof android.widget.TextView
                    ? (android.widget.TextView) PageUpdater.buttonGrid.parentLayout.getChildAt(0) : null);
            assertTrue(page.getText().toString().startsWith(activity.getString(R.string.Msg_device_isdisconnected)));
            back.authenticate();
        }
    }

    @Test
    public void uploadedImageIsSavedButEditorIconsNeedTheUpgrade() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            connected(server, screen());
            String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
            // ia_b.png is sent before a.png. The app saves a.png, but it does not save the ia_
            // image without the upgrade.
            for (String name : new String[] {"ia_b.png", "a.png"}) {
                server.send(new JSONObject().put("type", "imageUpload").put("data", new JSONObject().put("imageData", png)
                        .put("imageName", name).put("gridPositionX", -1).put("gridPositionY", -1)).toString());
            }
            File icons = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icons");
            TestDesktopServer.idleUntil(() -> new File(icons, "a.png").exists());
            assertFalse(new File(icons, "ia_b.png").exists());
        }
    }

    @Test
    public void upgradeRestoredInSettingsIsSentToTheServer() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            PlayBillingService store = PlayStore.install();
            server.pointSettingsHere();
            PlayStore.startMain(screen());
            server.authenticate();
            // The upgrade is held only after the login, so it reaches the server only through
            // Restore_Purchases. That restore sends id 701 as true and the full version id 1 as
            // false.
            store.hold(RuntimeEnvironment.getApplication().getPackageName(), "tp_upgrade_multiple_devices", 0, true);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference("Restore_Purchases").performClick();
            JSONObject upgrades = new JSONObject(server.await("supplyUpgradeInfo")).getJSONObject("upgrades");
            assertTrue(upgrades.getBoolean("701"));
            assertFalse(upgrades.getBoolean("1"));
        }
    }

    @Test
    public void fullScreenHidesTheToolbarWhichATwoFingerDoubleTapShowsForAWhile() throws Exception {
        prefs.edit().putBoolean("Settings_beta_full_screen", true).commit();
        // The full version is held because the full-screen setting is tested with it owned.
        PlayStore.install().hold(RuntimeEnvironment.getApplication().getPackageName(), "touchportal_full_version", 0, true);
        ActivityController<MainActivity> controller = screen();
        MainActivity activity = PlayStore.startMain(controller);
        // The window focus change and the 100 ms idle let full screen hide the bar before the
        // first check.
        controller.windowFocusChanged(true);
        idle(100);
        assertFalse(activity.getSupportActionBar().isShowing());
        // The first double tap ends 290 ms after the taps begin and shows the bar. After a further
        // 3600 ms the bar has hidden again.
        assertTrue(doubleTap(activity, 1000, 290));
        assertTrue(activity.getSupportActionBar().isShowing());
        idle(3600);
        assertFalse(activity.getSupportActionBar().isShowing());
        // Here the two taps are 10 ms further apart than the detector's doubleTapTimeout, so they
        // are not handled and the bar stays hidden.
        assertFalse(doubleTap(activity, 9000, activity.doubleTapDetector.doubleTapTimeout + 10));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /** Two two-finger taps from t=first; the second one ends at first + end. */
    private static boolean doubleTap(MainActivity activity, long first, long end) {
        boolean handled = false;
        // Each tap is a down at start, a second finger at +10, its lift at +50 and the last up at
        // +90. The second tap starts at first + end - 90, so for first 1000 and end 290 the taps
        // start at 1000 and 1200 and end at 1090 and 1290.
        for (long start : new long[] {first, first + end - 90}) {
            activity.dispatchTouchEvent(touch(start, start, MotionEvent.ACTION_DOWN, 1));
            activity.dispatchTouchEvent(touch(start, start + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
            activity.dispatchTouchEvent(touch(start, start + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
            // Only the result of the last up is returned, since that event completes the double
            // tap.
            handled = activity.dispatchTouchEvent(touch(start, start + 90, MotionEvent.ACTION_UP, 1));
        }
        return handled;
    }

    /**
     * Builds a multi-pointer event. Pointer i has id i at x 10 + 50·i and y 10, and the caller's
     * action already holds the pointer index for POINTER_DOWN and POINTER_UP.
     */
    private static MotionEvent touch(long down, long time, int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 50 * i;
            coords[i].y = 10;
        }
        return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void screenKeepsOnAndFollowsTheRotationSetting() {
        prefs.edit().putString("Settings_rotation_setting", "Landscape").commit();
        MainActivity activity = start();
        // Both checks are made right after start: the Landscape setting fixes the orientation, and
        // the window carries FLAG_KEEP_SCREEN_ON.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void screenSaverOpensAfterTheDurationAndItsReturnAsksForTheKeptPage() throws Exception {
        prefs.edit().putString("Settings_screensaver_type", "Normal").putString("Settings_screensaver_duration", "2").commit();
        try (TestDesktopServer server = new TestDesktopServer()) {
            MainActivity activity = connected(server, screen());
            showLights(server, activity);
            // Idling 2100 ms, just over the duration of 2 that was set, is enough for the screen
            // to start the screensaver for a result.
            idle(2100);
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ScreensaverActivity.class.getName(), next.intent.getComponent().getClassName());

            ScreensaverActivity saver = Robolectric.buildActivity(ScreensaverActivity.class, next.intent).setup().get();
            ((android.view.ViewGroup) saver.findViewById(android.R.id.content)).getChildAt(0).performClick();
            assertTrue(saver.isFinishing());
            shadowOf(activity).receiveResult(next.intent, shadowOf(saver).getResultCode(), shadowOf(saver).getResultIntent());
            JSONObject request = new JSONObject(server.await("\"PAGE\""));
            assertEquals("Lights", request.getString("pageName"));
            assertEquals(0, request.getJSONObject("data").getInt("pageReset"));
        }
    }

    @Test
    public void pauseStoresThePageAndDestroyClosesTheLink() throws Exception {
        try (TestDesktopServer server = new TestDesktopServer()) {
            ActivityController<MainActivity> controller = screen();
            MainActivity activity = connected(server, controller);
            showLights(server, activity);
            // Pause alone puts the shown page into ButtonStateCache under its name. Destroying the
            // screen then sends close to the server.
            controller.pause();
            assertNotNull(ButtonStateCache.cache.get("Lights"));
            controller.stop().destroy();
            assertNotNull(server.await("\"close\""));
        }
    }

    @Test
    public void confirmAskedOfAClosingScreenAnswersNoOnceAndShowsNothing() {
        MainActivity activity = start();
        // Once the activity is finishing, showConfirmDialog returns null and calls the callback
        // exactly once, with false. No dialog is ever shown.
        activity.finish();
        java.util.List<Boolean> answers = new java.util.ArrayList<>();
        assertNull(ToolUtil.showConfirmDialog(activity, "Title", "Body", answer -> {
            answers.add(answer);
            return kotlin.Unit.INSTANCE;
        }));
        assertEquals(java.util.List.of(false), answers);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void daysUsedCountOncePerDateAlsoAWeekLater() {
        // The key a use one week ago on the same weekday would have had under year + month + weekday.
        java.util.Date today = new java.util.Date();
        // daysUsed starts at 9. Two starts on the same date must raise it only to 10: the first
        // start counts the day despite the old-style lastDayUsed, and the second adds nothing.
        prefs.edit().putInt("daysUsed", 9).putInt("lastDayUsed", today.getYear() + today.getMonth() + today.getDay()).commit();
        start();
        start();
        assertEquals(10, prefs.getInt("daysUsed", 0));
    }
}
