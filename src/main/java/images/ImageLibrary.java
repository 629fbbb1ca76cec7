/*
 * Creates the icons folder under the app's private files directory, so later image writes and
 * reads find it already there.
 */
package images;

import android.content.Context;

import java.io.File;

/**
 * The app's image store: icons and backgrounds live in filesDir/icons, where
 * InAppBillingUtils.saveImage writes them and ToolUtil.loadIcon reads them.
 */
public final class ImageLibrary {

    /**
     * Makes sure the icons folder exists at process start.
     */
    public static void initialize(final Context context) {
        // mkdirs also creates any missing parents and returns false when the folder already
        // exists, so calling it on every start does no harm.
        new File(context.getFilesDir(), "icons").mkdirs();
    }
}
