package app.billing;

import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.e2_2;
import com.google.android.gms.internal.play_billing.f2_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import billing.task.SkuDetailsCallback;

import cache.CacheStore;

import config.Config;

import identity.Group;
import identity.Identifiable;

import imaging.ImageInfo;

import platform.SuppressStrategy;

import rendering.PlainResult;
import rendering.ScalingResult;
import rendering.ScrollTarget;

import results.IntentResult;

import util.Checks;

import viewcompat.ViewMetrics;

public final class PurchaseUtils implements SkuDetailsCallback {

    public static boolean initialized;
    public static CacheStore billingCache;
    public static final e2_2 primaryCodec = new e2_2();
    public static final f2_2 secondaryCodec = new f2_2();

    /**
     * Null counts as not oversized. At 90 or 270 degrees, width and height are swapped to give the
     * displayed size.
     */
    public static boolean isImageOversized(ImageInfo image) {
        int width;
        int height;

        if (image == null) {
            return false;
        }
        image.load();
        int orientation = image.orientation;
        if (orientation != 90 && orientation != 270) {
            image.load();
            width = image.width;
            image.load();
            height = image.height;
        }
        else {
            image.load();
            width = image.height;
            image.load();
            height = image.width;
        }
        return exceedsMaxSize(width, height);
    }

    /**
     * Both sides, scaled by 4/3 and truncated, must reach 2048. 1536 x 1536 gives true; 1535 on
     * either side scales to 2046 and gives false.
     */
    public static boolean exceedsMaxSize(int startX, int startY) {
        return ((int)(startX*1.3333334F) >= 2048.0F) && ((int)(startY*1.3333334F) >= 2048);
    }

    /**
     * msg becomes the tag suffix and details the text. The stack trace follows a newline, or
     * nothing does when tr is null.
     */
    public static void logWithStackTrace(int stacklevel, String msg, String details, Throwable tr) {
        String tag = "unknown:".concat(msg);
        StringBuilder builder = new StringBuilder().append(details).append('\n');
        if (tr == null) {
            details = "";
        } else {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            details = sw.toString();
        }
        Log.println(stacklevel, tag, builder.append(details).toString());
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, ArrayList list) {
        Checks.checkNotNullParameter(billingResult, "billingResult");
        BillingManager.skuDetailsCache.clear();
        if (list != null) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails)iterator.next();
                String id = skuDetails.b.optString("productId");
                BillingManager.skuDetailsCache.put(id, skuDetails);
            }
        }

    }

    public static final void addSuppressed(Throwable error, Throwable exception) {
        Checks.checkNotNullParameter(error, "<this>");
        Checks.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed throws when a throwable would suppress itself.
        if (error != exception) {
            SuppressStrategy.INSTANCE.addSuppressed(error, exception);
        }

    }

    /**
     * min is tested first: with min 10 and max 0, a value of 5 gives 10 and 20 gives 0.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * SHA-1 of the UTF-8 stable id. Flags 11 are URL_SAFE, NO_WRAP and NO_PADDING, so the 20-byte
     * digest becomes 27 characters.
     */
    public static String hashSku(Identifiable item) throws UnsupportedEncodingException {
        String b64 = null;
        try {

            byte bytes[] = item.getStableId().getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            md.update(bytes, 0, bytes.length);
            bytes = md.digest();
            b64 = Base64.encodeToString(bytes, 11);

        } catch (NoSuchAlgorithmException ex) {
            throw  new RuntimeException(ex);
        }

        return b64;
    }

    /**
     * Appends the simple name, "{" and the identity hash in hex; null appends just "null".
     * Anonymous classes have an empty simple name, so the class name after the last dot is used
     * instead, such as "Foo$1".
     */
    public static void appendComponentName(androidx.lifecycle.h owner, StringBuilder builder) {
        String str;

        if (owner == null) {
            str = "null";
        } else {
            str = owner.getClass().getSimpleName();
            if (str.length() <= 0) {
                str = owner.getClass().getName();
                int i = str.lastIndexOf('.');
                if (i > 0) {
                    str = str.substring(i + 1);
                }
            }
            builder.append(str);
            builder.append('{');
            str = Integer.toHexString(System.identityHashCode(owner));
        }

        builder.append(str);
    }

    /**
     * A non-group item gives a one-element list holding its stable id, or the hash of it when the
     * item has none.
     */
    public static ArrayList wrapAsList(Identifiable item) {
        try {
            String str;
            ArrayList list;
            if (!(item instanceof Group)) {
                list = new ArrayList(1);
                str = item.hasStableId() ? item.getStableId() : hashSku(item);
                list.add(str);
                return list;
            }
        } catch (UnsupportedEncodingException ex) {

            throw new RuntimeException(ex);
        }

        // groups are not handled here
        throw new NullPointerException();
    }

    /**
     * Only 1 selects scaling; every other value falls back to the plain result.
     */
    public static IntentResult createStrategy(int type) {
        IntentResult k;
        switch(type) {
            case 0:
                k = new PlainResult();
                break;
            case 1:
                k = new ScalingResult();
                break;
            default:
                k = new PlainResult();
        }
        return k;
    }

    /**
     * Runs only with an enabled config. The target is invalidated only when the summed offset
     * changed, which avoids redundant redraws.
     */
    public static void updateScrollOffset(View view, ScrollTarget target) {

        Config config = target.state.config;
        if (!(config != null && config.enabled)) {
            return;
        }
        ViewParent vParent = view.getParent();
        float vOffset = 0;

        // sum the offsets of all ancestor views
        while (vParent instanceof View) {
            View scrollingParent = (View) vParent;
            vOffset += ViewMetrics.getOffset(scrollingParent);
            vParent = scrollingParent.getParent();
        }
        if (target.state.scrollOffset != vOffset) {
            target.state.scrollOffset = vOffset;
            target.invalidate();
        }

    }
}
