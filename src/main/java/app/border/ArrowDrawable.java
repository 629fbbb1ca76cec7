/*
 * Draws a solid tab shape with one rounded end, facing the side named by a direction string, in
 * one color. The Path is rebuilt from the current bounds on each draw, so the shape scales with
 * any size it is given. When filled is true, the body stops 20% short of the flat end and a
 * separate thin bar sits past a small gap. When false, the body runs all the way to the flat edge.
 */
package app.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * direction and filled are fixed at construction, and the shape is recomputed from them on every
 * draw.
 */
public final class ArrowDrawable extends Drawable {
    public final Paint paint;
    /**
     * Matched case-sensitively against Left, Right, Up and Down. Any other string draws nothing,
     * and null throws NullPointerException at the switch.
     */
    public final String direction;
    public final boolean filled;

    public ArrowDrawable(int color, String direction, boolean filled) {
        this.direction = direction;
        this.filled = filled;
        // A new Paint fills by default, so drawPath paints the closed subpaths solid; no
        // anti-alias flag is set.
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the size of the bounds is used, so the path is laid out from (0,0) and is not
        // shifted by the bounds' left and top.
        int width = getBounds().width();
        int height = getBounds().height();

        float actualWidth = width * 1f;
        float actualHeight = height * 1f;

        // The share of the long axis taken by the rounded end: both quadratic curves lie within
        // 40% of the rounded edge.
        float spaceValue = 0.4f;
        Path path = new Path();
        switch (direction) {
            case "Left":
                if (filled) {
                    // For 100 by 40 bounds, the top runs from x=80 to x=40, the curves meet at
                    // (0,20), and the bottom returns to (80,40), leaving the right 20% for the gap
                    // and bar.
                    path.moveTo(actualWidth - (actualWidth * 0.2f), 0); //top line
                    path.lineTo(actualWidth * spaceValue, 0);
                    // Each quadTo uses a corner as its control point, so the two curves join at
                    // the middle of the edge as a rounded nose rather than a point.
                    path.quadTo(0, 0, 0, actualHeight / 2); // connector
                    path.quadTo(0, actualHeight, actualWidth * spaceValue, actualHeight); // connector
                    path.lineTo(actualWidth - (actualWidth * 0.2f), actualHeight); //bottom line

                    // Closing here seals the body back to x=0.8w before moveTo opens a second
                    // subpath; the two do not overlap, so both are filled.
                    path.close();
                    // The bar spans x=0.88w to the right edge, leaving a gap of 0.08w (8 px at
                    // width 100) between body and bar.
                    path.moveTo(actualWidth - (actualWidth * 0.12f), 0); //top line
                    path.lineTo(actualWidth - (actualWidth * 0.12f), actualHeight); //middle right line
                    path.lineTo(actualWidth, actualHeight); //bottom right line
                    path.lineTo(actualWidth, 0); //top right line
                } else {
                    path.moveTo(actualWidth, 0); //top right line
                    path.lineTo(actualWidth * spaceValue, 0);
                    path.quadTo(0, 0, 0, actualHeight / 2); // connector
                    path.quadTo(0, actualHeight, actualWidth * spaceValue, actualHeight); // connector
                    path.lineTo(actualWidth, actualHeight); //bottom line
                }
                // In the filled branch this close seals the bar; in the other branch it seals the
                // body, whose flat end lies on the right edge.
                path.close();
                break;
            case "Right":
                if (filled) {
                    // Mirror of Left: the body starts 20% in from the left edge and the bar spans
                    // x=0 to 0.12w.
                    path.moveTo((actualWidth * 0.2f), 0); //top line
                    path.lineTo(actualWidth - (actualWidth * spaceValue), 0); // right corner top
                    path.quadTo(actualWidth, 0, actualWidth, actualHeight / 2); // connector
                    path.quadTo(actualWidth, actualHeight, actualWidth - (actualWidth * spaceValue), actualHeight); // connector
                    path.lineTo((actualWidth * 0.2f), actualHeight); //bottom line

                    path.close();
                    path.moveTo((actualWidth * 0.12f), 0); //top line
                    path.lineTo((actualWidth * 0.12f), actualHeight); //middle left line
                    path.lineTo(0, actualHeight); //bottom left line
                    path.lineTo(0, 0); //top left line
                } else {
                    path.moveTo(0, 0); //top line
                    path.lineTo(actualWidth - (actualWidth * spaceValue), 0); // right corner top
                    path.quadTo(actualWidth, 0, actualWidth, actualHeight / 2); // connector
                    path.quadTo(actualWidth, actualHeight, actualWidth - (actualWidth * spaceValue), actualHeight); // connector
                    path.lineTo(0, actualHeight); //bottom line
                }
                path.close();
                break;
            case "Up":
                if (filled) {
                    // Same fractions along the height: the rounded end is at the top, the body
                    // starts at y=0.8h and the bar spans y=0.88h to h.
                    path.moveTo(0, actualHeight - (actualHeight * 0.2f));
                    path.lineTo(0, actualHeight * spaceValue);
                    path.quadTo(0, 0, actualWidth / 2, 0); // connector
                    path.quadTo(actualWidth, 0, actualWidth, actualHeight * spaceValue); // connector
                    path.lineTo(actualWidth, actualHeight - (actualHeight * 0.2f));
                    path.close();

                    path.moveTo(0, actualHeight - (actualHeight * 0.12f));
                    path.lineTo(actualWidth, actualHeight - (actualHeight * 0.12f));
                    path.lineTo(actualWidth, actualHeight); //bottom right line
                    path.lineTo(0, actualHeight);
                } else {
                    path.moveTo(0, actualHeight);
                    path.lineTo(0, actualHeight * spaceValue);
                    path.quadTo(0, 0, actualWidth / 2, 0); // connector
                    path.quadTo(actualWidth, 0, actualWidth, actualHeight * spaceValue); // connector
                    path.lineTo(actualWidth, actualHeight); //bottom line
                }
                path.close();
                break;
            case "Down":
                if (filled) {
                    // The rounded end is at the bottom, the body starts at y=0.2h and the bar
                    // spans y=0 to 0.12h.
                    path.moveTo(0, (actualHeight * 0.2f));
                    path.lineTo(0, actualHeight - (actualHeight * spaceValue));
                    path.quadTo(0, actualHeight, actualWidth / 2, actualHeight); // connector
                    path.quadTo(actualWidth, actualHeight, actualWidth, actualHeight - (actualHeight * spaceValue)); // connector
                    path.lineTo(actualWidth, (actualHeight * 0.2f));

                    path.close();
                    path.moveTo(0, (actualHeight * 0.12f));
                    path.lineTo(actualWidth, (actualHeight * 0.12f));
                    path.lineTo(actualWidth, 0);
                    path.lineTo(0, 0);
                } else {
                    path.moveTo(0, 0); //top line
                    path.lineTo(0, actualHeight - (actualHeight * spaceValue));
                    path.quadTo(0, actualHeight, actualWidth / 2, actualHeight); // connector
                    path.quadTo(actualWidth, actualHeight, actualWidth, actualHeight - (actualHeight * spaceValue)); // connector
                    path.lineTo(actualWidth, 0);
                }
                path.close();
                break;
        }

        // When direction matches no case, the path is still empty and nothing is painted.
        canvas.drawPath(path, paint);
    }

    /**
     * Alpha and color filter requests are ignored; the paint keeps the color given to the
     * constructor.
     */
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
