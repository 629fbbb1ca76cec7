package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.background.ButtonGrid;
import app.background.PageRenderTest;
import app.background.PageUpdater;
import app.connection.ConnectionManager;
import app.connection2.ConnectionThread;

/** Dragging a slider streams SLI values; connector values from the server move it. */
@RunWith(RobolectricTestRunner.class)
public class SliderDragTest {
    private SliderView slider;
    private ConnectionThread connection;

    @Before
    public void setUp() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        container.layout(0, 0, 1000, 600);
        String buttons = "[[{\"kCT\":2,\"connectorIdsV2\":[{\"connectorId\":\"c1\",\"rangeStart\":0,\"rangeEnd\":200}]},"
                + "{\"kCT\":2,\"connectorIds\":[\"c2\"]}]]";
        PageUpdater.updatePage(activity, PageRenderTest.page("Sliders", 1, buttons), container, false);
        slider = (SliderView) PageUpdater.buttonGrid.findControlAt(0, 0);
        slider.layout(0, 0, 100, 200);
        connection = new ConnectionThread("127.0.0.1", 12135, "test", true, activity, new String[0], null);
        ConnectionManager.connection = connection;
    }

    @After
    public void tearDown() {
        ConnectionManager.connection = null;
    }

    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        slider.onTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
    }

    private void waitForMessages(int count) throws InterruptedException {
        for (int i = 0; i < 100 && connection.messageQueue.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void dragSendsFirstChangedAndReleaseValuesAtMostEvery100Ms() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 150);
        waitForMessages(1);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_MOVE, 50);
        waitForMessages(2);
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals(75f, slider.progress, 0.01f);
        // One send at the start (25), one for the two moves together (75), one on release.
        assertEquals(3, connection.messageQueue.size());
        assertTrue(connection.messageQueue.get(0).contains("SLI"));
        assertTrue(connection.messageQueue.get(2).contains("\"type\":3"));
        Thread.sleep(150);
        assertEquals(3, connection.messageQueue.size());
    }

    @Test
    public void connectorValuesMapOntoTheSliderRange() {
        ButtonGrid grid = PageUpdater.buttonGrid;
        grid.updateSlider("c1", 50f);
        assertEquals(25f, slider.progress, 0.01f);
        grid.updateSlider("c1", 300f);
        assertEquals(100f, slider.progress, 0.01f);
        grid.updateSlider("c1", -5f);
        assertEquals(0f, slider.progress, 0.01f);
        grid.updateSlider("c2", 42f);
        assertEquals(42f, ((SliderView) grid.findControlAt(1, 0)).progress, 0.01f);
    }
}
