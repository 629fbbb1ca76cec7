package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.InAppBillingUtils;
import app.connection.ConnectionManager;
import app.connection2.ConnectionState;
import app.connection2.ConnectionThread;
import app.touch.TouchButton;

/** A press on a grid button, sent to a connected (not started) connection thread. */
@RunWith(RobolectricTestRunner.class)
public class ButtonPressTest {
    private AppCompatActivity activity;
    private TouchButton button;
    private ConnectionThread connection;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        container.layout(0, 0, 1000, 600);
        PageUpdater.updatePage(activity, PageRenderTest.page("Press", 0, "[[{},{\"T\":\"Go\"}]]"), container, false);
        button = (TouchButton) PageUpdater.buttonGrid.findControlAt(1, 0);
        connection = new ConnectionThread("127.0.0.1", 12135, "test", true, activity, new String[0], null);
        ConnectionManager.connection = connection;
        ConnectionManager.connectionState = ConnectionState.STATE_CONNECTED;
        InAppBillingUtils.noneLabel = "Screensaver";
    }

    @After
    public void tearDown() {
        if (ConnectionManager.connection != null && ConnectionManager.connection != connection) {
            ConnectionManager.connection.running = false;
            ConnectionManager.connection.closeConnection();
        }
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        InAppBillingUtils.noneLabel = "None";
        if (InAppBillingUtils.adManager != null) InAppBillingUtils.adManager.cancel();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void pressSendsDownReleaseAndPressAndRestartsTheScreenSaverTimer() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1, connection.messageQueue.size());
        assertTrue(connection.messageQueue.get(0).contains("BTND"));
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertEquals(3, connection.messageQueue.size());
        assertNotNull(InAppBillingUtils.adManager);
    }

    @Test
    public void aFingerThatMovedAwayOnlyReleases() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 70, 20);
        assertEquals(2, connection.messageQueue.size());
    }

    @Test
    public void aTapWhileOfflineReconnectsWithTheTapAsFirstMessage() throws Exception {
        // USB mode connects to loopback; port 1 is closed, so nothing answers.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("Settings_connection_type", "USB").putString("Settings_Connection_Port_Usb", "1").commit();
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 0; i < 100 && ConnectionManager.connection == null; i++) {
            Thread.sleep(20);
        }
        ConnectionThread reconnect = ConnectionManager.connection;
        assertEquals("Press.tml", reconnect.extras[0]);
        assertTrue(reconnect.extras[1].contains("BTNU"));
        assertEquals(0, connection.messageQueue.size());
    }
}
