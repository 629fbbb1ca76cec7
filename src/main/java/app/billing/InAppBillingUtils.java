/*
 * Gathers static helpers for logging, Base64 icon saving, a capacity calculation and editor hints,
 * beside mutable screen-saver settings kept in public static fields. Every log wrapper prefixes
 * its tag with "unknown:" before calling Log.println. saveImage writes under the app's icons
 * folder and returns false on any failure it catches. Instances act as the billing client's
 * connection listener: a finished setup starts BillingManager's in-app list fetch, and a
 * disconnect is only logged.
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import app.ui.CancelDialogListener;

import screensaver.FeedbackTimer;

import app.background.Logger;

import rils.apps.touchportal.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers for logging, icon saving and editor hints, the screen saver's settings and timer,
 * plus the billing connection callbacks.
 */
public class InAppBillingUtils implements BillingClientStateListener {

    /**
     * Public and mutable, so any reader sees whatever value was last assigned.
     */
    public static String screenSaverBehavior = "When Pressed";
    public static String screenSaverType = "None";
    public static WeakReference activityRef = null;
    /**
     * 30000 ms is 30 seconds.
     */
    public static int timeoutMillis = 30000;
    public static FeedbackTimer screenSaverTimer;
    public static final int firstAttrIndex = 0;
    public static final int[] keylineAttrs = new int[]{R.attr.keylines, R.attr.statusBarBackground};
    public static final int[] layoutAttrs = new int[]{android.R.attr.layout_gravity, R.attr.layout_anchor,
            R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge, R.attr.layout_keyline};

    /**
     * Every tag in this class gets the "unknown:" prefix.
     */
    public static void logError(Class source, String message) {
        Log.println(Log.ERROR, "unknown:".concat(source.getSimpleName()), message);
    }

    /**
     * With the threshold at WARN, VERBOSE never passes, so the arguments are never formatted here.
     */
    public static void logVerboseFormatted(String format, Object first, Object second, Object third) {
        if (isLoggableLevel(Log.VERBOSE)) {
            // the formatted text is not used further
            String.format((java.util.Locale) null, format, first, second, third);
        }
    }

    /**
     * WARN priority is passed on, so logWithStackTrace puts the exception's stack trace on the
     * line after the message.
     */
    public static void logWarningWithCause(Class source, String message, Exception exception) {
        PurchaseUtils.logWithStackTrace(Log.WARN, source.getSimpleName(), message, exception);
    }

    public static void logWarningFormatted(Class source, String format, Object... args) {
        String simpleName = source.getSimpleName();
        // A null Locale tells String.format to apply no localization.
        String message = String.format(null, format, args);
        Log.println(Log.WARN, "unknown:".concat(simpleName), message);
    }

    public static void logErrorFormatted(Class source, String format, Object... args) {
        String simpleName = source.getSimpleName();
        String message = String.format(null, format, args);
        Log.println(Log.ERROR, "unknown:".concat(simpleName), message);
    }

    /**
     * Takes a ready tag instead of a class, and still adds the prefix.
     */
    public static void logWarningFormattedTag(String tag, String format, Object... args) {
        String message = String.format(null, format, args);
        Log.println(Log.WARN, "unknown:".concat(tag), message);
    }

    public static void logErrorFormattedTag(String tag, String format, Object... args) {
        String message = String.format(null, format, args);
        Log.println(Log.ERROR, "unknown:".concat(tag), message);
    }

    /**
     * True for WARN and above: VERBOSE gives false, ERROR gives true.
     */
    public static boolean isLoggableLevel(int level) {
        return Log.WARN <= level;
    }

    /**
     * Writes a Base64 image to filesDir/icons/<path>. An "ia_" name returns true without writing
     * when the icon editor upgrade is not owned. When isBackground is false, a bitmap over 128 px in
     * either dimension is rejected.
     */
    public static final boolean saveImage(Context context, String base64Image, String path, boolean isBackground) {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger.logError("TP_TEST", "Saving image name: ".concat(path));
        Logger.logError("TP_TEST", "Saving image isBg: " + isBackground);
        // The skip returns true, so callers treat an unowned ia_ icon as a success and do not
        // report an error.
        if (path.startsWith("ia_") && !BillingManager.iconEditorUpgradeOwned) {
            // attempted to save icon editor icon without having it purchased
            Logger.logError("TP_TEST", "NOT Saving image name: " + path + " No Icon Editor");
            return true;
        }
        // Creates the icons folder and any missing parents first, so the output stream can open
        // the file later; the mkdirs result is not checked.
        new File(context.getFilesDir().getAbsolutePath() + "/icons").mkdirs();
        File file = new File(context.getFilesDir().getAbsolutePath() + "/icons/" + path);
        // The canonical-path test rejects names that climb out of the folder, e.g. "../x.png"
        // resolves beside icons and returns false.
        if (!isInsideFolder(new File(context.getFilesDir().getAbsolutePath() + "/icons"), file)) {
            Logger.logError("TP_TEST", "NOT Saving image name: " + path + " outside icons folder");
            return false;
        }
        // An existing file is removed first so the new image fully replaces it.
        if (file.exists()) {
            file.delete();
        }

        // GIF data skips bitmap decoding and is stored as the decoded bytes themselves; every
        // other name is decoded and re-encoded.
        if (!path.endsWith(".gif")) {
            Bitmap image;
            try {
                // Malformed Base64 throws IllegalArgumentException, which the general catch turns
                // into false.
                byte[] imageByteData = Base64.decode(base64Image, Base64.DEFAULT);
                image = BitmapFactory.decodeByteArray(imageByteData, 0, imageByteData.length);
                // decodeByteArray returns null for bytes it cannot decode; this check then throws
                // NullPointerException, which the general catch also turns into false.
                Intrinsics.checkNotNullExpressionValue(image, "decodeByteArray(imageByt\u2026a, 0, imageByteData.size)");
            } catch (OutOfMemoryError e) {
                Logger.logError("TP_TEST", "Out of Memory Image is too big");
                String title = context.getString(R.string.Connection_error_oom_title);
                String message = context.getString(R.string.Connection_error_oom_specific_image_body, path);
                // The dialog is skipped only for an Activity that is finishing; any other context
                // still gets it.
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    (new AlertDialog.Builder(context))
                            .setMessage(message)
                            .setTitle(title)
                            .setPositiveButton(context.getString(R.string.ok), new CancelDialogListener())
                            .create()
                            .show();
                }

                return false;
            } catch (Exception e) {
                Logger.logError("TP_TEST", "Something when wrong when saving the image: " + e.getMessage());
                return false;
            }
            // Only icons have a size limit: 128 x 128 passes, 129 x 64 fails, and backgrounds of
            // any size pass.
            if (!isBackground && (image.getWidth() > 128 || image.getHeight() > 128)) {
                image.recycle();
                Logger.logError("TP_TEST", "Bitmap size is from " + image.getWidth() + " x " + image.getHeight());
                return false;
            }
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                // The extension picks the format: ".jpg" or ".jpeg" give JPEG, any other name,
                // including one without an extension, gives PNG. Quality 100 is ignored for
                // lossless PNG.
                if (!path.endsWith(".jpg") && !path.endsWith(".jpeg")) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            } catch (Exception e) {
                Logger.logError("TP_TEST", "Writing bitmap failed: " + e.getMessage());
                image.recycle();
                return false;
            } finally {
                // Runs on every exit from the write, so the bitmap is recycled and the stream
                // closed even after an exception.
                try {
                    image.recycle();
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Logger.logError("TP_TEST", "Failed cleanup of bitmap and stream");
                    return false;
                }
            }
            image.recycle();
            return true;
        } else {
            // The GIF branch has no size check and decodes the UTF-8 bytes of the string.
            byte[] bytes = Base64.decode(base64Image.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            try {
                if (!file.exists()) {
                    file.createNewFile();
                }

                // try-with-resources closes the stream whether or not write throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bytes);
                }
            } catch (Exception e) {
                // A write failure is logged and reported as false.
                Log.e("TP", "saveImage: " + e.getLocalizedMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links before the prefix test.
     * An IOException during resolution counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            // The trailing separator stops a sibling such as "icons2/a.png" from matching the
            // prefix "icons".
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs the setup and starts InAppListFetchTask with the address of the in-app item list.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "p0");
        Logger.log("InApp Purchase", "Service started and setup");
        Logger.log("InApp Purchase", "Updating items");
        (new BillingManager.InAppListFetchTask())
                .execute("https://www.vendor.example/updates/inapp/all_inapps.txt");
    }

    /**
     * Only logs the disconnect; nothing here reconnects.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Logger.log("InApp Purchase", "Service disconnected");
    }

    /**
     * Returns expectedSize / 0.75 + 1 for 3 up to 2^30 - 1, e.g. 12 gives 17 and 3 gives 5. Values
     * 0 to 2 give expectedSize + 1, negatives come back unchanged, and 2^30 or more gives
     * Integer.MAX_VALUE.
     */
    public static final int growCapacity(int expectedSize) {
        int expanded = (int)(expectedSize / 0.75F + 1.0F);

        if (expectedSize < 0) {
            return expectedSize;
        }
        else if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return expanded;
        }
        return Integer.MAX_VALUE;
    }

    public static void applyEditorHint(InputConnection connection, EditorInfo info, View view) {
        ViewParent parent;

        // Acts only on an open connection whose EditorInfo has no hint yet, so an existing hint is
        // never replaced.
        if (connection != null && info.hintText == null) {
            // take the hint from the nearest ancestor that provides one
            parent = view.getParent();
            // Walks up the ancestors and copies the hint of the nearest WithHint one. The loop
            // ends without a change at a null parent or at a ViewParent that is not a View.
            while (parent instanceof View) {
                if (parent instanceof WithHint) {
                    info.hintText = ((WithHint) parent).getHint();
                    return;
                }
                else {
                    parent = parent.getParent();
                }
            }
        }
    }
}
