/*
 * Collects the fields of one outgoing message, and build turns them into a JSON string. Callers
 * set the optional public fields between construction and build. Factory.create fills in a button
 * message with the app id code, the full-version flag, and x and y in the payload.
 */
package app.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingManager;
import app.net.connection.ConnectionHelper;

/**
 * One message from the app to the desktop server, written as a single JSON line:
 * {"type", "securityCode", "fullVersion", "data"} plus "cols"/"rows", "pageName"/"pageData" and
 * "sessionId"/"deviceId" when they are set. Types: BTND (finger down), BTNU (press), BTNR
 * (release), SLI (slider), IMG (image request), PAGE (page request).
 */
public final class OutgoingMessage {
    public final String type;
    public final String securityCode;
    public final boolean fullVersion;
    /**
     * Written out as "data"; callers add their keys to it before build.
     */
    public JSONObject payload = new JSONObject();
    /**
     * Columns and rows are 0 by default, and a positive value in either makes build write both
     * keys.
     */
    public int columns;
    public int rows;
    public String pageName;
    public String pageData;
    public String sessionId;
    public String deviceId;

    public OutgoingMessage(String type, String securityCode, boolean fullVersion) {
        this.type = type;
        this.securityCode = securityCode;
        this.fullVersion = fullVersion;
    }

    public String build() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("securityCode", securityCode);
            json.put("fullVersion", fullVersion);
            json.put("data", payload);
            // At 5 columns and 0 rows both keys are written, as cols 5 and rows 0. At 0 and 0
            // neither key appears.
            if (columns > 0 || rows > 0) {
                json.put("cols", columns);
                json.put("rows", rows);
            }
            // putOpt skips null values, so an unset field produces no key at all.
            json.putOpt("pageName", pageName);
            json.putOpt("pageData", pageData);
            json.putOpt("sessionId", sessionId);
            json.putOpt("deviceId", deviceId);
            return json.toString();
        } catch (JSONException e) {
            // The keys here are fixed and the values are strings, booleans, ints or an object, so
            // a JSONException is wrapped as unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public static final class Factory {
        /**
         * A button message at grid position x, y: kind 2 is the release, any other kind the press.
         */
        public static OutgoingMessage create(Context context, int x, int y, int kind) {
            // Any kind other than 2 becomes BTNU, including 1 and 3; this factory never produces
            // BTND, SLI, IMG or PAGE.
            OutgoingMessage message = new OutgoingMessage(kind == 2 ? "BTNR" : "BTNU",
                    ConnectionHelper.getAppIdCode(context), BillingManager.fullVersionOwned);
            try {
                // x and y become the payload's only keys.
                message.payload.put("x", x);
                message.payload.put("y", y);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return message;
        }
    }
}
