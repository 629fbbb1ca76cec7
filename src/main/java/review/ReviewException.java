/*
 * Builds a status exception with review error code -1, whose message is formatted from the shared
 * review error tables.
 */
package review;

import api.StatusException;

import com.google.android.gms.common.api.Status;

import errors.ReviewErrors;

import java.util.Locale;

public final class ReviewException extends StatusException {
	public ReviewException() {
		// If -1 has no entry in the message map, the text after the colon is empty; otherwise it
		// is the message followed by a reference built from the code's name.
		super(new Status(String.format(Locale.getDefault(), "Review Error(%d): %s", -1,
				!ReviewErrors.messages.containsKey(-1) ? "" : (String) ReviewErrors.messages.get(-1)
						+ " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
						+ (String) ReviewErrors.names.get(-1) + ")"), -1));
	}
}
