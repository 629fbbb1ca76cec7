/*
 * Keeps the review manager together with a Handler on the main looper, so work posted through it
 * runs on the UI thread.
 */
package review;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

@SuppressLint("RestrictedApi")
public final class ReviewRequestHolder {
	public final ReviewManager reviewManager;
	public final Handler handler = new Handler(Looper.getMainLooper());


	public ReviewRequestHolder(ReviewManager reviewManager) {
		this.reviewManager = reviewManager;
	}
}
