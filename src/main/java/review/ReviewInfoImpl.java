/*
 * Immutable value type pairing the pending intent that launches the review flow with a no-op flag.
 * Equality and hashing cover both fields, so an instance matches any ReviewInfo exposing the same
 * intent and flag.
 */
package review;

import android.app.PendingIntent;

public final class ReviewInfoImpl extends ReviewInfo {

	public final PendingIntent pendingIntent;

	public final boolean isNoOp;

	public ReviewInfoImpl(PendingIntent pendingIntent, boolean isNoOp) {
		// A null intent is rejected here, which lets equals, hashCode and toString dereference it
		// without checks.
		if (pendingIntent == null) {
			throw new NullPointerException("Null pendingIntent");
		} else {
			this.pendingIntent = pendingIntent;
			this.isNoOp = isNoOp;
		}
	}

	@Override
	public final PendingIntent getPendingIntent() {
		return this.pendingIntent;
	}

	@Override
	public final boolean isNoOp() {
		return this.isNoOp;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else {
			// The other object is read through its getters, so it may be any ReviewInfo subclass,
			// not just this one.
			if (obj instanceof ReviewInfo) {
				ReviewInfo that = (ReviewInfo) obj;
				PendingIntent pi = that.getPendingIntent();
				if (this.pendingIntent.equals(pi) && this.isNoOp == that.isNoOp()) {
					return true;
				}
			}

			return false;
		}
	}

	@Override
	public final int hashCode() {
		int i = this.pendingIntent.hashCode();
		// These are the values Boolean.hashCode gives for true and false.
		int j = this.isNoOp ? 1231 : 1237;
		// Mixes the intent hash with the constant multiplier, then XORs in the flag, so two infos
		// that differ only in isNoOp hash differently.
		return (i ^ 1000003) * 1000003 ^ j;
	}

	@Override
	public final String toString() {
		String pendingIntent = this.pendingIntent.toString();
		boolean isNoOp = this.isNoOp;
		return (new StringBuilder(37 + pendingIntent.length())).append("ReviewInfo{pendingIntent=").append(pendingIntent)
				.append(", isNoOp=").append(isNoOp).append("}").toString();
	}
}
