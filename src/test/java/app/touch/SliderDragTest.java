/*
 * Checks the slider controls on a rendered page against a local test server. setUp installs
 * billing, starts the server and renders a page with two sliders; tearDown closes the activity
 * before the server. Touches go to the first slider through touch(), and next() reads back each
 * SLI message the server receives. connector() drives values the other way, from the server into
 * SliderValues. Slider values here run from 0 at the bottom to 100 at the top, so a touch at 0.75
 * of the height from the top reads 25.
 */
package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import static app.connection.TestDesktopServer.idleUntil;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.background.PageRenderTest;
import app.background.PageUpdater;
import app.billing.PlayStore;
import app.connection.TestDesktopServer;
import page.SliderValues;
import rils.apps.touchportal.MainActivity;

/** Dragging a slider on MainActivity streams SLI values to the server; its connector values move it. */
@RunWith(RobolectricTestRunner.class)
public class SliderDragTest {
    private final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
    /**
     * Two sliders in one row: the first maps connector c1 over 0 to 200, and the second lists c2
     * without a range.
     */
    private static final String BUTTONS = "[[{\"kCT\":2,\"connectorIdsV2\":[{\"connectorId\":\"c1\",\"rangeStart\":0,\"rangeEnd\":200}]},"
            + "{\"kCT\":2,\"connectorIds\":[\"c2\"]}]]";
    private TestDesktopServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        PlayStore.install();
        server = new TestDesktopServer();
        // The page must be shown before any test looks up a slider through PageUpdater.buttonGrid.
        activity = PageRenderTest.start(screen, server, PageRenderTest.page("Sliders", BUTTONS));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is torn down before the server closes.
        screen.pause().stop().destroy();
        server.close();
    }

    /**
     * Looks up the control in grid column x of row 0: slider(0) is the c1 slider and slider(1) the
     * c2 slider.
     */
    private static SliderView slider(int x) {
        return (SliderView) PageUpdater.buttonGrid.findControlAt(x, 0);
    }

    /** A touch on the first slider at this part of its height from the top. */
    private static void touch(int action, float part) {
        long t = SystemClock.uptimeMillis();
        // The event's y is part times the view's height, taken from the top, and x is fixed at 10
        // inside the slider.
        slider(0).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, part * slider(0).getHeight(), 0));
    }

    /** The type and value of the next slider message that the server receives. */
    private String next() throws Exception {
        // Blocks until a message containing "SLI" arrives; its x must be 0 because only the first
        // slider is ever touched here.
        JSONObject data = new JSONObject(server.await("\"SLI\"")).getJSONObject("data");
        assertEquals(0, data.getInt("x"));
        // Types seen here are 1 for DOWN, 2 for the throttled MOVE and 3 for UP or CANCEL; the
        // value is rounded so float noise can't fail the string match.
        return data.getInt("type") + ":" + Math.round(data.getDouble("value"));
    }

    private void connector(String id, float value) {
        server.send("{\"type\":\"cval\",\"id\":\"" + id + "\",\"val\":" + value + "}");
        // Waits until SliderValues holds exactly this float for the id, so a later check never
        // reads a stale value.
        idleUntil(() -> Float.valueOf(value).equals(SliderValues.values.get(id)));
    }

    @Test
    public void dragSendsFirstChangedAndReleaseValuesAtMostEvery100Ms() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0.75f);
        assertEquals("1:25", next());
        // Two moves within 100 ms: only the later value goes out.
        touch(MotionEvent.ACTION_MOVE, 0.5f);
        touch(MotionEvent.ACTION_MOVE, 0.25f);
        // The 0.5 move (value 50) is dropped and only the 0.25 move goes out, as 100 minus 25
        // gives 75.
        assertEquals("2:75", next());
        touch(MotionEvent.ACTION_UP, 0.25f);
        assertEquals("3:75", next());
        // On release the slider keeps the last value it sent.
        assertEquals(75f, slider(0).progress, 0.01f);
    }

    @Test
    public void aCancelledGestureOrASecondDownStopsTheSenderItStarted() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0.75f);
        assertEquals("1:25", next());
        touch(MotionEvent.ACTION_CANCEL, 0.75f);
        // CANCEL reports the last value with the release type 3.
        assertEquals("3:25", next());
        touch(MotionEvent.ACTION_DOWN, 0.5f);
        assertEquals("1:50", next());
        // Holds the timer of the sender started by the 0.5 DOWN, so the check below can show that
        // the next DOWN cancelled it.
        Timer first = slider(0).throttledSender.timer;
        touch(MotionEvent.ACTION_DOWN, 0.25f);
        assertEquals("1:75", next());
        // A cancelled timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void connectorValuesMapOntoTheSliderRangeAndComeBackWithTheNextPage() throws Exception {
        // 300 lies above the 0 to 200 range and clamps to 100.
        connector("c1", 300f);
        assertEquals(100f, slider(0).progress, 0.01f);
        connector("c1", -5f);
        assertEquals(0f, slider(0).progress, 0.01f);
        // 50 out of 200 is a quarter of the range, so progress is 25.
        connector("c1", 50f);
        assertEquals(25f, slider(0).progress, 0.01f);
        connector("c2", 42f);
        // With no range given, 42 shows as 42.
        assertEquals(42f, slider(1).progress, 0.01f);
        PageRenderTest.show(activity, server, PageRenderTest.page("Again", BUTTONS));
        // The value stays in SliderValues, so the newly rendered page shows 25 again.
        assertEquals(25f, slider(0).progress, 0.01f);
    }
}
