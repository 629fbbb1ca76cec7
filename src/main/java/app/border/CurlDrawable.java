/*
 * Draws a filled band shaped like a curled corner. An outer quadratic curve sweeps from the middle
 * of a horizontal edge to a far corner, and an inner curve, placed by two progress ratios, closes
 * the band. The two mirror flags reflect this shape, and the path is rebuilt from the bounds on
 * every draw.
 */
package app.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class CurlDrawable extends Drawable {
    /**
     * Each progress value becomes the fraction progress/max of the width or height. With a max of
     * zero, the float division gives Infinity or NaN coordinates rather than throwing.
     */
    public final int maxX, maxY;
    public final int progressX, progressY;
    /**
     * mirrorX alone flips the unmirrored shape top to bottom, mirrorY alone flips it left to
     * right, and both together do both.
     */
    public final boolean mirrorX, mirrorY;
    public final Paint paint;

    public CurlDrawable(int color, boolean mirrorX, boolean mirrorY, int maxX, int progressX, int maxY, int progressY) {
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
        this.maxX = maxX;
        this.progressX = progressX;
        this.maxY = maxY;
        this.progressY = progressY;
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();

        float actualWidth = width * 1f;
        float actualHeight = height * 1f;
        // With 100 by 100 bounds, progressX 30 of 100 and progressY 40 of 100, xPer is 30 and yPer
        // is 40. widthPer (70) and heightPer (60) are the same offsets measured from the right and
        // bottom, for the flipped branches.
        float xPer = (progressX * 1f) / maxX * actualWidth;
        float widthPer = actualWidth - xPer;

        float yPer = (progressY * 1f) / maxY * actualHeight;
        float heightPer = actualHeight - yPer;

        Path path = new Path();

        if (mirrorX && mirrorY) {
            path.moveTo(0, actualHeight); // bottom left
            path.lineTo(actualWidth * 0.5f, actualHeight); // middle bottom
            path.quadTo(actualWidth, actualHeight, actualWidth, 0); // connector
            path.lineTo(widthPer, 0); // middle top
            path.quadTo(widthPer, heightPer, 0, heightPer); // connector
            path.close();
        } else if (mirrorX) {
            path.moveTo(actualWidth, actualHeight); // bottom right
            path.lineTo(actualWidth * 0.5f, actualHeight); // middle bottom
            path.quadTo(0, actualHeight, 0, 0); // connector
            path.lineTo(xPer, 0); // middle top
            path.quadTo(xPer, heightPer, actualWidth, heightPer); // connector
            path.close();
        } else if (mirrorY) {
            path.moveTo(0, 0); // top left
            path.lineTo(actualWidth * 0.5f, 0); // middle top
            path.quadTo(actualWidth, 0, actualWidth, actualHeight); // connector
            path.lineTo(widthPer, actualHeight); // middle bottom
            path.quadTo(widthPer, yPer, 0, yPer); // connector
            path.close();
        } else {
            // The outer edge bends from the top middle through the top-left corner to the
            // bottom-left. The inner edge runs from xPer along the bottom, via (xPer, yPer), to
            // the right edge at height yPer.
            path.moveTo(actualWidth, 0); // top right
            path.lineTo(actualWidth * 0.5f, 0); // middle top
            path.quadTo(0, 0, 0, actualHeight); // connector
            path.lineTo(xPer, actualHeight); // middle bottom
            path.quadTo(xPer, yPer, actualWidth, yPer); // connector
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int opacity) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
