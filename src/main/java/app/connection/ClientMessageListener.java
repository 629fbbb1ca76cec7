/*
 * Parses each incoming server line as JSON and acts on it according to the connection's current
 * state. While authenticating, it answers the server's auth request, handles rejection and, on
 * success, starts the ping timer. Once connected, it forwards typed updates to the connection's
 * listener. Replies are never written here but appended to the connection's messageQueue. onError
 * moves the connection to not-connected and closes it, optionally clearing its running flag first.
 */
package app.connection;

import android.content.Context;

import app.billing.BillingManager;
import app.net.connection.ConnectionHelper;

import app.background.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rils.apps.touchportal.TouchPortalApplication;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ClientMessageListener implements MessageListener {
    public final ConnectionThread connection;

    public ClientMessageListener(ConnectionThread connectionThread) {
        this.connection = connectionThread;
    }

    @Override
    public void onMessage(String message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Intrinsics.checkNotNullParameter(message, "msg");
        // Pongs get a short log line and button-title updates are not logged at all, since both
        // arrive often; either message is still processed below.
        if (message.contains("\"pong\"}")) {
            Logger.log(connection.TAG, "Received Pong");
        } else if (!message.contains("updateButtonTitle")) {
            Logger.log(connection.TAG, "On Message: " + message);
        }
        // Ordinal 1 is STATE_AUTHENTICATING and 2 is STATE_CONNECTED by ConnectionState's
        // declaration order, so reordering that enum changes this dispatch; messages in any other
        // state are only logged.
        int i = connection.state.ordinal();
        if (i != 1) {
            if (i == 2) {
                // Invalid JSON throws JSONException out of onMessage; ReaderThread has already
                // parsed the line once, so this normally succeeds.
                final JSONObject messageData = new JSONObject(message);
                if (messageData.has("type")) {
                    // Any typed message counts as proof of life: PingTask compares lastMessageTime
                    // with its timeout, so this refresh is what keeps an active connection from
                    // being dropped.
                    connection.lastMessageTime = System.currentTimeMillis();
                    Logger.log("MultiConnection", "new Pong = " + this.connection.lastMessageTime);
                    final String type = messageData.getString("type");
                    if (type != null) {
                        // The switch picks a case by the string's hash and then confirms with
                        // equals, so a different type whose hash collides just breaks out; unknown
                        // types are ignored.
                        switch (type.hashCode()) {
                            case -2066222276:
                                if (!type.equals("imageUpload")) break;
                                JSONObject data = messageData.getJSONObject("data");
                                connection.listener.onImageUpload(data);
                                break;
                            case -1949212605:
                                if (!type.equals("updatePkg")) break;
                                JSONObject packageData = messageData.getJSONObject("data");
                                // Only packages whose inner type is "array" are forwarded; their
                                // msg field is a JSON array encoded as a string, so it is parsed a
                                // second time.
                                if (!packageData.has("type") || !Objects.equals(packageData.getString("type"), "array")) break;
                                connection.listener.onButtonUpdate(new JSONArray(packageData.getString("msg")));
                                break;
                            case -1425944229:
                                if (!type.equals("updateButton")) break;
                                // Missing coordinates default to -1 and a missing page name to the
                                // empty string, so the listener must treat -1 as no position.
                                String pageName = messageData.optString("pagename", "");
                                int x = messageData.optInt("x", -1);
                                int y = messageData.optInt("y", -1);
                                JSONObject buttonData = messageData.getJSONObject("data");
                                connection.listener.onFullButtonUpdate(pageName, x, y, buttonData);
                                break;
                            case 3065822:
                                if (!type.equals("cval")) break;
                                String id = messageData.optString("id");
                                // optDouble yields NaN when val is absent or not numeric, and
                                // optString yields an empty string for a missing id.
                                connection.listener.onConnectorValue(id, messageData.optDouble("val"));
                                break;
                            case 1845475477:
                                if (!type.equals("loadPage")) break;
                                JSONObject pageJson = messageData.getJSONObject("pageJson");

                                if (pageJson != null) {
                                    connection.listener.onDeviceUpdate(pageJson.toString());
                                    break;
                                }
                                break;
                        }
                    }
                }
            }
        } else {
            // During authentication every message is logged in full, including ones that match no
            // case below.
            Logger.log(connection.TAG, "AUTH: " + message);
            final JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("type")) {
                final String type = jsonObject.getString("type");
                if (type != null) {
                    switch(type.hashCode()) {
                        case 1149527255:
                            if (type.equals("requestAuth")) {
                                // When this key is null the anchor, upgradeVersionId and
                                // upgradeOrderSeq fields are left out of the reply.
                                String base64PublicKey = BillingManager.cachePrefix;

                                final JSONObject authObject = new JSONObject();
                                authObject.put("type", "supplyAuthInfo");
                                authObject.put("msgId", ConnectionThread.generateToken(true));
                                authObject.put("versionCode", 230);
                                authObject.put("platform", "Android");
                                authObject.put("deviceName", TouchPortalApplication.deviceName);
                                authObject.put("instanceName", TouchPortalApplication.instanceId);
                                String deviceIp = this.connection.deviceIp;

                                // deviceIp may still be null at this point, so the literal
                                // "Unknown" is sent instead.
                                authObject.put("deviceIp", deviceIp == null ? "Unknown" : deviceIp);
                                authObject.put("deviceWidth", ConnectionManager.reportedWidth);
                                authObject.put("deviceHeight", ConnectionManager.reportedHeight);
                                authObject.put("deviceSecurityCode", ConnectionHelper.getAppIdCode(connection.context));
                                if (!StringsKt.isBlank(ConnectionManager.launchPath)) {
                                    authObject.put("deeplinkPage", ConnectionManager.launchPath.replace("tppage://", ""));
                                }
                                // A role of "Primary" reports connectionType 1; any other role,
                                // including null, reports 2.
                                authObject.put("connectionType", Intrinsics.areEqual(connection.role, "Primary") ? 1 : 2);
                                // Each numeric key carries whether BillingManager reports the
                                // matching product as owned.
                                final JSONObject upgrades = new JSONObject();
                                upgrades.put("1", BillingManager.isOwned("touchportal_full_version"));
                                upgrades.put("101", BillingManager.isOwned("tp_graphics_upgrade_edge"));
                                upgrades.put("201", BillingManager.isOwned("tp_graphics_upgrade_rgb"));
                                upgrades.put("501", BillingManager.isOwned("tp_graphics_upgrade_retro_scifi"));
                                upgrades.put("601", BillingManager.isOwned("tp_graphics_upgrade_icon_editor"));
                                upgrades.put("701", BillingManager.isOwned("tp_upgrade_multiple_devices"));
                                authObject.put("upgrades", upgrades);
                                final JSONObject params = new JSONObject();
                                // Both params are sent only when extras has at least two entries;
                                // with zero or one, params goes out as an empty object.
                                if (connection.extras.length > 1) {
                                    params.put("startPage", connection.extras[0]);
                                    params.put("initialMessage", connection.extras[1]);
                                }
                                authObject.put("params", params);
                                if (!(base64PublicKey == null)) {
                                    // The three strings from encrypt are sent, in order, as
                                    // anchor, upgradeVersionId and upgradeOrderSeq.
                                    final Triple<String, String, String> upgradeInfo = ConnectionThread.encrypt(base64PublicKey);
                                    authObject.put("anchor", upgradeInfo.getFirst());
                                    authObject.put("upgradeVersionId", upgradeInfo.getSecond());
                                    authObject.put("upgradeOrderSeq", upgradeInfo.getThird());
                                }
                                final String jsonObjectString = authObject.toString();
                                Intrinsics.checkNotNullExpressionValue(jsonObjectString, "authObject.toString()");
                                // Queued rather than written, so whatever drains messageQueue
                                // sends it.
                                this.connection.messageQueue.add(jsonObjectString);
                            }
                            return;
                        case 1280271126:
                            if (type.equals("authenticationRejected")) {
                                // A missing code defaults to 1, which falls into the default
                                // "Connection refused" branch.
                                int code = jsonObject.optInt("code", 1);
                                String reason;
                                switch (code) {
                                    case 101001:
                                        reason = "Connection failure";
                                        break;
                                    case 101002:
                                        // Code 101002 moves to the wait-for-user-input state with
                                        // code 6 and returns, skipping the plain not-connected
                                        // change below.
                                        this.connection.changeState(ConnectionState.STATE_NOT_CONNECTED_WAIT_FOR_USER_INPUT, 6, "Connection rejected");
                                        return;
                                    case 101003:
                                        reason = "Security code not accepted";
                                        break;
                                    default:
                                        reason = "Connection refused";
                                        break;
                                }
                                // Every other rejection, such as 101001 or 101003, reports code 5
                                // with the chosen reason.
                                this.connection.changeState(ConnectionState.STATE_NOT_CONNECTED, 5, reason);
                            }
                            return;
                        case 1815000111:
                            if (type.equals("authenticated")) {
                                Logger.log(connection.TAG,"Finished handshake, now connected");
                                connection.changeState(ConnectionState.STATE_CONNECTED, 0, "Authentication success");
                                final long timeout = connection.timeoutMillis;
                                final Timer timer = new Timer("pingtimer", false);
                                // The first ping fires one timeout after authentication and then
                                // every timeout; the Timer is non-daemon and is kept on
                                // connection.timer.
                                timer.scheduleAtFixedRate(new PingTask(connection), timeout, timeout);
                                connection.timer = timer;
                                // Resetting lastMessageTime here means the ping cutoff is measured
                                // from authentication; with a stale value the first PingTask tick
                                // could see an expired window and close at once.
                                long now = System.currentTimeMillis();
                                connection.lastMessageTime = now;
                                Logger.log("MultiConnection", "new Pong = " + now);
                            }
                            return;
                    }
                }
            }
        }
    }

    @Override
    public void onError(int code) {
        // Code 1, which ReaderThread sends for a connection reset, reports state code 4 with
        // "Connection Reset"; any other code, such as 2 or 3, reports 7 with "Connection Died".
        connection.changeState(ConnectionState.STATE_NOT_CONNECTED, code == 1 ? 4 : 7, code == 1 ? "Connection Reset" : "Connection Died");
        Context context = connection.context;
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the "Keep Page Cache" behaviour clears running before closing; under the default
        // "Reconnect" setting the flag stays as it was.
        if (Objects.equals(androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("Settings_disconnection_behaviour", "Reconnect"), "Keep Page Cache")) {
            connection.running = false;
        }
        connection.closeConnection();
    }
}
