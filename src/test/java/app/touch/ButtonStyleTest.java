/*
 * Checks how grid buttons on MainActivity draw and react: the styles unlocked by the RGB and retro
 * sci-fi upgrades, the press animation chosen in settings, and tppage links. Most tests feed a
 * page straight in as an ACTION_UPDATE_DEVICE broadcast and read the buttons back from
 * PageUpdater.buttonGrid; the press and link tests go through a TestDesktopServer. setUp points
 * the connection at port 1 on loopback, and tearDown closes the activity and resets the static
 * connection, launch path and upgrade flags that the tests change.
 */
package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.background.PageBackgroundTest;
import app.background.PageRenderTest;
import app.background.PageUpdater;
import app.billing.BillingManager;
import app.billing.PlayStore;
import app.border.CurlDrawable;
import app.border.RainbowDrawable;
import app.connection.ConnectionManager;
import app.connection.TestDesktopServer;
import app.connection.ConnectionState;
import rils.apps.touchportal.MainActivity;

/** Grid buttons on MainActivity: graphics-upgrade styles, the press animation setting, page links. */
@RunWith(RobolectricTestRunner.class)
public class ButtonStyleTest {
    private SharedPreferences prefs;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Port 1 with first install off; the tests that need a server write its port themselves.
        prefs.edit().putString("Settings_Connection_IpAddress", "127.0.0.1")
                .putString("Settings_Connection_Port_2", "1").putBoolean("Settings_First_Install", false).commit();
    }

    @After
    public void tearDown() {
        // Only when a test built an activity.
        if (screen != null) screen.pause().stop().destroy();
        // Static connection state and launchPath are reset, so they do not leak into the next
        // test.
        ConnectionManager.disconnect();
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        ConnectionManager.launchPath = "";
        // The upgrade flags are static; left true, they would style the next test's buttons.
        BillingManager.rgbUpgradeOwned = false;
        BillingManager.retroSciFiUpgradeOwned = false;
    }

    private MainActivity start(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity activity = screen.setup().get();
        // Pages are shown only after ButtonPool reports ready.
        TestDesktopServer.idleUntil(() -> ButtonPool.ready);
        return activity;
    }

    /** A 4 x 2 page (the grid shown without the full version) with these buttons in its first row. */
    private static void showPage(String buttons) throws Exception {
        // Only the first row is filled, so button(x) reaches column x of row 0.
        String page = "{\"KEY_TITLE\":\"Style\",\"KEY_COLUMNS\":4,\"KEY_ROWS\":2,\"BUTTONS\":[[" + buttons + "]]}";
        // The page text is parsed into a JSONObject and written out again before it is sent;
        // idling then delivers the broadcast.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("ACTION_UPDATE_DEVICE")
                .putExtra("INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON", new JSONObject(page).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String styled(int guid, int option, String data) {
        // The style options are a JSON object carried as a string in GUdata: styled(201, 24,
        // "[{\"kR\":\"20\"}]") gives GUid 201 and GUdata holding optionId 24 with that array.
        String gu = "{\"optionId\":" + option + ",\"data\":{\"array\":" + data + "}}";
        return "{\"kCT\":1,\"T\":\"b\",\"GUid\":" + guid + ",\"GUdata\":" + JSONObject.quote(gu) + "}";
    }

    private static TouchButton button(int x) {
        return (TouchButton) PageUpdater.buttonGrid.findControlAt(x, 0);
    }

    private static Drawable background(int x) {
        return button(x).backgroundView.getBackground();
    }

    @Test
    public void rgbAndRetroSciFiOptionsDrawTheirBuildersOnlyWhenOwned() throws Exception {
        start(null);
        // Columns 0 and 1 use GUid 201 with options 24 and 22, and column 2 uses GUid 501 with
        // option 7.
        String buttons = styled(201, 24, "[{\"kP\":\"Pastel\"},{\"kS\":\"1000\"}]") + ","
                + styled(201, 22, "[{\"kT\":\"3\"},{\"kC\":\"#ff0000\"},{\"kC2\":\"#0000ff\"}]") + ","
                + styled(501, 7, "[{\"kC\":\"#ff9900\"},{\"kD1\":\"Top\"},{\"kD2\":\"Left\"}]");
        showPage(buttons);
        for (int x = 0; x < 3; x++) {
            // Without the upgrades all three fall back to a plain GradientDrawable.
            assertTrue(background(x) instanceof GradientDrawable);
        }
        BillingManager.rgbUpgradeOwned = true;
        BillingManager.retroSciFiUpgradeOwned = true;
        showPage(buttons);
        // Once owned, option 24 draws a RainbowDrawable, 22 a two-layer LayerDrawable and 501/7 a
        // CurlDrawable.
        assertTrue(background(0) instanceof RainbowDrawable);
        assertEquals(2, ((LayerDrawable) background(1)).getNumberOfLayers());
        assertTrue(background(2) instanceof CurlDrawable);
        // Drawn again, as every update does, the border animates once: the earlier animator stops.
        button(1).applyBackground();
        // Keeps the animator from one drawing, to check that the next drawing stops it and starts
        // its own.
        ValueAnimator colours = button(1).borderAnimator;
        button(1).applyBackground();
        assertFalse(colours.isStarted());
        assertTrue(button(1).borderAnimator.isStarted());
    }

    @Test
    public void rgbStylesLeaveTheCanvasAsFoundFollowTheirSizeAndStopOnceHidden() throws Exception {
        start(null);
        BillingManager.rgbUpgradeOwned = true;
        showPage(styled(201, 24, "[{\"kR\":\"20\"}]") + "," + styled(201, 27, "[]") + "," + styled(201, 28, "[]"));
        Drawable[] styles = {background(0), background(1), background(2)};
        for (Drawable style : styles) {
            // Drawn at 100 × 60 and then at 40 × 20; the rainbow's path must follow the latest
            // size, as checked below.
            style.setBounds(0, 0, 100, 60);
            assertTrue(PageBackgroundTest.drawsCleanly(style));
            style.setBounds(0, 0, 40, 20);
            PageBackgroundTest.drawsCleanlyAndStopsOnceHidden(style);
        }
        RectF clip = new RectF();
        ((RainbowDrawable) styles[0]).path.computeBounds(clip, true);
        assertEquals(new RectF(0, 0, 40, 20), clip);
    }

    @Test
    public void pressPlaysTheAnimationChosenInSettings() throws Exception {
        PlayStore.install();
        try (TestDesktopServer server = new TestDesktopServer()) {
            screen = Robolectric.buildActivity(MainActivity.class);
            // Starts on a page Start with no buttons, through the server.
            MainActivity activity = PageRenderTest.start(screen, server, PageRenderTest.page("Start", "[[]]"));
            for (String style : new String[] {"None", "Wobble", "Shrink", "Squeezy"}) {
                prefs.edit().putString("Settings_press_animation", style).commit();
                // Each style gets a new page named after it with a single button Go.
                PageRenderTest.show(activity, server, PageRenderTest.page(style, "[[{\"kCT\":1,\"T\":\"Go\"}]]"));
                TouchButton button = button(0);
                long t = SystemClock.uptimeMillis();
                // Down and then up 50 ms later, 2 px apart: a tap.
                button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 12, 0));
                // Right after the tap, a rotation means Wobble, an x scale below 1 means Shrink, x
                // above 1 with y below 1 means Squeezy, and none of these means None.
                String seen = button.getRotation() != 0 ? "Wobble" : button.getScaleX() < 1 ? "Shrink"
                        : button.getScaleX() > 1 && button.getScaleY() < 1 ? "Squeezy" : "None";
                assertEquals(style, seen);
            }
        }
    }

    @Test
    public void tppageLinkOpensMainActivityAndTheLoginAsksForThatPage() throws Exception {
        // The link has to resolve to MainActivity through the app's manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tppage://Lights")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        PlayStore.install();
        try (TestDesktopServer server = new TestDesktopServer()) {
            server.pointSettingsHere();
            screen = Robolectric.buildActivity(MainActivity.class, link);
            PlayStore.startMain(screen);
            // The login sent after the link carries its host, Lights, as deeplinkPage.
            assertEquals("Lights", server.authenticate().getString("deeplinkPage"));
        }
    }
}
