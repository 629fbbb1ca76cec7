/*
 * Builds file paths for images under the app's files directory and shows, at most once, the tip
 * about two-finger touch in full-screen mode. The shown-once rule is kept with a default
 * shared-preferences flag.
 */
package app.ui.button;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.File;

import rils.apps.touchportal.R;

/**
 * Where downloaded icons and backgrounds are kept (files/icons/NAME), and the tip that comes with
 * the full-screen mode.
 */
public final class ButtonImageStore {
    private ButtonImageStore() {
    }

    public static String resolve(Context context, String name) {
        // For example, name "a.png" resolves to the absolute path of files/icons/a.png. The file
        // itself is neither created nor checked.
        return new File(context.getFilesDir(), "icons/" + name).getAbsolutePath();
    }

    /** Full screen was switched on: tells once how to bring the bars back. */
    public static void enable(Activity activity) {
        // The tip is offered only while the flag is still false.
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notifiedNewTwoFingerTouch", false)) {
            showTwoFingerTip(activity);
        }
    }

    public static void showTwoFingerTip(Activity activity) {
        // The flag is written before the activity check. A finishing activity therefore gets no
        // dialog, and the tip is not offered again later either.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notifiedNewTwoFingerTouch", true).apply();
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.two_finger_tip_title)
                    .setMessage(R.string.two_finger_tip_body)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
