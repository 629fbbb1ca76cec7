/*
 * Asks the bound review service for an in-app review of the manager's package. The result arrives
 * through a ReviewInstallCallback, and the second completer is failed directly when the remote
 * call throws.
 */
package review;

import android.os.RemoteException;
import android.util.Log;

import remote.PlayCoreLogger;
import remote.RemoteTask;
import remote.ReviewService;

import tasks.TaskCompleter;

public final class RequestReviewTask extends RemoteTask {
	public final TaskCompleter callback;
	public final ReviewManager reviewManager;

	public RequestReviewTask(ReviewManager reviewManager, TaskCompleter callback, TaskCompleter callback2) {
		// The first completer goes to the base task, while execute() settles only the second one
		// stored below.
		super(callback);
		this.reviewManager = reviewManager;
		this.callback = callback2;
	}

	@Override
	public final void execute() {
		TaskCompleter callback = this.callback;
		ReviewManager reviewManager = this.reviewManager;

		try {
			((ReviewService) this.reviewManager.connection.service).requestReview(
					this.reviewManager.packageName, AppState.buildExtras(),
					new ReviewInstallCallback(reviewManager, callback));
		} catch (RemoteException exception) {
			PlayCoreLogger logger = ReviewManager.logger;
			Object[] args = new Object[]{this.reviewManager.packageName};
			// Throws NullPointerException at once if the shared logger is null.
			logger.getClass();
			// Level 6 is Log.ERROR, so the message is formatted only when PlayCore error logging
			// is active.
			if (Log.isLoggable("PlayCore", 6)) {
				Log.e("PlayCore", PlayCoreLogger.format(logger.prefix, "error requesting in-app review for %s", args), exception);
			}

			callback.fail(new RuntimeException(exception));
		}
	}
}
