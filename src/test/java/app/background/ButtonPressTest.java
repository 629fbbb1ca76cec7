/*
 * Robolectric tests that touch a grid button of a freshly started MainActivity and read the button
 * messages the local test server receives. They cover a full press, a finger that leaves or is
 * cancelled, and a tap while offline. One test also advances the main looper's clock to see a
 * press restart the screen saver timer. Each test builds its own activity and server, and tearDown
 * shuts down both.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.billing.PlayStore;
import app.connection.ConnectionManager;
import app.connection.TestDesktopServer;
import app.connection.ConnectionState;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.screensaver.ScreensaverActivity;

/** A press on a grid button of MainActivity, as the desktop server receives it. */
@RunWith(RobolectricTestRunner.class)
public class ButtonPressTest {
    private final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private TestDesktopServer server;
    private View button;

    @Before
    public void setUp() throws Exception {
        PlayStore.install();
        server = new TestDesktopServer();
    }

    @After
    public void tearDown() throws Exception {
        // Runs the activity through pause, stop and destroy, so none of it carries into the next
        // test.
        screen.pause().stop().destroy();
        server.close();
    }

    private MainActivity start() throws Exception {
        MainActivity activity = PageRenderTest.start(screen, server, PageRenderTest.page("Press", "[[{},{\"T\":\"Go\"}]]"));
        // Column 1, row 0: the page's first row is an empty cell followed by the Go button.
        button = PageUpdater.buttonGrid.findControlAt(1, 0);
        return activity;
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, and x and y are in the button's own coordinates.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The next button message that the server receives. */
    private JSONObject next() throws Exception {
        // Matches on the type prefix, so BTND, BTNR and BTNU all count as the next message.
        return new JSONObject(server.await("\"type\":\"BTN"));
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due, timers
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pressSendsDownReleaseAndPressAndRestartsTheScreenSaverTimer() throws Exception {
        // A duration of 1 gives the one-second timeout the steps below count with.
        prefs.edit().putString("Settings_screensaver_type", "Normal").putString("Settings_screensaver_duration", "1").commit();
        MainActivity activity = start();
        // Waiting 700 ms first means a timer the press failed to restart would fire 300 ms after
        // the press.
        idle(700);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 20, 20);
        // A press that ends on the button sends the down, the release, and then the press with its
        // grid cell.
        assertEquals("BTND", next().getString("type"));
        assertEquals("BTNR", next().getString("type"));
        JSONObject press = next();
        assertEquals("BTNU", press.getString("type"));
        assertEquals(1, press.getJSONObject("data").getInt("x"));
        assertEquals(0, press.getJSONObject("data").getInt("y"));
        // One second after the start, but only 700 ms after the press.
        idle(700);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 400 ms more puts the clock 1100 ms after the press, past the restarted second.
        idle(400);
        assertEquals(ScreensaverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFingerThatMovedAwayOrWasCancelledOnlyReleases() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // An up at 70, 20 is taken as away from the button, so only a release follows.
        touch(MotionEvent.ACTION_UP, 70, 20);
        // A scrolling parent that takes the gesture sends a cancel in place of the up.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_CANCEL, 12, 12);
        // This last BTND comes straight after the second BTNR, which shows that neither earlier
        // gesture sent a BTNU.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        for (String type : new String[] {"BTND", "BTNR", "BTND", "BTNR", "BTND"}) {
            assertEquals(type, next().getString("type"));
        }
    }

    @Test
    public void aTapWhileOfflineReconnectsWithTheTapAsFirstMessage() throws Exception {
        // The page stays on screen when the link is lost.
        prefs.edit().putString("Settings_disconnection_behaviour", "Keep Page Cache").commit();
        start();
        server.close();
        TestDesktopServer.idleUntil(() -> ConnectionManager.connectionState == ConnectionState.STATE_NOT_CONNECTED);
        try (TestDesktopServer desk = new TestDesktopServer()) {
            // The new server becomes the saved address, so the reconnect reaches it.
            desk.pointSettingsHere();
            // A single down while offline is enough: it starts the reconnect and is delivered as a
            // BTNU.
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            JSONObject params = desk.authenticate().getJSONObject("params");
            // The path comes from PageRenderTest.page, so the reconnect asks for the page that was
            // on screen.
            assertEquals("Press.tml", params.getString("startPage"));
            // initialMessage is a JSON string inside the params, so it is parsed a second time.
            JSONObject tap = new JSONObject(params.getString("initialMessage"));
            assertEquals("BTNU", tap.getString("type"));
            assertEquals(1, tap.getJSONObject("data").getInt("x"));
            assertEquals(0, tap.getJSONObject("data").getInt("y"));
        }
    }
}
