/*
 * Passes PortScanner callbacks for a ScanningFragment onto the UI thread. Progress values become
 * PercentUpdater tasks, and a completed server list is logged and then handed to ScanResultTask
 * with argument 0. Both are dropped while the fragment has no activity.
 */
package app.ui;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.background.Logger;
import app.discovery.PortScanner;

public final class ScanResultListener implements PortScanner.ScanCallback {

	@NonNull
	public final ScanningFragment owner;

	public ScanResultListener(@NonNull final ScanningFragment scanningFragment) {
		this.owner = scanningFragment;
	}

	@Override
	public void onComplete(@Nullable final ArrayList<String> arrayList) {
		// A null list is ignored entirely, while an empty list still reaches ScanResultTask.
		if (arrayList != null) {
			// servers found
			for (String server : arrayList) {
				Logger.log("Scanning", "Scanning result found server: " + server);
			}

			ScanningFragment scanningFragment = this.owner;
			final Activity activity = scanningFragment.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new ScanResultTask(scanningFragment, arrayList, 0));
			}
		}
	}

	@Override
	public void onProgress(final double p) {
		final ScanningFragment scanningFragment = this.owner;
		final Activity activity = scanningFragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new PercentUpdater(p, scanningFragment));
		}
	}
}
