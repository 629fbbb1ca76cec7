/*
 * Sends "SLI" messages for one control at position (x, y). Each sendValue writes value and type
 * into a single reused JSON payload, builds it through the OutgoingMessage and queues the text on
 * the current connection. currentValue and lastValue are shared with SmoothingTask, which decides
 * when to send. The Timer is created here, but this class schedules nothing on it.
 */
package app.ui;

import android.content.Context;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingManager;
import app.connection.ConnectionManager;
import app.connection.ConnectionThread;
import app.messages.OutgoingMessage;
import app.net.connection.ConnectionHelper;

public final class InputEventSender {

	public final OutgoingMessage sender;
	public float       lastValue;
	public final JSONObject payload;
	public final Timer timer;
	public float currentValue;

	public InputEventSender(Context context, final int x, final int y) {
		final String appIdCode = ConnectionHelper.getAppIdCode(context);
		this.sender = new OutgoingMessage("SLI", appIdCode, BillingManager.fullVersionOwned);
		// -1 marks that nothing has been sent yet. SmoothingTask relies on this to choose typeFirst.
		this.lastValue = -1.0F;
		this.timer = new Timer();

		// A JSONException is only printed, so the payload is still used even if x or y failed to
		// go in.
		JSONObject position = new JSONObject();
		try {
			position.put("x", x);
			position.put("y", y);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.payload = position;
	}

	public final int typeFirst = 1;
	public final int typeChange = 2;
	public final int typeRelease = 3;

	public void sendValue(final int type, final float value) {
		try {
			payload.put("value", Float.valueOf(value));
			payload.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same JSONObject is handed over on every call, so the values written just above
		// replace those of the previous send.
		sender.payload = payload;

		String message = sender.build();
		ConnectionThread connectionThread = ConnectionManager.connection;
		// With no connection, the built message is discarded rather than kept for later.
		if (connectionThread != null) {
			connectionThread.messageQueue.add(message);
		}
	}
}
