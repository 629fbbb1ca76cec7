package app.ui;

import java.util.TimerTask;

/**
 * Sends currentValue only when it changed since the last send. The first send uses typeOne,
 * because lastValue starts at -1, and later ones use typeTwo.
 */
public final class SmoothingTask extends TimerTask {

	public final InputEventSender owner;

	public SmoothingTask(final InputEventSender adapter) {
		super();
		this.owner = adapter;
	}

	@Override
	public void run() {
		InputEventSender adapter = this.owner;

		float value = adapter.currentValue;
		if (value == adapter.lastValue) {
			// value not changed since last time
			return;
		}
		adapter.sendValue(adapter.lastValue == -1L ? adapter.typeOne : adapter.typeTwo, value);
		adapter.lastValue = value;
	}
}
