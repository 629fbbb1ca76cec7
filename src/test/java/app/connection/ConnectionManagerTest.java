/*
 * Drives ConnectionManager's static connection against a local TestDesktopServer and checks both
 * what the app sends and what it broadcasts. setUp writes the server's loopback address and port
 * into the preferences and registers one local receiver that records every broadcast of the listed
 * actions in intents. The local await then takes matching broadcasts out while idling the main
 * looper, and server.await or server.authenticate read what the app sent. tearDown resets
 * ConnectionManager's static connection and state and closes the server, because those fields
 * outlive a single test.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/** The link to the desktop server, from ConnectionManager, against a TLS server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    /**
     * Only these actions are recorded, so awaiting any other action always times out.
     */
    private static final String[] ACTIONS = {"CONNECTION_STATE_CHANGED", "ACTION_UPDATE_PAGE_SETTING", "ACTION_OTHER_SETTINGS",
            "ACTION_UPDATE_CONNECTOR_VALUE", "ACTION_UPDATE_BUTTON"};
    /**
     * Synchronized because the receiver adds to the list while await walks it; await also holds
     * the list's lock for the whole walk, as iterating a synchronized list requires.
     */
    private final List<Intent> intents = Collections.synchronizedList(new ArrayList<>());
    private TestDesktopServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server on a free port for each test; its port goes into the settings below.
        server = new TestDesktopServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commit rather than apply, so the values are written before setupDefaultConnection reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("Settings_Connection_IpAddress", "127.0.0.1")
                .putString("Settings_Connection_Port_2", String.valueOf(server.port())).commit();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) filter.addAction(action);
        // Broadcasts are appended in arrival order, so await always finds the earliest match
        // first.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Without these resets the next test would start with this test's thread and a possibly
        // connected state, because the fields are static.
        ConnectionManager.disconnect();
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        server.close();
    }

    /** The first broadcast of the action whose extras contain the text, waiting up to 10 s. */
    private Intent await(String action, String text) throws InterruptedException {
        // Polls every 10 ms for up to 10 s; each pass idles the main looper so broadcasts posted
        // from the connection's background thread reach the receiver.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (intents) {
                for (Intent intent : intents) {
                    // Matches against the text of the extras Bundle, where each extra shows as
                    // key=value; that is why callers pass texts such as reason=... or TITLE=A, and
                    // an empty text matches any broadcast of the action.
                    if (action.equals(intent.getAction()) && String.valueOf(intent.getExtras()).contains(text)) {
                        // Removing the match lets a second await for the same action and text
                        // return the next broadcast, not this one again; the return right after
                        // the removal keeps the loop from iterating the changed list.
                        intents.remove(intent);
                        return intent;
                    }
                }
            }
        }
        // The message lists the broadcasts still waiting, to show what did arrive.
        throw new AssertionError("no " + action + " with " + text + " in " + intents);
    }

    @Test
    public void secondaryOverUsbUsesLoopbackAndTheUsbPort() throws Exception {
        // With the address empty and port 2 set to 1, the server can only be reached through the
        // USB port setting.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("Settings_Connection_IpAddress", "")
                .putString("Settings_Connection_Port_2", "1")
                .putString("Settings_Connection_Port_Usb", String.valueOf(server.port()))
                .putString("Settings_connection_prim_sec", "Secondary").commit();
        ConnectionManager.setupBidirectionalConnection(activity, "USB");
        // In the secondary role over USB the login reports connectionType 2.
        assertEquals(2, server.authenticate().getInt("connectionType"));
    }

    @Test
    public void rejectionsAreBroadcastWithTheirCodeAndReason() throws Exception {
        // Each row holds the code the server sends, the code expected in the broadcast's code
        // extra, and the reason: 101003 gives 5 and "Security code not accepted", while an
        // unlisted code such as 1 gives 7 and "Unknown failure". The third reason is a prefix of
        // the second, which still works because the second row's broadcast has already been
        // removed.
        String[][] cases = {{"101003", "5", "Security code not accepted"},
                {"101001", "7", "Unknown failure(s)"}, {"1", "7", "Unknown failure"}};
        for (String[] c : cases) {
            // A new connection is opened for each case, because every rejection returns the state
            // to not connected.
            ConnectionManager.setupDefaultConnection(activity);
            // The rejection has to follow the app's login, as it would from the desktop.
            assertNotNull(server.await("supplyAuthInfo"));
            server.send("{\"type\":\"authenticationRejected\",\"code\":" + c[0] + "}");
            Intent intent = await("CONNECTION_STATE_CHANGED", "reason=" + c[2]);
            assertEquals(Integer.parseInt(c[1]), intent.getIntExtra("code", 0));
        }
        assertSame(ConnectionState.STATE_NOT_CONNECTED, ConnectionManager.connectionState);
    }

    @Test
    public void pongKeepsTheLinkAndSilenceCutsIt() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        server.authenticate();
        ConnectionThread connection = ConnectionManager.connection;
        // Zeroing the time lets the loop below detect the pong's arrival as the value becoming
        // non-zero again.
        connection.lastMessageTime = 0;
        server.send("{\"type\":\"pong\"}");
        // Waits at most 500 × 10 ms = 5 s for the reader to store the pong's time.
        for (int i = 0; i < 500 && connection.lastMessageTime == 0; i++) Thread.sleep(10);
        // With a recent message time, one ping is sent and the link stays connected.
        new PingTask(connection).run();
        assertNotNull(server.await("\"ping\""));
        assertSame(ConnectionState.STATE_CONNECTED, ConnectionManager.connectionState);

        // A line still being read (the authenticated or the pong) may set the time again: ping until it cuts.
        for (int i = 0; i < 100 && connection.state == ConnectionState.STATE_CONNECTED; i++) {
            // Dates the last message 2 × timeoutMillis + 1,001 ms back, so with a timeoutMillis of
            // 5,000 it looks 11,001 ms old.
            connection.lastMessageTime = System.currentTimeMillis() - 2 * connection.timeoutMillis - 1_001;
            new PingTask(connection).run();
            Thread.sleep(10);
        }
        // The cut is reported with the no-ping-pong reason, and the state goes back to not
        // connected.
        await("CONNECTION_STATE_CHANGED", "reason=Connection timeout - no ping pong");
        assertSame(ConnectionState.STATE_NOT_CONNECTED, ConnectionManager.connectionState);
    }

    @Test
    public void reconnectStartsOnlyWhenNotConnected() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        server.authenticate();
        ConnectionThread first = ConnectionManager.connection;
        // While connected the call leaves the existing ConnectionThread in place.
        ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
        assertSame(first, ConnectionManager.connection);

        // An explicit disconnect is broadcast with the reason "Connection error".
        ConnectionManager.disconnect();
        await("CONNECTION_STATE_CHANGED", "reason=Connection error");
        // Once not connected, the same call creates a new thread.
        ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
        assertNotSame(first, ConnectionManager.connection);
        // The new thread reaches the same server and logs in again.
        server.authenticate();
    }

    /** One updatePkg line: these updates of button (1, 0) on the page Main. */
    private static String updates(String... typesAndFields) throws Exception {
        JSONArray msg = new JSONArray();
        for (int i = 0; i < typesAndFields.length; i += 2) {
            // Every update gets btnX 1, btnY 0 and pageTitle Main added, and type is put last, so
            // it replaces any type given in the fields.
            msg.put(new JSONObject(typesAndFields[i + 1]).put("btnX", 1).put("btnY", 0).put("pageTitle", "Main").put("type", typesAndFields[i]));
        }
        // msg holds the array as text, so the payload is JSON nested as a string inside JSON:
        // updates("updateButtonTitle", "{\"btnTitle\":\"A\"}") gives an updatePkg whose data.msg
        // is the string of a one-element array.
        return new JSONObject().put("type", "updatePkg").put("data", new JSONObject().put("type", "array").put("msg", msg.toString())).toString();
    }

    @Test
    public void pageStyleAndBackgroundUpdatesBecomeBroadcastsBesideTheButtonUpdatesOfTheirLine() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        server.authenticate();
        // Line one mixes a button title, a page GU style with guid 3 and a text colour; the page
        // part becomes its own broadcast and the two button parts become one.
        server.send(updates("updateButtonTitle", "{\"btnTitle\":\"A\"}", "updatePageGU", "{\"guid\":3,\"gudata\":\"g\"}",
                "updateTextColor", "{\"btnTextColor\":5}"));
        // Line two puts the page background before the button title, to check that order within a
        // line does not matter.
        server.send(updates("updatePageBackground", "{\"backgroundImageName\":\"bg.png\"}", "updateButtonTitle", "{\"btnTitle\":\"B\"}"));
        // Line three carries a page message only.
        server.send(updates("updatePageBackground", "{\"backgroundImageName\":\"alone.png\"}"));
        server.send(updates("updateButtonTitle", "{\"btnTitle\":\"C\"}"));

        // An empty text takes the first page-setting broadcast, which carries guid 3 from line
        // one.
        assertEquals(3, await("ACTION_UPDATE_PAGE_SETTING", "").getIntExtra("INCOMING_REQUEST_UPDATE_PAGE_GUID", 0));
        // The broadcast with title A also carries colour 5, so both button updates of line one
        // arrive as one broadcast.
        assertEquals(5, await("ACTION_UPDATE_BUTTON", "TITLE=A").getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_COLOR", 0));
        await("ACTION_OTHER_SETTINGS", "INCOMING_REQUEST_UPDATE_PAGE_BACKGROUND=bg.png");
        await("ACTION_UPDATE_BUTTON", "TITLE=B");
        await("ACTION_OTHER_SETTINGS", "INCOMING_REQUEST_UPDATE_PAGE_BACKGROUND=alone.png");
        // A line of page messages alone updates no button: the next button update is C's.
        assertEquals("C", await("ACTION_UPDATE_BUTTON", "").getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE"));
    }

    @Test
    public void brokenLineIsRejoined() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        server.authenticate();
        // A JSON object split across two lines; neither line parses alone, so the value arrives
        // only if the reader joins them.
        server.send("{\"type\":\"cval\",\"id\":\"c1\",");
        server.send("\"val\":7}");
        // The connector message is passed on unchanged as JSON text in the JSON_STRING extra.
        Intent value = await("ACTION_UPDATE_CONNECTOR_VALUE", "");
        assertEquals(7, new JSONObject(value.getStringExtra("JSON_STRING")).getInt("val"));
    }

    @Test
    public void onlyIconsTheDeviceDoesNotHaveAreAskedFor() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        server.authenticate();
        // A file of that name in the icons folder counts as an icon the device already has.
        new File(activity.getFilesDir(), "icons/have.png").createNewFile();
        ConnectionManager.queueImageDownload(activity, new ImageDownloadData(1, "have.png", new Point(0, 0)));
        ConnectionManager.queueImageDownload(activity, new ImageDownloadData(1, "icon.png", new Point(2, 1)));
        // The first IMG line the server gets is for icon.png, so have.png was never asked for; its
        // x of 2 comes from Point(2, 1).
        JSONObject image = new JSONObject(server.await("\"IMG\""));
        assertEquals("icon.png", image.getJSONObject("data").getString("imageName"));
        assertEquals(2, image.getJSONObject("data").getInt("x"));
    }
}
