package app.background;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingManager;
import app.connection.ConnectionManager;
import app.net.connection.ConnectionHelper;

import message.EventMessage;

import org.json.JSONObject;

import session.SessionInfo;

import util.Checks;

public final class ButtonTapTracker implements Runnable {
    public final Context context;
    public final ButtonGrid page;
    public final int x;
    public final int y;


    /**
     * context must be an Activity, because run casts it and throws ClassCastException otherwise.
     */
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
            Context appContext = this.context;
            Checks.checkNotNull(appContext, "\u0024context");
            ButtonGrid page = this.page;
            Checks.checkNotNull(page, "this$0");
            ConnectionManager defaultInstance = ConnectionManager.defaultInstance;
            Activity activity = (Activity) appContext;
            String pageName = page.pageName;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("x", this.x);
            jSONObject.put("y", this.y);
            EventMessage message = new EventMessage("BTNU",
                    ConnectionHelper.getAppIdCode(appContext),
                    BillingManager.fullVersionOwned);
            message.payload = jSONObject;
            // SessionHolder.current must be set before run, or reading sessionId throws
            // NullPointerException.
            SessionInfo session = SessionHolder.current;
            message.sessionId = session.sessionId;
            message.deviceId = session.deviceId;
            String messageText = message.serialize();
            // pageName is checked only here, after the message is built; nothing has been sent
            // yet.
            Checks.checkNotNull(pageName, "pageName");
            ConnectionManager.setupBidirectionalConnection(defaultInstance, activity, null, pageName,
                    messageText, 2
            );
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
