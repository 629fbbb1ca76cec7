package rils.apps.touchportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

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

import app.background.PageUpdater;
import app.billing.PlayStore;
import app.billing.BillingManager;
import app.billing.InAppBillingUtils;
import app.connection.ConnectionManager;
import app.connection.TestDesktopServer;
import app.connection2.ConnectionListener;
import app.connection2.ConnectionState;
import app.connection2.ConnectionThread;
import app.snapshot.ButtonStateCache;
import app.touch.ButtonPool;
import rils.apps.touchportal.screensaver.ScreensaverActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A closed loopback port, so reconnects started by the screen fail at once.
        prefs.edit().putString("Settings_Connection_IpAddress", "127.0.0.1")
                .putString("Settings_Connection_Port_2", "1").putBoolean("Settings_First_Install", false).commit();
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        BillingManager.fullVersionOwned = false;
        InAppBillingUtils.noneLabel = "None";
        ButtonPool.ready = false;
        // The grid and the background keep the container of the first screen they drew on.
        PageUpdater.buttonGrid.parentLayout = null;
        PageUpdater.renderer.backgroundLayout = null;
    }

    /** Screens still up; each test ends them, so that no old screen takes the next test's broadcasts. */
    private static final java.util.List<ActivityController<MainActivity>> screens = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    private static ActivityController<MainActivity> screen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        screens.add(controller);
        return controller;
    }

    private static MainActivity start() {
        MainActivity activity = screen().setup().get();
        waitForPool();
        return activity;
    }

    /** The button pool is built on a thread of its own at start; the tests go on once it is done. */
    private static void waitForPool() {
        for (int i = 0; i < 500 && !ButtonPool.ready; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** A link to the server that is up but not started, so its queue shows what would be sent. */
    private static ConnectionThread link(MainActivity activity) {
        ConnectionThread link = new ConnectionThread("127.0.0.1", 1, "dev", true, activity, new String[0],
                new ConnectionListener(activity));
        link.state = ConnectionState.STATE_CONNECTED;
        ConnectionManager.connection = link;
        ConnectionManager.connectionState = ConnectionState.STATE_CONNECTED;
        return link;
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        idle(0);
    }

    private static void showPage(String title) throws Exception {
        send(new Intent("ACTION_UPDATE_DEVICE").putExtra("INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON",
                new JSONObject().put("KEY_TITLE", title).toString()));
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
    }

    @Test
    public void startSetsUpLoggingToolbarContainerAndMenu() {
        prefs.edit().putBoolean("Settings_is_log_on", true).putString("Settings_device_id", "Desk").commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("Desk", TouchPortalApplication.instanceId);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/log.txt").exists());

        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.buttonContainer);
        for (int id : new int[] {R.id.menu_connection_profiles, R.id.menu_options, R.id.menu_refresh, R.id.menu_shop}) {
            assertNotNull(activity.toolbar.getMenu().findItem(id));
        }
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_options));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstInstallStartsTheWizardAndConnectsOnlyWhenItSucceeds() throws Exception {
        prefs.edit().clear().commit();
        MainActivity activity = start();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GetStartedActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1043, next.requestCode);

        shadowOf(activity).receiveResult(next.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.GetStarted_finish_failed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            prefs.edit().putString("Settings_Connection_IpAddress", "127.0.0.1")
                    .putString("Settings_Connection_Port_2", String.valueOf(server.getLocalPort())).commit();
            shadowOf(activity).receiveResult(next.intent, android.app.Activity.RESULT_OK, null);
            server.accept().close();
        }
    }

    @Test
    public void laterRunWithoutAddressAsksForOne() {
        prefs.edit().remove("Settings_Connection_IpAddress").commit();
        MainActivity activity = start();
        ConnectionManager.connectionState = ConnectionState.STATE_CONNECTED;
        activity.refreshPage(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Msg_cannot_connect_no_ip_title), shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startConnectsByItselfShowsTheServersPageAndSendsItsPresses() throws Exception {
        PlayStore.install();
        try (TestDesktopServer server = new TestDesktopServer()) {
            server.pointSettingsHere();
            MainActivity activity = PlayStore.startMain(screen());
            JSONObject upgrades = server.authenticate().getJSONObject("upgrades");
            for (String id : new String[] {"1", "101", "201", "501", "601", "701"}) {
                assertFalse(id, upgrades.getBoolean(id));
            }
            server.sendPage("{\"KEY_TITLE\":\"Lights\",\"KEY_COLUMNS\":2,\"KEY_ROWS\":1,"
                    + "\"BUTTONS\":[[{\"kCT\":1,\"T\":\"On\"},{\"kCT\":1,\"T\":\"Off\"}]]}");
            TestDesktopServer.idleUntil(() -> " Lights".equals(activity.getTitle().toString()));
            android.view.View off = PageUpdater.buttonGrid.findControlAt(1, 0);
            assertEquals("Off", ((app.touch.TouchButton) off).titleView.getText().toString());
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
    public void refreshAsksForTheShownPage() throws Exception {
        MainActivity activity = start();
        ConnectionThread link = link(activity);
        showPage("Lights");
        assertEquals(" Lights", activity.getTitle().toString());
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.menu_refresh));
        String request = link.messageQueue.get(link.messageQueue.size() - 1);
        assertTrue(request, request.contains("PAGE") && request.contains("Lights"));
    }

    @Test
    public void fullButtonUpdateReplacesTheCellWithTheNewControl() throws Exception {
        MainActivity activity = start();
        link(activity);
        send(new Intent("ACTION_UPDATE_DEVICE").putExtra("INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON",
                new JSONObject("{\"KEY_TITLE\":\"Lights\",\"KEY_COLUMNS\":2,\"KEY_ROWS\":1,"
                        + "\"BUTTONS\":[[{\"kCT\":1,\"T\":\"On\"},{\"kCT\":1,\"T\":\"Off\"}]]}").toString()));
        android.view.View before = PageUpdater.buttonGrid.findControlAt(1, 0);
        assertTrue(before instanceof app.touch.TouchButton);
        send(new Intent("ACTION_UPDATE_FULL_BUTTON").putExtra("INCOMING_REQUEST_UPDATE_BUTTON_X", 1)
                .putExtra("INCOMING_REQUEST_UPDATE_BUTTON_Y", 0).putExtra("pagename", PageUpdater.pageTitle)
                .putExtra("INCOMING_REQUEST_UPDATE_FULL_BUTTON_JSON", "{\"kCT\":2,\"T\":\"Dim\"}"));
        assertTrue(PageUpdater.buttonGrid.findControlAt(1, 0) instanceof app.touch.SliderView);
        assertEquals(-1, PageUpdater.buttonGrid.parentLayout.indexOfChild(before));
    }

    @Test
    public void oldPortAnswerResetsThePort() {
        MainActivity activity = start();
        send(new Intent("CONNECTION_STATE_CHANGED").putExtra("state", "disconnected").putExtra("code", 12134));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Connection_error_cannot_connect_title), shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("12135", prefs.getString("Settings_Connection_Port_2", ""));
    }

    @Test
    public void secondMainDeviceIsOfferedSecondaryOnlyWithTheUpgrade() {
        MainActivity activity = start();
        send(new Intent("CONNECTION_STATE_CHANGED").putExtra("state", "disconnected").putExtra("code", 6));
        assertEquals(activity.getString(R.string.Connection_error_additional_main_device_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        BillingManager.upgradeMultipleDevicesOwned = true;
        try {
            send(new Intent("CONNECTION_STATE_CHANGED").putExtra("state", "disconnected").putExtra("code", 6));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.Connection_error_connect_as_second_device_title), shadowOf(dialog).getTitle());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Secondary", prefs.getString("Settings_connection_prim_sec", ""));
        } finally {
            BillingManager.upgradeMultipleDevicesOwned = false;
        }
    }

    @Test
    public void keepPageCacheKeepsThePageAndShowsNoDialog() throws Exception {
        prefs.edit().putString("Settings_disconnection_behaviour", "Keep Page Cache").commit();
        MainActivity activity = start();
        link(activity);
        showPage("Lights");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        send(new Intent("CONNECTION_STATE_CHANGED").putExtra("state", "disconnected").putExtra("code", 1));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Lights", PageUpdater.pageTitle);
    }

    @Test
    public void lostConnectionShowsTheDisconnectedPageAndItsDialog() {
        MainActivity activity = start();
        send(new Intent("CONNECTION_STATE_CHANGED").putExtra("state", "disconnected").putExtra("code", 3));
        assertEquals(activity.getString(R.string.Connection_error_connection_lost_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        android.widget.TextView page = (android.widget.TextView) PageUpdater.buttonGrid.parentLayout.getChildAt(0);
        assertTrue(page.getText().toString().startsWith(activity.getString(R.string.Msg_device_isdisconnected)));
    }

    @Test
    public void uploadedImageIsSavedButEditorIconsNeedTheUpgrade() throws Exception {
        start();
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        for (String name : new String[] {"a.png", "ia_b.png"}) {
            send(new Intent("ACTION_UPLOAD_IMAGE").putExtra("data", new JSONObject().put("imageData", png)
                    .put("imageName", name).put("gridPositionX", -1).put("gridPositionY", -1).toString()));
        }
        File icons = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icons");
        assertTrue(new File(icons, "a.png").exists());
        assertFalse(new File(icons, "ia_b.png").exists());
    }

    @Test
    public void secondUpgradeChangeSendsTheOwnedUpgrades() {
        MainActivity activity = start();
        ConnectionThread link = link(activity);
        send(new Intent("UPGRADE_INFO_CHANGE"));
        assertTrue(activity.upgradeRefreshStarted);
        send(new Intent("UPGRADE_INFO_CHANGE"));
        String sent = link.messageQueue.get(link.messageQueue.size() - 1);
        assertTrue(sent, sent.contains("supplyUpgradeInfo") && sent.contains("\"701\":false"));
    }

    @Test
    public void clearAllPageInfoForgetsThePage() throws Exception {
        MainActivity activity = start();
        link(activity);
        showPage("Lights");
        send(new Intent("ClearAllPageInfo"));
        assertEquals("", PageUpdater.pageTitle);
        assertEquals("", activity.currentPageInfo.title);
        assertTrue(ButtonStateCache.cache.isEmpty());
    }

    @Test
    public void twoFingerDoubleTapShowsTheToolbarAndHidesItAgainInFullScreen() {
        prefs.edit().putBoolean("Settings_beta_full_screen", true).commit();
        BillingManager.fullVersionOwned = true;
        MainActivity activity = start();
        activity.getSupportActionBar().hide();
        assertTrue(doubleTap(activity, 290));
        assertTrue(activity.getSupportActionBar().isShowing());
        idle(3600);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void secondTapAfterTheTimeoutIsNoDoubleTap() {
        MainActivity activity = start();
        activity.getSupportActionBar().hide();
        assertFalse(doubleTap(activity, activity.doubleTapDetector.doubleTapTimeout + 10));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /** Two two-finger taps from t=1000; the second one ends at 1000 + end. */
    private static boolean doubleTap(MainActivity activity, long end) {
        boolean handled = false;
        for (long start : new long[] {1000, 1000 + end - 90}) {
            activity.dispatchTouchEvent(touch(start, start, MotionEvent.ACTION_DOWN, 1));
            activity.dispatchTouchEvent(touch(start, start + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
            activity.dispatchTouchEvent(touch(start, start + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
            handled = activity.dispatchTouchEvent(touch(start, start + 90, MotionEvent.ACTION_UP, 1));
        }
        return handled;
    }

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
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void fieldSizeIsReportedToTheServer() {
        ActivityController<MainActivity> controller = screen().create();
        waitForPool();
        ConnectionThread link = link(controller.get());
        ConnectionManager.reportedWidth = -1;
        controller.start().resume().visible();
        idle(0);
        assertTrue(link.messageQueue.toString(), link.messageQueue.toString().contains("supplyResolution"));
    }

    @Test
    public void screenSaverOpensAfterTheDurationAndItsReturnRefreshes() throws Exception {
        prefs.edit().putString("Settings_screensaver_type", "Normal").putString("Settings_screensaver_duration", "1").commit();
        MainActivity activity = start();
        idle(1100);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreensaverActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1674, next.requestCode);

        ScreensaverActivity saver = Robolectric.buildActivity(ScreensaverActivity.class).setup().get();
        ((android.view.ViewGroup) saver.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(saver.isFinishing());

        ConnectionThread link = link(activity);
        activity.onActivityResult(1674, ScreensaverActivity.RESULT_CANCELED, null);
        assertTrue(link.messageQueue.get(link.messageQueue.size() - 1).contains("PAGE"));
    }

    @Test
    public void pauseStoresThePageAndDestroyDisconnects() throws Exception {
        ActivityController<MainActivity> controller = screen().create().start().resume();
        waitForPool();
        ConnectionThread link = link(controller.get());
        link.running = true;
        showPage("Lights");
        controller.pause();
        assertNotNull(ButtonStateCache.cache.get("Lights"));
        controller.stop().destroy();
        link.join(2000);
        Thread.sleep(200);
        assertFalse(link.running);
    }

    @Test
    public void daysUsedCountOncePerDateAlsoAWeekLater() {
        // The key a use one week ago on the same weekday would have had under year + month + weekday.
        java.util.Date today = new java.util.Date();
        prefs.edit().putInt("daysUsed", 9).putInt("lastDayUsed", today.getYear() + today.getMonth() + today.getDay()).commit();
        start();
        start();
        assertEquals(10, prefs.getInt("daysUsed", 0));
    }
}
