/*
 * Holds the review manager, the completer to settle and a logger prefixed for install-request
 * callbacks; only the constructor is defined here.
 */
package review;

import remote.PlayCoreLogger;
import remote.ReviewCallback;

import tasks.TaskCompleter;

public final class ReviewInstallCallback extends ReviewCallback {

	public final TaskCompleter callback;

	public final ReviewManager reviewManager;

	public final PlayCoreLogger logger;

	public ReviewInstallCallback(ReviewManager reviewManager, TaskCompleter callback) {
		this.reviewManager = reviewManager;
		this.logger = new PlayCoreLogger("OnRequestInstallCallback");
		this.callback = callback;
	}
}
