/*
 * Shows a scan progress value on the ScanningFragment's text view, rounded half-up to two decimals
 * with a percent sign; for example, 7.5 is shown as "7.50%".
 */
package app.ui;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.ui.holders.TextViewHolder;

public final class PercentUpdater implements Runnable {

	public final double percent;
	@NonNull public final ScanningFragment owner;

	public PercentUpdater(final double percent, final ScanningFragment owner) {
		this.percent = percent;
		this.owner = owner;
	}

	@Override
	public void run() {
		final BigDecimal bd = new BigDecimal(this.percent).setScale(2, RoundingMode.HALF_UP);
		final TextViewHolder binding = this.owner.binding;
		// If the binding or its text view is already gone, the update is skipped.
		if (binding != null && binding.textView != null) {
			binding.textView.setText(bd.toPlainString()+"%");
		}
	}
}
