/*
 * Resizes a bitmap to fit a square bound, using one uniform factor and filtered sampling.
 */
package imaging;

import android.graphics.Bitmap;

public final class BitmapScaler {
    private BitmapScaler() {
    }

    /** Scales bitmap so its longer side is size pixels, keeping the aspect ratio. */
    public static Bitmap scale(int size, Bitmap bitmap) {
        // Example: a 200 x 100 bitmap with size 50 gives a factor of 0.25, so the result is 50 x
        // 25.
        float factor = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The floor of 1 keeps very thin images valid: 1000 x 2 at size 50 gives a height of
        // round(0.1) = 0, which is raised to 1.
        int w = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
