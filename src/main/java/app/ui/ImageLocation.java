/*
 * Pairs a grid position with an image name; both fields are final, set once in the constructor and
 * marked non-null.
 */
package app.ui;

import android.graphics.Point;

import androidx.annotation.NonNull;

public final class ImageLocation {

	@NonNull
	public final Point gridLocation;
	@NonNull
	public final String imageName;

	public ImageLocation(@NonNull final Point gridLocation, @NonNull final String imageName) {
		this.gridLocation = gridLocation;
		this.imageName = imageName;
	}
}
