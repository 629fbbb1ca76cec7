/*
 * Turns callbacks from the connection thread into in-process broadcasts, so none of the callbacks
 * touch views directly. Each callback builds an Intent with a fixed action string, copies the
 * incoming values into extras and sends it through the LocalBroadcastManager obtained from the
 * held activity. Connection state changes are mapped from a state and a numeric code to a
 * "CONNECTION_STATE_CHANGED" intent, and the state is then stored in the shared
 * ConnectionManager.connectionState field. The same method reads ConnectionManager.connection to
 * report whether a reconnect is under way. Button updates arrive as a batch of JSON messages that
 * are merged into one "ACTION_UPDATE_BUTTON" intent, while page-level messages in the batch go out
 * at once on their own intents.
 */
package app.connection;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.background.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Keeps no state of its own beyond the activity, so every result leaves either through a broadcast
 * or through the static ConnectionManager.connectionState field.
 */
public final class ConnectionListener implements ConnectionThread.Listener {

    /**
     * The activity is used only as the Context handed to LocalBroadcastManager.getInstance in each
     * callback.
     */
    public final Activity activity;

    public ConnectionListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps a state and code pair to at most one broadcast. Under
     * STATE_NOT_CONNECTED_WAIT_FOR_USER_INPUT only codes 6, 12134 and 15156 broadcast; under
     * STATE_NOT_CONNECTED only codes 1, 3, 4, 5 and 7; STATE_CONNECTED always broadcasts. Any
     * other pair, for example STATE_NOT_CONNECTED with code 2, sends nothing but still reaches the
     * assignment at the end. Every broadcast sent here carries the "state", "reason" and int
     * "code" extras.
     */
    @Override
    public final void onConnectionStateChanged(ConnectionState connectionState, int code, String reason) {
        // Runs for every call, including pairs that send no broadcast, so the log is the only
        // record of codes not handled below.
        Logger.log("MultiConnection", "Connection state changed to " + connectionState.name() + " with code " + code + " and reason " + reason);

        if (connectionState == ConnectionState.STATE_NOT_CONNECTED_WAIT_FOR_USER_INPUT) {
            if (code == 6) {
                // duplicate main
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                // The shared connection is read fresh for each broadcast; when it or its
                // reconnecting flag is null the "isReconnecting" extra is simply left out of the
                // intent.
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    // The flag is read at the moment of sending, so it reflects whether the thread
                    // was reconnecting when this state was reported.
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "Main already taken");
                // In every branch under this state the code extra repeats the incoming code
                // unchanged.
                intent.putExtra("code", 6);
                localBroadcastManager.sendBroadcast(intent);
            } else if (code == 12134) {
                // wrong port
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "wrong port?");
                intent.putExtra("code", 12134);
                localBroadcastManager.sendBroadcast(intent);
            } else if (code == 15156) {
                // no network
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "No network?");
                intent.putExtra("code", 15156);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (connectionState == ConnectionState.STATE_NOT_CONNECTED) {
            // Codes 1, 3, 4 and 7 under this state attach the reconnecting flag the same way as
            // above; the code 5 cases further down never add it.
            if (code == 1) {
                // connection timeout
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "Connection timeout");
                intent.putExtra("code", 1);
                localBroadcastManager.sendBroadcast(intent);
            } else if (code == 3) {
                // ping pong timeout
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "Connection timeout - no ping pong");
                intent.putExtra("code", 3);
                localBroadcastManager.sendBroadcast(intent);
            } else if (code == 7) {
                // connection error
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "Connection error");
                intent.putExtra("code", 7);
                localBroadcastManager.sendBroadcast(intent);
            } else if (code == 4) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                ConnectionThread connObj = ConnectionManager.connection;

                if (connObj != null && connObj.reconnecting != null) {
                    intent.putExtra("isReconnecting", connObj.reconnecting.get());
                }

                intent.putExtra("state", "disconnected");
                intent.putExtra("reason", "Connection reset");
                intent.putExtra("code", 4);
                localBroadcastManager.sendBroadcast(intent);
            } else if (code == 5) {
                // Code 5 is split further by the reason text, which must be non-null here because
                // a string switch on null throws NullPointerException.
                switch (reason) {
                    case "Security code not accepted" -> {
                        // security code not accepted
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                        Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                        intent.putExtra("state", "disconnected");
                        // Only this reason and "Connection rejected" keep code 5 in the outgoing
                        // intent.
                        intent.putExtra("reason", "Security code not accepted");
                        intent.putExtra("code", 5);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    case "Connection rejected" -> {
                        // connection rejected
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                        Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                        intent.putExtra("state", "disconnected");
                        intent.putExtra("reason", "Connection rejected");
                        intent.putExtra("code", 5);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    // "Connection failure" is sent on as code 7 with reason "Unknown failure(s)",
                    // so it reaches listeners under the same code as the plain connection error
                    // branch.
                    case "Connection failure" -> {
                        // unknown failure(s)
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                        Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                        intent.putExtra("state", "disconnected");
                        intent.putExtra("reason", "Unknown failure(s)");
                        intent.putExtra("code", 7);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    // Any other reason under code 5, an empty string included, also becomes code
                    // 7, here with reason "Unknown failure".
                    default -> {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

                        Intent intent = new Intent("CONNECTION_STATE_CHANGED");
                        intent.putExtra("state", "disconnected");
                        intent.putExtra("reason", "Unknown failure");
                        intent.putExtra("code", 7);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            }
        } else if (connectionState == ConnectionState.STATE_CONNECTED) {
            // connected
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

            // The connected broadcast uses "-" as reason and 0 as code and carries no reconnecting
            // flag.
            Intent intent = new Intent("CONNECTION_STATE_CHANGED");
            intent.putExtra("state", "connected");
            intent.putExtra("reason", "-");
            intent.putExtra("code", 0);
            localBroadcastManager.sendBroadcast(intent);
        }

        // Assigned after any broadcast has been sent, and for every state, including pairs that
        // matched no branch above.
        ConnectionManager.connectionState = connectionState;
    }

    /**
     * Merges a batch of messages for one button into a single "ACTION_UPDATE_BUTTON" intent. Each
     * message must carry btnX, btnY, type and pageTitle, and the last message that got that far
     * decides the coordinates and page name attached at the end. Messages of the same kind
     * overwrite each other's extras, so with two "updateTextColor" messages only the later color
     * is sent. Page messages ("updatePageGU", "updatePageBackground") are broadcast on their own
     * intents as they are met, before the merged button intent.
     */
    @Override
    public final void onButtonUpdate(JSONArray updates) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Shared across all loop iterations; it gathers extras from every message and is sent at
        // most once after the loop.
        Intent localIntent = new Intent("ACTION_UPDATE_BUTTON");

        // An empty list sends no broadcast at all, and neither does a list that put no button
        // extra, such as one that held only page messages.
        if (updates.length() > 0) {
            // The value -1 survives only if no message in the batch yielded a readable btnX (or
            // btnY).
            int btnX = -1;
            int btnY = -1;

            String pageName = "";

            for (int i = 0,
                 length = updates.length();
                 i < length; i++) {
                // Each message has its own try, so a JSONException skips only the rest of that
                // message; extras it already put stay on the intent, for example an
                // "updateSliderText" missing "FF" still sends "kSTP" and "T".
                try {
                    JSONObject message = updates.getJSONObject(i);
                    // Coordinates are assigned before type and pageTitle are read, so a message
                    // that fails on those later fields still changes btnX (and btnY) for the final
                    // broadcast.
                    btnX = message.getInt("btnX");
                    btnY = message.getInt("btnY");
                    String messageType = message.getString("type");
                    String pageTitle = message.getString("pageTitle");
                    // Set before the switch, so "updatePageBackground" below sends the title of
                    // its own message rather than one from an earlier message.
                    pageName = pageTitle;

                    // Dispatches on the hash of the type and then confirms with equals; a
                    // different string that shares a case's hash falls into that case's else
                    // branch and is logged as unknown.
                    switch (messageType.hashCode()) {
                        case -2135854365:
                            if (messageType.equals("updateButtonCorners")) {
                                boolean roundedCorners = message.getBoolean("btnHasRoundedCorners");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROUNDED_CORNERS", roundedCorners);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -2036449197:
                            if (messageType.equals("updateButtonTransparency")) {
                                boolean hideText = message.getBoolean("btnTransparency");
                                Logger.log("TP_TEST", "btnTransparency = " + hideText);
                                // Shares the transparency key with "updateButtonBackground", so
                                // whichever of the two comes later in the batch decides the value.
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TRANSPARENCY", hideText);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -1693936289:
                            if (messageType.equals("updateButtonHorizontalTextOffset")) {
                                int hPos = message.getInt("btnTextHorizontalOffset");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_HORIZONTAL_OFFSET", hPos);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -1538682920:
                            if (messageType.equals("updateSliderBackground")) {
                                // Slider background values go onto the same merged intent under
                                // short keys without the INCOMING_REQUEST prefix.
                                boolean isTransparent = message.getBoolean("sIsTrans");
                                localIntent.putExtra("sIsTrans", isTransparent);
                                int color_start = message.getInt("sCS");
                                localIntent.putExtra("sCS", color_start);
                                int color_end = message.getInt("sCE");
                                localIntent.putExtra("sCE", color_end);
                                int direction = message.getInt("sCD");
                                localIntent.putExtra("sCD", direction);
                                boolean shadow = message.getBoolean("sHasC");
                                localIntent.putExtra("sHasC", shadow);
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -1449252429:
                            if (messageType.equals("restoreButtonVisuals")) {
                                // This flag and the temp-store flag below are only ever put as
                                // true; absence of the extra is the only other state.
                                localIntent.putExtra("INCOMING_REQUEST_RESTORE_TEMP_VISUALS", true);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -1258309279:
                            if (messageType.equals("resetButton")) {
                                // reset button to user config
                                localIntent.putExtra("resetButton", true);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -1044009498:
                            if (messageType.equals("updatePageGU")) {
                                // Page GU settings leave on a separate
                                // "ACTION_UPDATE_PAGE_SETTING" intent sent at once, without page
                                // name or coordinates; guid is read as an int here, whereas
                                // "updateGU" reads it as a string.
                                Intent updatePageSettingIntent = new Intent("ACTION_UPDATE_PAGE_SETTING");
                                int guid = message.getInt("guid");
                                String hgu_data = message.getString("gudata");
                                updatePageSettingIntent.putExtra("INCOMING_REQUEST_UPDATE_PAGE_GUID", guid);
                                updatePageSettingIntent.putExtra("INCOMING_REQUEST_UPDATE_PAGE_GUDATA", hgu_data);
                                localBroadcastManager.sendBroadcast(updatePageSettingIntent);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -925682242:
                            if (messageType.equals("updateButtonBg64")) {
                                // Reads the same "btnIcon64" field as "updateButtonIcon64" but
                                // stores it under the animation-layer key instead of the
                                // quick-image key.
                                String urlimage64 = message.getString("btnIcon64");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_QUICK_ANIMATION_LAYER", urlimage64);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -925553590:
                            if (messageType.equals("updateButtonFont")) {
                                String fontName = message.getString("btnFont");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_FONT", fontName);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -925475724:
                            if (messageType.equals("updateButtonIcon")) {
                                String statusicon = message.getString("btnIcon");
                                // The alt icon is optional; an absent field becomes "", so both
                                // icon extras are present whenever this message succeeds.
                                String statusiconAlt = message.optString("btnIconAlt", "");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_ICON", statusicon);
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_ALT_ICON", statusiconAlt);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -845717946:
                            if (messageType.equals("updatePageBackground")) {
                                // The page background goes out on its own "ACTION_OTHER_SETTINGS"
                                // intent together with this message's page title, and adds nothing
                                // to the merged button intent.
                                Intent updatePageIntent = new Intent("ACTION_OTHER_SETTINGS");
                                String backgroundImageName = message.getString("backgroundImageName");
                                updatePageIntent.putExtra("INCOMING_REQUEST_UPDATE_PAGE_BACKGROUND", backgroundImageName);
                                updatePageIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_PAGE_NAME", pageName);
                                localBroadcastManager.sendBroadcast(updatePageIntent);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -394632034:
                            if (messageType.equals("refreshWebview")) {
                                //Webview soll neu geladen werden
                                localIntent.putExtra("webviewRefresh", true);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -323938766:
                            if (messageType.equals("updateButtonIcon64")) {
                                String statusicon64 = message.getString("btnIcon64");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_QUICK_IMAGE", statusicon64);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -271526160:
                            if (messageType.equals("updateWebview")) {
                                // All six webview values are read before the first putExtra, so if
                                // any is missing the message adds none of its extras.
                                String wvUrl = message.getString("wvUrl");
                                double wvZoomFactor = message.getDouble("wvZoomFactor");
                                double wvMarginTop = message.getDouble("wvMarginTop");
                                double wvMarginBottom = message.getDouble("wvMarginBottom");
                                double wvMarginLeft = message.getDouble("wvMarginLeft");
                                double wvMarginRight = message.getDouble("wvMarginRight");
                                localIntent.putExtra("wvUrl", wvUrl);
                                localIntent.putExtra("wvZoomFactor", wvZoomFactor);
                                localIntent.putExtra("wvMarginTop", wvMarginTop);
                                localIntent.putExtra("wvMarginBottom", wvMarginBottom);
                                localIntent.putExtra("wvMarginLeft", wvMarginLeft);
                                localIntent.putExtra("wvMarginRight", wvMarginRight);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -256682172:
                            if (messageType.equals("updateButtonBgStretched")) {
                                boolean bgStretched = message.getBoolean("btnBgStretched");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_STRECTCHED", bgStretched);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -177848669:
                            if (messageType.equals("updateSliderIcon")) {
                                //update Slider Icon
                                localIntent.putExtra("kSIP", message.getInt("kSIP"));
                                localIntent.putExtra("I", message.getString("I"));
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -177518761:
                            if (messageType.equals("updateSliderText")) {
                                // Reads and puts alternate here, so a missing later field leaves
                                // the earlier slider-text extras on the intent.
                                localIntent.putExtra("kSTP", message.getInt("kSTP"));
                                localIntent.putExtra("T", message.getString("T"));
                                localIntent.putExtra("FF", message.getString("FF"));
                                localIntent.putExtra("TC", message.getInt("TC"));
                                localIntent.putExtra("TA", message.getInt("TA"));
                                localIntent.putExtra("TS", message.getInt("TS"));
                                localIntent.putExtra("TO", message.getInt("TO"));
                                localIntent.putExtra("TELS", message.getInt("TELS"));
                                boolean isTextShadow = message.getBoolean("ITS");
                                localIntent.putExtra("ITS", isTextShadow);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case -133497161:
                            if (messageType.equals("updateTextSize")) {
                                // A missing "btnTextSize" yields -1 rather than an exception;
                                // "updateButtonTextSize" writes the same key but requires the
                                // field.
                                int text_size = message.optInt("btnTextSize", -1);
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE", text_size);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 57780635:
                            if (messageType.equals("updateButtonTextAlignment")) {
                                int alignment = message.getInt("btnTextAlignment");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_ALIGNMENT", alignment);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 141944685:
                            if (messageType.equals("updateTextColor")) {
                                int textColor = message.getInt("btnTextColor");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_COLOR", textColor);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 409898153:
                            if (messageType.equals("updateSliderBar")) {
                                // As with slider text, each value is put as soon as it is read, so
                                // a failure partway keeps the slider-bar extras put before it.
                                localIntent.putExtra("kSD", message.getInt("kSD"));
                                localIntent.putExtra("kSCM", message.getInt("kSCM"));
                                localIntent.putExtra("kSCTM", message.getInt("kSCTM"));
                                localIntent.putExtra("kSCAC", message.getInt("kSCAC"));
                                localIntent.putExtra("kSVAC", message.getInt("kSVAC"));
                                localIntent.putExtra("kSCIIVA", message.getBoolean("kSCIIVA"));
                                localIntent.putExtra("kSCIUFATS", message.getBoolean("kSCIUFATS"));
                                boolean hasRoundedCorners = message.getBoolean("kSCHRC");
                                localIntent.putExtra("kSCHRC", hasRoundedCorners);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 415545969:
                            if (messageType.equals("updateButtonTextPosition")) {
                                int pos = message.getInt("btnTextPosition");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_POSITION", pos);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 512833499:
                            if (messageType.equals("updateButtonTextOffset")) {
                                int offset = message.getInt("btnTextOffset");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_OFFSET", offset);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 556581462:
                            if (messageType.equals("updateTextShadow")) {
                                boolean useTextShadow = message.getBoolean("useTextShadow");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_USE_TEXT_SHADOW", useTextShadow);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1012808435:
                            if (messageType.equals("updateSliderControl")) {
                                // The two ints are put before "kSCI" is read, so a missing "kSCI"
                                // still sends "kSCTY" and "kSCC".
                                localIntent.putExtra("kSCTY", message.getInt("kSCTY"));
                                localIntent.putExtra("kSCC", message.getInt("kSCC"));
                                String value = message.getString("kSCI");
                                localIntent.putExtra("kSCI", value);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1128030257:
                            if (messageType.equals("updateBgDirection")) {
                                // Writes the same direction key that "updateButtonBackground"
                                // writes when its message has "btnBgDir".
                                int bgDirection = message.getInt("btnBgDirection");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_DIRECTION", bgDirection);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1322595191:
                            if (messageType.equals("updateGU")) {
                                // Read as a string, unlike the int guid of "updatePageGU", and
                                // sent on the merged button intent rather than a page intent.
                                String guid = message.getString("guid");
                                String gu_data = message.getString("gudata");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUID", guid);
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUDATA", gu_data);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1384632782:
                            if (messageType.equals("updateButtonSpans")) {
                                // Both spans are read before either is put, so a missing "btnRows"
                                // adds neither.
                                int cols = message.getInt("btnCols");
                                int rows = message.getInt("btnRows");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_COLS", cols);
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROWS", rows);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1385365949:
                            if (messageType.equals("updateButtonTitle")) {
                                String title = message.getString("btnTitle");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE", title);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1417434420:
                            if (messageType.equals("tempStoreButtonVisuals")) {
                                localIntent.putExtra("INCOMING_REQUEST_TEMP_STORE_VISUALS", true);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1751534825:
                            if (messageType.equals("updateButtonBackground")) {
                                // The start color, end color and transparency are required; all
                                // three are read before any extra is put.
                                int bg_start = message.getInt("btnBgStart");
                                int bg_end = message.getInt("btnBgEnd");
                                boolean hide_text = message.getBoolean("btnTransparency");

                                // The direction is optional; without "btnBgDir" a direction put by
                                // an earlier "updateBgDirection" in the same batch is kept.
                                if (message.has("btnBgDir")) {
                                    int bg_direction = message.getInt("btnBgDir");
                                    localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_DIRECTION", bg_direction);
                                }

                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_START", bg_start);
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_END", bg_end);
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TRANSPARENCY", hide_text);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1779768592:
                            if (messageType.equals("loadUrlWebview")) {
                                String webviewUrl = message.getString("webviewUrl");
                                localIntent.putExtra("webviewUrl", webviewUrl);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1784041126:
                            // This spelling of the type is handled exactly like
                            // "updateButtonTextAlignment" above and writes the same key.
                            if (messageType.equals("updateButtonTextAlignement")) {
                                int alignment = message.getInt("btnTextAlignment");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_ALIGNMENT", alignment);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 1962665289:
                            if (messageType.equals("updateButtonTextSize")) {
                                int text_size = message.getInt("btnTextSize");
                                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE", text_size);
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        case 2099436186:
                            if (messageType.equals("updateButtonIconPermanent")) {
                                // Image data and its name go under keys without the
                                // INCOMING_REQUEST prefix; a missing "imagename" still leaves the
                                // data extra behind.
                                localIntent.putExtra("imageFromUrlData", message.getString("btnIcon64"));
                                localIntent.putExtra("imageFromUrlName", message.getString("imagename"));
                                break;
                            } else {
                                String unknownMessage = "Unknown message type: " + messageType;
                                Log.i("TP", unknownMessage);
                                break;
                            }
                        // Unknown types add nothing, but their btnX, btnY and pageTitle have
                        // already been taken for the final broadcast.
                        default: {
                            String unknownMessage = "Unknown message type: " + messageType;
                            Log.i("TP", unknownMessage);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // The error is logged and the loop moves on to the next message.
                    Log.e("TP", "Error when parcing JSON: " + e.getMessage());
                }
            }
            if (localIntent.getExtras() != null) {
                // Page name and coordinates are added only after the check above, so they never
                // cause an otherwise empty intent to be sent; they hold the last values from the
                // loop, e.g. messages for (2,3) then (4,1) send X=4 and Y=1.
                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_PAGE_NAME", pageName);
                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_X", btnX);
                localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_Y", btnY);
                localBroadcastManager.sendBroadcast(localIntent);
            }
        }
    }

    @Override
    public final void onDeviceUpdate(String pageJson) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent localIntentSync = new Intent("ACTION_UPDATE_DEVICE");
        localIntentSync.putExtra("INCOMING_REQUEST_UPDATE_PAGE_EXTRA_PAGE_JSON", pageJson);
        localBroadcastManager.sendBroadcast(localIntentSync);
    }

    @Override
    public final void onConnectorValue(String id, double value) throws JSONException {
        Log.e("TP_TEST", "Incoming Connector Value: " + value + " | " + id);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("val", value);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent localIntent = new Intent("ACTION_UPDATE_CONNECTOR_VALUE");
        // Sent as text under "JSON_STRING", so receivers rebuild the object from the string.
        localIntent.putExtra("JSON_STRING", jsonObject.toString());
        localBroadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public final void onFullButtonUpdate(String pageName, int btnX, int btnY, JSONObject buttonJson) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent localIntent = new Intent("ACTION_UPDATE_FULL_BUTTON");
        localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_X", btnX);
        localIntent.putExtra("INCOMING_REQUEST_UPDATE_BUTTON_Y", btnY);
        localIntent.putExtra("pagename", pageName);
        // Intent extras cannot hold a JSONObject, so the button is stored as its string form.
        localIntent.putExtra("INCOMING_REQUEST_UPDATE_FULL_BUTTON_JSON", buttonJson.toString());
        localBroadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public final void onImageUpload(JSONObject data) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent localIntent = new Intent("ACTION_UPLOAD_IMAGE");
        localIntent.putExtra("data", data.toString());
        localBroadcastManager.sendBroadcast(localIntent);
    }
}
