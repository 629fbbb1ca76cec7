/*
 * Turns any result from the review flow into a successful completion with null, ignoring both the
 * result code and the bundle.
 */
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.TaskCompleter;

public final class ReviewResultReceiver extends ResultReceiver {
	public final TaskCompleter callback;

	public ReviewResultReceiver(Handler handler, TaskCompleter callback) {
		super(handler);
		this.callback = callback;
	}

	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {
		callback.complete(null);
	}
}
