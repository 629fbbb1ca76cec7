/*
 * Turns a list of purchase restore results into an error code and a message, then posts both to
 * RestoreResultRunnable on the UI thread. Each result's errorCode is checked first: 998 and 999
 * mark a services failure, and an empty list marks 1000. Only when the code stays below 900 is the
 * message rebuilt as a summary, where results with code 0 are listed as restored and 111 as not
 * restored, one line per item with its name.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.billing.ProductListCallback;
import app.billing.PurchaseInfoResult;
import rils.apps.touchportal.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class RestoreResultCallback implements ProductListCallback {
    public final SettingsFragment restoreFragment;
    public final FragmentActivity activity;

    @Override
    public final void onProductsLoaded(final ArrayList<PurchaseInfoResult> list) {
        final Ref.ObjectRef message = new Ref.ObjectRef<>();
        message.element = "";
        // Starts at 0; values of 900 and above (998, 999, 1000) select the failure title in
        // RestoreResultRunnable.
        final Ref.IntRef errorCode = new Ref.IntRef();
        for (final PurchaseInfoResult purchaseInfoResult : list) {
            final String text;
            final String expression;
            // With several failing items the last one wins, e.g. codes [999, 998] leave errorCode
            // 998 and the services-not-available text.
            switch (purchaseInfoResult.errorCode) {
                case 998: {
                    errorCode.element = 998;
                    text = this.restoreFragment.getString(R.string.InApp_Restore_error_google_services_not_available);
                    expression = "getString(R.string.InApp\u2026e_services_not_available)";
                    break;
                }
                case 999: {
                    errorCode.element = 999;
                    text = this.restoreFragment.getString(R.string.InApp_Restore_error_google_services_failed);
                    expression = "getString(R.string.InApp\u2026r_google_services_failed)";
                    break;
                }
                default: {
                    continue;
                }
            }
            Intrinsics.checkNotNullExpressionValue(text, expression);
            message.element = text;
        }
        // An empty list gives errorCode 1000 and the no-data message, which also keeps the summary
        // below from running.
        if (list.size() < 1) {
            errorCode.element = 1000;
            final String noData = this.restoreFragment.getString(R.string.InApp_Restore_error_no_data_found);
            Intrinsics.checkNotNullExpressionValue(noData, "getString(R.string.InApp\u2026tore_error_no_data_found)");
            message.element = noData;
        }
        // Replaces any earlier message with a summary: for codes [0, 111] on items A and B the
        // text is the prefix, an empty line, the restored text with A, then the not-restored text
        // with B; other codes add no line.
        if (errorCode.element < 900) {
            message.element = this.restoreFragment.getString(R.string.InApp_Restore_message_result_prefix) + "\n";
            for (final PurchaseInfoResult purchaseInfoResult2 : list) {
                final Object previous;
                final String resultText;
                switch (purchaseInfoResult2.errorCode) {
                    case 0: {
                        previous = message.element;
                        resultText = this.restoreFragment.getString(R.string.InApp_result_restored);
                        break;
                    }
                    case 111: {
                        previous = message.element;
                        resultText = this.restoreFragment.getString(R.string.InApp_result_not_restored);
                        break;
                    }
                    default: {
                        continue;
                    }
                }
                message.element = new StringBuilder().append(previous).append("\n").append(resultText).append(" ").append(purchaseInfoResult2.name).toString();
            }
        }
        final FragmentActivity activity = this.activity;
        // The dialog is built through runOnUiThread, and the Ref holders carry errorCode and
        // message into the runnable by reference.
        activity.runOnUiThread(new RestoreResultRunnable(activity, errorCode, this.restoreFragment, message));
    }

    public RestoreResultCallback(final FragmentActivity activity, final SettingsFragment restoreFragment) {
        super();
        this.restoreFragment = restoreFragment;
        this.activity = activity;
    }
}
