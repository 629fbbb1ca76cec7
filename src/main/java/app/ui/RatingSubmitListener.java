/*
 * Handles the submit button of a rating dialog. Below one star it only shows the feedback text and
 * keeps the dialog open. Above three stars it starts an in-app review or opens the store, and from
 * one to three it posts a deferred action. Every rating of at least one marks the app as rated and
 * cancels the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.settings.actions.ReviewCompleteListener;
import rils.apps.touchportal.MainActivity;

public final class RatingSubmitListener implements View.OnClickListener {
	public final RatingBar ratingBar;
	public final TextView feedbackView;
	public final Context context;
	public final Dialog dialog;

	public RatingSubmitListener(RatingBar ratingBar, TextView textView, MainActivity mainActivity, Dialog dialog) {
		this.ratingBar = ratingBar;
		this.feedbackView = textView;
		this.context = mainActivity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		boolean handled = false;
		RatingBar ratingBar = this.ratingBar;
		TextView textView = this.feedbackView;
		Context context = this.context;
		// Example: a rating of 0.5 shows the feedback view and leaves the dialog open, because
		// handled stays false.
		if (ratingBar.getRating() < 1.0f) {
			textView.setVisibility(View.VISIBLE);
		} else {
			// The test is strictly greater: 3.0 goes to the deferred-action branch and 3.5 to the
			// review branch.
			if (ratingBar.getRating() > 3.0f) {
				// Below API 21 the store is opened directly instead of the Play Core review flow.
				if (Build.VERSION.SDK_INT >= 21) {
					Context applicationContext = context.getApplicationContext();
					if (applicationContext == null) {
						// Falls back to the given context when no application context is returned.
						applicationContext = context;
					}
					// Requests the Play Core in-app review flow.
					ReviewManager manager = ReviewManagerFactory.create(applicationContext);
					Task<ReviewInfo> task = manager.requestReviewFlow();
					// The review path ends in ReviewCompleteListener whether the request succeeds
					// or fails.
					task.addOnCompleteListener(new ReviewCompleteListener(manager, context));
				} else {
					ToolUtil.INSTANCE.openPlayStore(context);
					RatingState.markRated(context);
				}
			} else {
				((Activity) context).runOnUiThread(new DeferredActionRunnable(1, context));
				RatingState.markRated(context);
			}
			handled = true;
		}
		if (handled) {
			RatingState.markRated(context);
			this.dialog.cancel();
		}
	}
}
