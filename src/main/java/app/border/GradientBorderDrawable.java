/*
 * Draws a rounded-rectangle border filled by a sweep gradient of a seven-colour palette,
 * optionally turned by an endless animator. The interior is either left transparent or filled by a
 * two-colour linear gradient. Shaders and the outer and inner paths are built lazily in draw, and
 * rebuilt after onBoundsChange clears gradientReady. When animated, draw applies rotationMatrix
 * before painting the sweep; the matrix is created here, and the animator's update listener is
 * handed this drawable. setVisible pauses and resumes that animator.
 */
package app.border;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class GradientBorderDrawable extends Drawable {
    public final float cornerRadius;
    public final float borderWidth;
    public final int duration;
    public final int startColor;
    public final int endColor;
    public final int orientation;
    public final int inset;
    public final Matrix rotationMatrix;
    public final Path outerPath;
    public final Path innerPath;
    public final Paint linearPaint;
    public final Paint sweepPaint;
    public final float[] positions;
    public int[] colors;
    /**
     * True when both startColor and endColor are 0. Draw then cuts the interior out of the clip
     * and never paints it, so only the ring shows.
     */
    public final boolean solidFill;
    public final boolean animated;

    public boolean gradientReady;
    public ValueAnimator animator;

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        width = getBounds().width();
        height = getBounds().height();
        // All setup, including starting the animator, runs on the first draw and again after the
        // bounds change, so rotation begins only once the drawable is drawn.
        if (!gradientReady) {
            sweepPaint.setShader(new SweepGradient(width * 0.5f, height * 0.5f, colors, positions));
            // orientation picks the gradient's end point: 1 gives (0, height), a vertical run; 2
            // gives (width, 0), a horizontal one; any other value gives (width, height), a
            // diagonal.
            linearPaint.setShader(new LinearGradient(0.0f, 0.0f,
                    orientation != 1 ? width : 0, orientation != 2 ? height : 0,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP));

            outerPath.reset();
            RectF outerRect = new RectF(0f, 0f, width, height);
            outerPath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
            outerPath.close();

            // The inner radius follows the ring. Radius 10 with border 4 gives 6. Radius 3 with
            // border 4 would go to -1, so it takes radius minus 1, which is 2. Radius 0.5 with
            // border 4 gives -0.5, clamped to 0.
            float adjRadiusLeft = Math.max(
                    cornerRadius - borderWidth < 0f ? cornerRadius - 1 : cornerRadius - borderWidth,
                    0f
            );
            innerPath.reset();
            // The inner rect is the bounds shrunk by borderWidth on each side. Inset is not
            // applied here, so the ring runs to the drawable's edges.
            RectF innerRect = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
            innerPath.addRoundRect(innerRect, adjRadiusLeft, adjRadiusLeft, Path.Direction.CW);
            innerPath.close();

            if (animated) {
                // Cancels the animator from an earlier setup, so a resize does not leave two
                // running at once.
                if (animator != null) animator.cancel();
                // Counts 0 to 360 linearly over duration ms and restarts forever.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360);
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                valueAnimator.setDuration(duration);
                valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ArcRotationListener(this));
                valueAnimator.start();
                animator = valueAnimator;
            }
            gradientReady = true;
        }

        // The outer clip must come before the difference clip, or the sweep would also paint
        // outside the rounded shape. Clips and rotation are undone before the view draws on.
        int save = canvas.save();
        canvas.clipPath(outerPath);
        if (solidFill) canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
        if (animated) canvas.concat(rotationMatrix);
        canvas.drawPaint(sweepPaint);
        if (!solidFill) {
            if (animated) {
                // The inside fill does not turn; innerPath lies within the outer clip that this
                // also undoes.
                canvas.restoreToCount(save);
            }
            canvas.drawPath(innerPath, linearPaint);
        }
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
        // A new size needs new shaders and paths, built on the next draw.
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

    public GradientBorderDrawable(float borderWidth, float cornerRadius, int duration,
                                  int startColor, int endColor, int inset, int orientation, String style, boolean animated) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.duration = duration;
        this.startColor = startColor;
        this.endColor = endColor;
        this.inset = inset;
        this.orientation = orientation;
        this.animated = animated;

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        width = 1;
        height = 1;
        outerPath = new Path();
        rotationMatrix = new Matrix();
        innerPath = new Path();
        linearPaint = new Paint();
        // Built against the placeholder 1 by 1 size; draw replaces it once the real bounds are
        // known.
        linearPaint.setShader(new LinearGradient(0.0f, 0.0f, orientation != 1 ? width : 0,
                orientation != 2 ? height : 0, startColor, endColor, Shader.TileMode.CLAMP));

        solidFill = startColor == 0 && endColor == 0;
        // The first and last colours match, so the sweep has no seam at the start angle. positions
        // spaces the seven stops about a sixth of the circle apart: 0.166 of 360 is about 60
        // degrees.
        colors = new int[]{Color.rgb(255, 0, 0), Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255), Color.rgb(0, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 0)};
        positions = new float[]{0.0f, 0.166f, 0.333f, 0.499f, 0.666f, 0.833f, 1.0f};

        // Any style other than Pastel or Golden, including null, keeps the default palette. equals
        // is called on the literal, so null does not throw.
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
