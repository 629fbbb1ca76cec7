/*
 * Serves as the completion listener of a ReviewManager request. It keeps the manager and context
 * needed for the second step.
 */
package app.settings.actions;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.ui.PreferenceOrPurchaseListener;
import app.ui.ToolUtil;

/**
 * Takes the answer of requestReviewFlow: with a ReviewInfo the in-app review is launched, and its
 * end marks the app rated; without one the store page opens instead.
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager manager;
    public final Context context;

    public ReviewCompleteListener(ReviewManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // The cast requires context to be an Activity, because launchReviewFlow shows its
            // screen over one. Any other Context throws ClassCastException.
            manager.launchReviewFlow((Activity) context, task.getResult())
                    .addOnCompleteListener(new PreferenceOrPurchaseListener(context));
        } else {
            // Every failed request takes this path, whatever the cause, so the user still gets a
            // place to rate the app.
            ToolUtil.INSTANCE.openPlayStore(context);
        }
    }
}
