/*
 * Process-wide rating state held in atomic static fields. markRated saves "isRated" to the default
 * preferences and sets the in-memory flag, so both agree.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RatingState {
	public static final AtomicBoolean requestInFlight = new AtomicBoolean(false);
	public static final AtomicBoolean rated = new AtomicBoolean(false);
	public static final AtomicInteger usageCount = new AtomicInteger(0);

	public static void markRated(Context context) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean("isRated", true);
		// apply() persists in the background, while the atomic flag below gives the new value at
		// once within the process.
		edit.apply();
		rated.set(true);
	}
}
