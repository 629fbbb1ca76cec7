package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import app.settings.actions.ReviewCompleteListener;
import kotlin.jvm.internal.Intrinsics;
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
		Dialog dialog = this.dialog;
		Intrinsics.checkNotNullParameter(context, "$context");
		Intrinsics.checkNotNullParameter(dialog, "$dialog");
		// A rating below one star only reveals the feedback text. The dialog stays open and
		// nothing is marked rated.
		if (ratingBar.getRating() < 1.0f) {
			textView.setVisibility(0);
		} else {
			// Above three stars asks for an in-app review. Ratings of one to three run the
			// deferred action instead.
			if (ratingBar.getRating() > 3.0f) {
				// Below API 21 this falls back to opening the store listing.
				if (Build.VERSION.SDK_INT >= 21) {
					Context applicationContext = context.getApplicationContext();
					if (applicationContext == null) {
						// Falls back to the given context when there is no application context.
						applicationContext = context;
					}
					// Requests the Play Core in-app review flow.
					w5.f_2 holder = new w5.f_2(new w5.i_2(applicationContext));
					w5.i_2 reviewManager = holder.a;
					t4.k_2 task;
					x5.g_2 logger = w5.i_2.c;
					logger.a("requestInAppReview (%s)", reviewManager.b);
					// Without a service connection this builds the task locally and logs an error
					// instead of contacting the service.
					if (reviewManager.a == null) {
						Object[] args = new Object[0];
						if (Log.isLoggable("PlayCore", 6)) {
							Log.e("PlayCore", x5.g_2.b(logger.a, "Play Store app is either not installed or not the official version", args));
						}
						w5.a_2 reviewException = new w5.a_2();
						task = new t4.k_2();
						task.e(reviewException);
					} else {
						t4.d_2 taskSource = new t4.d_2();
						x5.p_2 connection = reviewManager.a;
						w5.g_2 requestReviewTask = new w5.g_2(reviewManager, taskSource, taskSource);
						synchronized (connection.f) {
							connection.e.add(taskSource);
							taskSource.a.a(new androidx.appcompat.widget.g0_2(connection, taskSource));
						}
						synchronized (connection.f) {
							if (connection.k.getAndIncrement() > 0) {
								x5.g_2 connectionLogger = connection.b;
								connectionLogger.getClass();
								Object[] args = new Object[0];
								if (Log.isLoggable("PlayCore", 3)) {
									Log.d("PlayCore", x5.g_2.b(connectionLogger.a, "Already connected to the service.", args));
								}
							}
						}
						connection.a().post(new x5.j_2(connection, taskSource, requestReviewTask));
						task = taskSource.a;
					}
					Intrinsics.checkNotNullExpressionValue(task, "manager.requestReviewFlow()");
					// The listener is attached in both branches, so the review path ends in
					// ReviewCompleteListener either way.
					task.a(new ReviewCompleteListener(holder, context));
				} else {
					ToolUtil.openPlayStore(context);
					RatingState.markRated(context);
				}
			} else {
				((Activity) context).runOnUiThread(new DeferredActionRunnable(1, context));
				RatingState.markRated(context);
			}
			handled = true;
		}
		// Every rating of one star or more is marked rated and closes the dialog.
		if (handled) {
			RatingState.markRated(context);
			dialog.cancel();
		}
	}
}
