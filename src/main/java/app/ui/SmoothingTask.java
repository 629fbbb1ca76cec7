package app.ui;

import java.util.TimerTask;

/**
 * Sends currentValue only when it changed since the last send. The first send uses typeFirst,
 * because lastValue starts at -1, and later ones use typeChange.
 */
public final class SmoothingTask extends TimerTask {

	public final InputEventSender owner;

	public SmoothingTask(final InputEventSender sender) {
		super();
		this.owner = sender;
	}

	@Override
	public void run() {
		InputEventSender sender = this.owner;

		float value = sender.currentValue;
		if (value == sender.lastValue) {
			// value not changed since last time
			return;
		}
		sender.sendValue(sender.lastValue == -1.0F ? sender.typeFirst : sender.typeChange, value);
		sender.lastValue = value;
	}
}
