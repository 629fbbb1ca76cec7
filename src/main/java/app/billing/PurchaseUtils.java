/*
 * Combines small static helpers with a details-query listener. The helpers test a size threshold,
 * log with a stack trace, attach suppressed exceptions and clamp values. The listener replaces the
 * SKU details cached in BillingManager.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills BillingManager.skuDetailsCache from the start-up details query.
 */
public final class PurchaseUtils implements SkuDetailsResponseListener {

    public static boolean initialized;

    /**
     * Both scaled sides must reach 2048. Scaling by 1.3333334 puts the threshold at 1536: 1536
     * scales to 2048 and passes, 1535 truncates to 2046 and fails.
     */
    public static boolean exceedsMaxSize(int startX, int startY) {
        return ((int)(startX*1.3333334F) >= 2048.0F) && ((int)(startY*1.3333334F) >= 2048);
    }

    /**
     * tagSuffix follows "unknown:" in the tag. The stack trace follows a newline, or nothing does
     * when tr is null.
     */
    public static void logWithStackTrace(int priority, String tagSuffix, String message, Throwable tr) {
        String tag = "unknown:".concat(tagSuffix);
        StringBuilder builder = new StringBuilder().append(message).append('\n');
        String stackTrace;
        if (tr == null) {
            stackTrace = "";
        } else {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            stackTrace = sw.toString();
        }
        Log.println(priority, tag, builder.append(stackTrace).toString());
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Clearing first drops SKUs absent from the new response; a null list leaves the cache
        // empty.
        BillingManager.skuDetailsCache.clear();
        if (list != null) {
            for (SkuDetails skuDetails : list) {
                BillingManager.skuDetailsCache.put(skuDetails.getSku(), skuDetails);
            }
        }

    }

    public static final void addSuppressed(Throwable error, Throwable exception) {
        Intrinsics.checkNotNullParameter(error, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable suppresses
        // itself, so the same object is not added.
        if (error != exception) {
            error.addSuppressed(exception);
        }

    }

    /**
     * For example, with range 0 to 10, 15 gives 10 and -3 gives 0.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
