/*
 * Draws four L-shaped brackets at the corners of its bounds, all held in one Path and filled with
 * one Paint. draw rebuilds the path only when the bounds size changes. It picks square polylines
 * or rounded quadratic outlines by outerRadius, then replaces and starts an endless ValueAnimator
 * that feeds colours to a ColorAnimationListener. setVisible pauses that animator while the
 * drawable is hidden and resumes it when shown. thickness and cornerLength are percents of the
 * shorter side, while outerRadius is in pixels.
 */
package app.border;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import app.net.connection.ConnectionHelper;

/**
 * Four corner brackets drawn in one shared path. An animator cycles the paint colour.
 */
public final class CornerBracketsDrawable extends Drawable {
    /**
     * The bounds size the current path was built for, compared on every draw to decide whether to
     * rebuild.
     */
    public float width, height;
    /**
     * thickness and cornerLength are percents of the shorter side. outerRadius is in pixels, and 0
     * selects square corners.
     */
    public final int thickness, outerRadius, cornerLength;
    /**
     * Uses the default fill style, so each closed bracket outline is filled. Its colour is
     * whatever the animator's listener last set.
     */
    public final Paint paint;
    /**
     * Holds all four brackets as separate subpaths; it is reset and refilled on each rebuild.
     */
    public final Path path;
    /**
     * Null until the first rebuild, then replaced by every later rebuild.
     */
    public ValueAnimator animator;

    public CornerBracketsDrawable(int thickness, int outerRadius, int cornerLength) {
        this.thickness = thickness;
        this.outerRadius = outerRadius;
        this.cornerLength = cornerLength;

        paint = new Paint();
        paint.setColor(Color.BLUE);
        path = new Path();
        // Starting at 1x1 makes the first draw with other bounds build the path. With bounds of
        // exactly 1x1 the first draw matches and draws the still-empty path.
        this.width = 1f;
        this.height = 1f;
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt only when the bounds have changed
        if (Math.abs(getBounds().width() - width) < 1e-05f && Math.abs(getBounds().height() - height) < 1e-05f) {
            // Bounds are whole pixels, so the 1e-05 tolerance amounts to exact equality.
            canvas.drawPath(path, paint);
            return;
        }
        // Stored before building, so the next draw at the same size takes the early return above.
        this.width = getBounds().width();
        this.height = getBounds().height();
        // Without reset, the new brackets would be added on top of the old outlines.
        path.reset();
        float minSize = Math.min(width, height);
        // cornerLength and thickness are percentages of the shorter side. At 400x300 with
        // cornerLength 20 and thickness 5: offset 3, cornerLen 60, cornerOffset 15.
        float offset = minSize * (1f / 100f);
        float cornerLen = cornerLength * offset;
        float cornerOffset = thickness * offset;

        // Zero gives square corners built from polylines. Any other value rounds the corners by
        // outerRadius.
        if (outerRadius == 0) {
            // Top-left L: along the top, down the left edge, in by cornerOffset, then back up and
            // across. At 400x300 the points are (60,0), (0,0), (0,60), (15,60), (15,15) and
            // (60,15).
            ConnectionHelper.drawPolyline(path,
                    new PointF(cornerLen, 0),
                    new PointF(0, 0),
                    new PointF(0, cornerLen),
                    new PointF(cornerOffset, cornerLen),
                    new PointF(cornerOffset, cornerOffset),
                    new PointF(cornerLen, cornerOffset));

            // Top-right L mirrors the top-left in x: at width 400 its x values run 340, 400, 400,
            // 385, 385, 340.
            ConnectionHelper.drawPolyline(path,
                    new PointF(width - cornerLen, 0),
                    new PointF(width, 0),
                    new PointF(width, cornerLen),
                    new PointF(width - cornerOffset, cornerLen),
                    new PointF(width - cornerOffset, cornerOffset),
                    new PointF(width - cornerLen, cornerOffset));

            // Bottom-left L mirrors the top-left in y: at height 300 its y values run 240, 300,
            // 300, 285, 285, 240.
            ConnectionHelper.drawPolyline(path,
                    new PointF(0, height - cornerLen),
                    new PointF(0, height),
                    new PointF(cornerLen, height),
                    new PointF(cornerLen, height - cornerOffset),
                    new PointF(cornerOffset, height - cornerOffset),
                    new PointF(cornerOffset, height - cornerLen));

            // Bottom-right L mirrors both axes, with its outer corner at (width, height).
            ConnectionHelper.drawPolyline(path,
                    new PointF(width - cornerLen, height),
                    new PointF(width, height),
                    new PointF(width, height - cornerLen),
                    new PointF(width - cornerOffset, height - cornerLen),
                    new PointF(width - cornerOffset, height - cornerOffset),
                    new PointF(width - cornerLen, height - cornerOffset));
        } else {
            // ro is raw pixels and is not scaled by offset like the other lengths. Each arm runs
            // from cornerLen back to ro, so ro is expected below both cornerLen and cornerOffset.
            float ro = outerRadius;

            // Each bracket is one closed outline with a rounded outer corner and a rounded inner
            // cutout. With ro 10, cornerLen 60 and cornerOffset 15, the top-left runs from (60,0)
            // to (10,0), curves to (0,10), goes down to (0,60), in to (15,60), up to (15,10),
            // curves to (10,15) and back to (60,15).
            path.moveTo(cornerLen, 0f); // top left start, continue counter-clockwise about top left corner
            path.lineTo(ro, 0f); // top left horizontal to start corner
            path.quadTo(0f, 0f, 0f, ro); // top corner round
            path.lineTo(0f, cornerLen); // top left vertical to step-down
            path.lineTo(cornerOffset, cornerLen); // top left step down horizontal
            path.lineTo(cornerOffset, ro); // top left step down vertical
            path.quadTo(cornerOffset, cornerOffset, ro, cornerOffset); // top left corner cutout round
            path.lineTo(cornerLen, cornerOffset); // top left back below middle horizontal end
            path.close(); // closing on middle top left

            // Mirrors the top-left outline in x, so at width 400 it starts at (340,0).
            path.moveTo(width - cornerLen, 0f); // top right start, continue clockwise about top right corner
            path.lineTo(width - ro, 0f); // top right horizontal to start corner
            path.quadTo(width, 0f, width, ro); // top corner round
            path.lineTo(width, cornerLen); // top right vertical to step-down
            path.lineTo(width - cornerOffset, cornerLen); // top right step down horizontal
            path.lineTo(width - cornerOffset, ro); // top right step down vertical
            path.quadTo(width - cornerOffset, cornerOffset, width - ro, cornerOffset); // top right corner cutout round
            path.lineTo(width - cornerLen, cornerOffset); // top right back below middle horizontal end
            path.close(); // closing on middle top

            // Mirrors both axes, so at 400x300 it starts at (340,300).
            path.moveTo(width - cornerLen, height); // bottom right start, continue counter-clockwise about bottom right
            path.lineTo(width - ro, height); // bottom right horizontal to start
            path.quadTo(width, height, width, height - ro); // bottom right corner round
            path.lineTo(width, height - cornerLen); // bottom right vertical to step-up
            path.lineTo(width - cornerOffset, height - cornerLen); // bottom right step up horizontal
            path.lineTo(width - cornerOffset, height - ro); // bottom right step up vertical
            path.quadTo(width - cornerOffset, height - cornerOffset, width - ro, height - cornerOffset); // bottom right corner cutout round
            path.lineTo(width - cornerLen, height - cornerOffset); // bottom right back below middle horizontal end
            path.close(); // closing on middle bottom right

            // Mirrors the top-left in y, so at height 300 it starts at (60,300).
            path.moveTo(cornerLen, height); // bottom left start, continue clockwise about bottom left
            path.lineTo(ro, height); // bottom left horizontal to start
            path.quadTo(0f, height, 0f, height - ro); // bottom left corner round
            path.lineTo(0f, height - cornerLen); // bottom left vertical to step-up
            path.lineTo(cornerOffset, height - cornerLen); // bottom left step up horizontal
            path.lineTo(cornerOffset, height - ro); // bottom left step up vertical
            path.quadTo(cornerOffset, height - cornerOffset, ro, height - cornerOffset); // bottom left corner cutout round
            path.lineTo(cornerLen, height - cornerOffset); // bottom left back below middle horizontal end
            path.close(); // closing on middle bottom left
        }

        // Runs on every path rebuild, not on every draw, in place of the previous rebuild's
        // animator. Ending on RED, the same colour it starts with, makes each 4-second loop
        // seamless. The loop repeats while the drawable is shown.
        if (animator != null) animator.cancel();
        // The 4000 ms run spans six colour steps, about 667 ms from one colour to the next.
        animator = new ValueAnimator();
        animator.setIntValues(
                Color.RED,
                Color.YELLOW,
                Color.GREEN,
                Color.CYAN,
                Color.BLUE,
                Color.MAGENTA,
                Color.RED
        );
        // ArgbEvaluator blends the values per colour channel. Plain int interpolation would pass
        // through unrelated colours.
        animator.setEvaluator(new ArgbEvaluator());
        // The listener is handed this drawable so each frame's colour can be applied to it.
        animator.addUpdateListener(new ColorAnimationListener(this));
        animator.setDuration(4000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        // Until the listener updates the paint, this draws in the constructor's BLUE.
        canvas.drawPath(path, paint);
    }

    /**
     * Alpha requests are ignored, so the brackets keep the animated colour's own alpha.
     */
    @Override
    public void setAlpha(int opacity) {
    }

    /**
     * Colour filters are ignored as well; the paint never gets one.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the brackets is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The endless animator runs only while the drawable is shown.
        if (animator != null) {
            if (visible) animator.resume();
            else animator.pause();
        }
        // super records the new state and returns whether the visibility changed.
        return super.setVisible(visible, restart);
    }
}
