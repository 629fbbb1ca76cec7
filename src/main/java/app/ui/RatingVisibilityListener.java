/*
 * Shows or hides a hint text view as the rating bar's value changes.
 */
package app.ui;

import android.widget.RatingBar;
import android.widget.TextView;

public final class RatingVisibilityListener implements RatingBar.OnRatingBarChangeListener {
    public final TextView hintView;

    public RatingVisibilityListener(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        TextView message = this.hintView;
        if (rating > 0.0f) {
            message.setVisibility(TextView.GONE);
        }

        // Both checks run one after the other. A rating of 0.5 first hides and then shows the
        // hint, leaving it visible, while 0 shows it and only 1 or more keeps it hidden.
        if (rating < 1.0f) {
            message.setVisibility(TextView.VISIBLE);
        }
    }
}
