/*
 * Keeps the screen in full screen when an optional setting is on. When the system bars reappear,
 * it schedules DelayedUiRunnable type 0 to hide them again after four seconds.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.preference.PreferenceManager;
import app.billing.BillingManager;
import kotlin.jvm.internal.Intrinsics;
import rils.apps.touchportal.MainActivity;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	public final MainActivity mainActivity;
	public final View view;

	public SystemUiVisibilityListener(MainActivity mainActivity, View view) {
		this.mainActivity = mainActivity;
		this.view = view;
	}

	public final void onSystemUiVisibilityChange(int visibility) {
		Context context = this.mainActivity;
		Intrinsics.checkNotNullParameter(context, "this$0");
		View view = this.view;
		Intrinsics.checkNotNullParameter(view, "$view");
		// Requires API 19, the "Settings_beta_full_screen" preference and
		// BillingManager.fullVersionOwned. Without all three, bar changes are left alone.
		boolean fullVersionOwned = Build.VERSION.SDK_INT >= 19 && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Settings_beta_full_screen", false) && BillingManager.fullVersionOwned;
		// Flag 4 is View.SYSTEM_UI_FLAG_FULLSCREEN, so a clear bit means the status bar is visible
		// again.
		if (fullVersionOwned && (visibility & 4) == 0) {
			// new Handler() binds to the calling thread's looper, which is the UI thread for this
			// view callback.
			new Handler().postDelayed(new DelayedUiRunnable(view, 0), 4000L);
		}
	}
}
