/*
 * Fills its bounds with a sweep gradient of a seven-colour palette. The fill is clipped to a
 * rounded rectangle when the corner radius exceeds 0.9, and turned through rotationMatrix when
 * animated. The shader and clip path are built lazily in draw, and again after onBoundsChange
 * clears gradientReady. Only an animated instance creates the endless animator, whose update
 * listener receives this drawable. setVisible pauses and resumes that animator, and does nothing
 * to it otherwise.
 */
package app.border;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class RainbowDrawable extends Drawable {
    public final float cornerRadius;
    public final boolean animated;
    public final Paint sweepPaint;
    public final float[] positions;
    public final Matrix rotationMatrix;
    public final Path path;
    /**
     * Replaced by the style palette at the end of the constructor, before any draw can read it.
     */
    public int[] colors;

    public boolean gradientReady;
    public ValueAnimator animator;

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        width = getBounds().width();
        height = getBounds().height();
        if (!gradientReady) {
            // colors is read only here, on the first draw and after the bounds change, so a palette
            // change must happen before then to take effect.
            sweepPaint.setShader(new SweepGradient(width * 0.5f, height * 0.5f, colors, positions));
            path.reset();
            RectF outerRect = new RectF(0f, 0f, width, height);
            path.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
            path.close();
            gradientReady = true;
        }

        // Clip and rotation are undone before the view draws on.
        int save = canvas.save();
        // At radius 0.9 or less no clip is set, and the sweep covers the whole bounds. drawPaint
        // fills the full clip, so the rotated sweep leaves no uncovered corners.
        if (cornerRadius > 0.9f) canvas.clipPath(path);
        // With animated false the matrix is never applied, so the sweep stays fixed.
        if (animated) canvas.concat(rotationMatrix);
        canvas.drawPaint(sweepPaint);
        canvas.restoreToCount(save);
    }

    public int width, height;

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // A new size needs a new gradient centre and clip path, built on the next draw.
        gradientReady = false;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The endless animator runs only while the drawable is shown.
        if (animator != null) {
            if (visible) animator.resume();
            else animator.pause();
        }
        return super.setVisible(visible, restart);
    }

    public RainbowDrawable(float radius, int duration, String style, boolean animated) {
        this.cornerRadius = radius;
        this.animated = animated;
        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Placeholder size. The path built below from it is replaced on the first draw, since
        // gradientReady starts false.
        width = 100;
        height = 100;
        rotationMatrix = new Matrix();
        path = new Path();
        colors = new int[]{Color.rgb(255, 0, 0),
                Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255),
                Color.rgb(0, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 0)};
        // Seven stops about a sixth of the circle apart. The first and last colours match, so
        // there is no seam at the start angle.
        positions = new float[]{0.0f, 0.166f, 0.333f, 0.499f, 0.666f, 0.833f, 1.0f};

        if (animated) {
            // Counts 0 to 360 linearly over duration ms, restarting forever; it starts here,
            // before the first draw.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setDuration(duration);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new GradientRotationListener(this));
            valueAnimator.start();
            animator = valueAnimator;
        }
        path.reset();
        RectF outerRect = new RectF(0f, 0f, width, height);
        path.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
        // Any other style, including null, keeps the default palette. Calling equals on the
        // literal keeps null from throwing.
        if ("Pastel".equals(style)) {
            colors = new int[]{Color.rgb(130, 255, 130),
                    Color.rgb(130, 255, 255), Color.rgb(130, 130, 255), Color.rgb(255, 130, 255),
                    Color.rgb(255, 130, 130), Color.rgb(255, 255, 130), Color.rgb(130, 255, 130)};
        } else if("Golden".equals(style)) {
            colors = new int[]{Color.rgb(230, 230, 26),
                    Color.rgb(127, 127, 26), Color.rgb(26, 26, 26), Color.rgb(127, 76, 192),
                    Color.rgb(230, 26, 127), Color.rgb(230, 127, 76), Color.rgb(230, 230, 26)};
        }
    }

}
