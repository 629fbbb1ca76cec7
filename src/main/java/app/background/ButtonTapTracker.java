/*
 * Reports a tap position to the server as a runnable. The context, page and coordinates are
 * captured at construction, and run() turns them into a JSON payload. It wraps the payload in an
 * outgoing message tagged with the app id and the full-version flag, and sends it over a
 * bidirectional connection under the page's name.
 */
package app.background;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingManager;
import app.connection.ConnectionManager;
import app.net.connection.ConnectionHelper;

import app.messages.OutgoingMessage;

import org.json.JSONObject;

import session.SessionInfo;

public final class ButtonTapTracker implements Runnable {
    public final Context context;
    public final ButtonGrid page;
    public final int x;
    public final int y;


    public ButtonTapTracker(Context context, ButtonGrid page, int x, int y) {
        this.context = context;
        this.page = page;
        this.x = x;
        this.y = y;
    }

    // Sends a "BTNU" message with the tapped x/y position for the current page
    @Override
    public final void run() {
        try {
            // The cast means the context handed in must be an Activity; any other context fails
            // here with a ClassCastException that is rethrown.
            Activity activity = (Activity) this.context;
            String pageName = this.page.getPageName();
            JSONObject payload = new JSONObject();
            payload.put("x", this.x);
            payload.put("y", this.y);
            OutgoingMessage message = new OutgoingMessage("BTNU",
                    ConnectionHelper.getAppIdCode(this.context),
                    BillingManager.fullVersionOwned);
            message.payload = payload;
            // Before the first login there is no session, and the message goes without one.
            SessionInfo session = SessionHolder.current;
            if (session != null) {
                message.sessionId = session.sessionId;
                message.deviceId = session.deviceId;
            }
            String messageText = message.build();
            // The empty second argument is passed as is; the page name and built message text
            // carry the tap data.
            ConnectionManager.setupBidirectionalConnection(activity, "", pageName, messageText);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves run() as the same exception object, because
            // Runnable.run cannot declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable propagates unchanged
        // and the declared return value is never produced.
        throw (T) thrown;
    }
}
