package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.connection2.ConnectionState;
import app.connection2.ConnectionThread;
import app.connection2.ImageDownloadData;
import app.connection2.PingTask;
import app.net.connection.ConnectionHelper;
import app.ui.InputEventSender;

/** The link to the desktop server, from ConnectionManager, against a TLS server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerTest {
    private static final String[] ACTIONS = {"CONNECTION_STATE_CHANGED", "ClearAllPageInfo", "ACTION_UPDATE_DEVICE",
            "ACTION_UPDATE_FULL_BUTTON", "ACTION_UPDATE_BUTTON", "ACTION_UPDATE_PAGE_SETTING", "ACTION_OTHER_SETTINGS",
            "ACTION_UPDATE_CONNECTOR_VALUE", "ACTION_UPLOAD_IMAGE"};
    private final List<Intent> intents = Collections.synchronizedList(new ArrayList<>());
    private TestDesktopServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestDesktopServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("Settings_Connection_IpAddress", "127.0.0.1")
                .putString("Settings_Connection_Port_2", String.valueOf(server.port())).commit();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) filter.addAction(action);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        ConnectionManager.disconnect();
        ConnectionManager.connection = null;
        ConnectionManager.connectionState = ConnectionState.STATE_NOT_CONNECTED;
        server.close();
    }

    /** The first broadcast of the action whose extras contain the text, waiting up to 10 s. */
    private Intent await(String action, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (intents) {
                for (Intent intent : intents) {
                    if (action.equals(intent.getAction()) && String.valueOf(intent.getExtras()).contains(text)) {
                        intents.remove(intent);
                        return intent;
                    }
                }
            }
        }
        throw new AssertionError("no " + action + " with " + text + " in " + intents);
    }

    private JSONObject authenticate() throws Exception {
        String auth = server.await("supplyAuthInfo");
        assertNotNull(auth);
        server.send("{\"type\":\"authenticated\"}");
        await("CONNECTION_STATE_CHANGED", "state=connected");
        assertSame(ConnectionState.STATE_CONNECTED, ConnectionManager.connectionState);
        return new JSONObject(auth);
    }

    @Test
    public void connectsOverWifiAndAuthenticates() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        JSONObject auth = authenticate();
        assertEquals(ConnectionHelper.getAppIdCode(activity), auth.getString("deviceSecurityCode"));
        assertEquals(1, auth.getInt("connectionType"));
        assertEquals(6, auth.getJSONObject("upgrades").length());
        assertEquals(41, auth.getString("msgId").length());
    }

    @Test
    public void secondaryOverUsbUsesLoopbackAndTheUsbPort() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("Settings_Connection_IpAddress", "")
                .putString("Settings_Connection_Port_2", "1")
                .putString("Settings_Connection_Port_Usb", String.valueOf(server.port()))
                .putString("Settings_connection_prim_sec", "Secondary").commit();
        ConnectionManager.setupBidirectionalConnection(activity, "USB");
        assertEquals(2, authenticate().getInt("connectionType"));
    }

    @Test
    public void rejectionCodesReachTheUi() throws Exception {
        String[][] cases = {{"101002", "6", "Main already taken"}, {"101003", "5", "Security code not accepted"},
                {"101001", "7", "Unknown failure(s)"}, {"1", "7", "Unknown failure"}};
        for (String[] c : cases) {
            ConnectionManager.setupDefaultConnection(activity);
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
        authenticate();
        ConnectionThread connection = ConnectionManager.connection;
        connection.lastMessageTime = 0;
        server.send("{\"type\":\"pong\"}");
        for (int i = 0; i < 500 && connection.lastMessageTime == 0; i++) Thread.sleep(10);
        new PingTask(connection).run();
        assertNotNull(server.await("\"ping\""));
        assertSame(ConnectionState.STATE_CONNECTED, ConnectionManager.connectionState);

        connection.lastMessageTime = System.currentTimeMillis() - 2 * connection.timeoutMillis - 1_001;
        new PingTask(connection).run();
        await("CONNECTION_STATE_CHANGED", "reason=Connection timeout - no ping pong");
        assertSame(ConnectionState.STATE_NOT_CONNECTED, ConnectionManager.connectionState);
    }

    @Test
    public void disconnectSendsCloseAndReconnectStartsOnlyWhenIdle() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        authenticate();
        ConnectionThread first = ConnectionManager.connection;
        ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
        assertSame(first, ConnectionManager.connection);

        ConnectionManager.disconnect();
        assertNotNull(server.await("\"close\""));
        await("CONNECTION_STATE_CHANGED", "reason=Connection error");
        assertSame(ConnectionState.STATE_NOT_CONNECTED, ConnectionManager.connectionState);
        ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
        assertNotSame(first, ConnectionManager.connection);
        authenticate();

        ConnectionManager.clearAllPageInfo(activity);
        await("ClearAllPageInfo", "");
    }

    @Test
    public void serverMessagesBecomeBroadcasts() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        authenticate();
        server.send("{\"type\":\"loadPage\",\"pageJson\":{\"KEY_TITLE\":\"Main\"}}");
        server.send("{\"type\":\"updateButton\",\"pagename\":\"Main\",\"x\":1,\"y\":2,\"data\":{\"T\":\"New\"}}");
        server.send("{\"type\":\"updatePkg\",\"data\":{\"type\":\"array\",\"msg\":"
                + "\"[{\\\"btnX\\\":1,\\\"btnY\\\":0,\\\"type\\\":\\\"updateButtonTitle\\\",\\\"pageTitle\\\":\\\"Main\\\",\\\"btnTitle\\\":\\\"Hi\\\"}]\"}}");
        server.send("{\"type\":\"updatePkg\",\"data\":{\"type\":\"array\",\"msg\":"
                + "\"[{\\\"btnX\\\":0,\\\"btnY\\\":0,\\\"type\\\":\\\"updatePageGU\\\",\\\"pageTitle\\\":\\\"Main\\\",\\\"guid\\\":3,\\\"gudata\\\":\\\"g\\\"}]\"}}");
        server.send("{\"type\":\"updatePkg\",\"data\":{\"type\":\"array\",\"msg\":"
                + "\"[{\\\"btnX\\\":0,\\\"btnY\\\":0,\\\"type\\\":\\\"updatePageBackground\\\",\\\"pageTitle\\\":\\\"Main\\\",\\\"backgroundImageName\\\":\\\"bg.png\\\"}]\"}}");
        server.send("{\"type\":\"cval\",\"id\":\"c1\",\"val\":42}");
        server.send("{\"type\":\"imageUpload\",\"data\":{\"imageName\":\"a.png\",\"imageData\":\"\",\"gridPositionX\":1,\"gridPositionY\":2}}");

        await("ACTION_UPDATE_DEVICE", "INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON={\"KEY_TITLE\":\"Main\"}");
        Intent full = await("ACTION_UPDATE_FULL_BUTTON", "pagename=Main");
        assertEquals(2, full.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_Y", -1));
        Intent title = await("ACTION_UPDATE_BUTTON", "INCOMING_REQUEST_UPDATE_BUTTON_TITLE=Hi");
        assertEquals(1, title.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_X", -1));
        assertEquals(3, await("ACTION_UPDATE_PAGE_SETTING", "").getIntExtra("INCOMING_REQUEST_UPDATE_PAGE_GUID", 0));
        await("ACTION_OTHER_SETTINGS", "INCOMING_REQUEST_UPDATE_PAGE_BACKGROUND=bg.png");
        Intent value = await("ACTION_UPDATE_CONNECTOR_VALUE", "");
        assertEquals(42, new JSONObject(value.getStringExtra("JSON_STRING")).getInt("val"));
        await("ACTION_UPLOAD_IMAGE", "a.png");
    }

    @Test
    public void brokenLineIsRejoined() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        authenticate();
        server.send("{\"type\":\"cval\",\"id\":\"c1\",");
        server.send("\"val\":7}");
        Intent value = await("ACTION_UPDATE_CONNECTOR_VALUE", "");
        assertEquals(7, new JSONObject(value.getStringExtra("JSON_STRING")).getInt("val"));
    }

    @Test
    public void slidersAndMissingIconsGoOutThroughTheQueue() throws Exception {
        ConnectionManager.setupDefaultConnection(activity);
        authenticate();
        new InputEventSender(activity, 1, 2).sendValue(2, 40f);
        JSONObject slider = new JSONObject(server.await("\"SLI\""));
        assertEquals(40, slider.getJSONObject("data").getInt("value"));
        assertEquals(ConnectionHelper.getAppIdCode(activity), slider.getString("securityCode"));

        File icons = new File(activity.getFilesDir(), "icons");
        assertTrue(icons.mkdirs() && new File(icons, "have.png").createNewFile());
        ConnectionManager.queueImageDownload(activity, new ImageDownloadData(1, "have.png", new Point(0, 0)));
        ConnectionManager.queueImageDownload(activity, new ImageDownloadData(1, "icon.png", new Point(2, 1)));
        JSONObject image = new JSONObject(server.await("\"IMG\""));
        assertEquals("icon.png", image.getJSONObject("data").getString("imageName"));
        assertEquals(2, image.getJSONObject("data").getInt("x"));
    }
}
