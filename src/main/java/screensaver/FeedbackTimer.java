/*
 * A one-shot countdown that, when it expires, starts the screen saver from whichever activity is
 * current. Callers restart it to postpone that.
 */
package screensaver;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

import app.background.Logger;
import app.billing.InAppBillingUtils;
import rils.apps.touchportal.screensaver.ScreensaverActivity;

/**
 * The screen saver timer: started with the Settings_screensaver_duration in milliseconds and
 * restarted on presses (and on page feedback when so set). When it runs out it opens
 * ScreensaverActivity for result 1674 from the activity in InAppBillingUtils.activityRef.
 */
public final class FeedbackTimer extends CountDownTimer {

    public FeedbackTimer(final int timeoutMillis) {
        // The tick interval equals the whole timeout and onTick is empty, so only onFinish has any
        // effect.
        super(timeoutMillis, timeoutMillis);
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        final WeakReference ref = InAppBillingUtils.activityRef;
        // The field may be unset or its activity collected; both give null, which the instanceof
        // test rejects.
        final Object activity = ref != null ? ref.get() : null;
        // A finishing activity is skipped because result 1674 could not come back to it.
        if (activity instanceof Activity && !((Activity) activity).isFinishing()) {
            Logger.log("ScreenSaver", "Opened");
            ((Activity) activity).startActivityForResult(
                    new Intent((Activity) activity, ScreensaverActivity.class), 1674);
        }
    }
}
