/*
 * Runs one deferred action on its target, selected by kind. Kind 0 passes a MainActivity to the
 * shared ConnectionManager, kind 1 shows a short feedback toast, and kind 2 shows a purchase-info
 * error dialog. Any other kind polls a SliderView until its pressed flag can be cleared. The
 * target is cast per kind, so kind and target must match.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

import app.connection.ConnectionManager;
import app.touch.SliderView;

public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredActionRunnable(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity)this.target;
                ConnectionManager.defaultInstance.reconnectIfNotConnected(activity);
                break;
            }
            case 1: {
                Context context = (Context) this.target;
                // A Toast has to be shown from a thread with a Looper, which is normally the main
                // thread.
                Toast.makeText(context, context.getString(R.string.thanks_feedback_msg), Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                Activity activity = (Activity) this.target;
                String title = activity.getString(R.string.Msg_default_title);
                String msg = activity.getString(R.string.Purchase_error_no_purchase_info_from_google);

                // The dialog is not shown while the activity is finishing, because showing it then
                // can throw.
                if (!activity.isFinishing()) {
                    AlertDialog singleButtonDialog = new AlertDialog.Builder(activity).setMessage(msg).setTitle(title).setPositiveButton(activity.getString(R.string.ok),
                        new CancelDialogListener()).create();
                    singleButtonDialog.show();
                }

                break;
            }
            default: {
                SliderView sliderView = (SliderView)this.target;

                // Release the pressed state only once no update has arrived for 250 ms; otherwise check again later
                if (sliderView.timeLastUpdateWasReceived + 250 < System.currentTimeMillis()) {
                    sliderView.hasBeenPressed = false;
                } else {
                    // A Handler on the main looper makes every retry, and so the later flag write,
                    // run on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Re-posts itself as kind 3 every 300 ms until updates stop. For example, with
                    // the last update at 1000 ms and the time now at 1200: 1250 < 1200 is false,
                    // so it retries at 1500, where 1250 < 1500 clears the flag.
                    handler.postDelayed(new DeferredActionRunnable(3, sliderView), 300L);
                }
            }
        }
    }
}
