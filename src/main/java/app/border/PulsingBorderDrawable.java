/*
 * Draws a rounded ring inset from the bounds, filled with a sweep gradient that holds colorA
 * except for a single colorB band. The interior is either left transparent or filled by a
 * two-colour linear gradient. The constructor starts an endless animator whose update listener
 * receives the evaluator and this drawable; draw reads colorsB and positions only when it rebuilds
 * the shaders. Shaders, rects and paths are built lazily, and again after onBoundsChange clears
 * gradientReady. setVisible pauses and resumes the animator.
 */
package app.border;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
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

public final class PulsingBorderDrawable extends Drawable {
    public final float cornerRadius, borderWidth;
    public final int colorA, colorB, inset, startColor, endColor, orientation;
    public final Paint sweepPaint, linearPaint;
    public int width, height;
    public RectF outerRect, innerRect;
    public final Path outerPath, innerPath;
    /**
     * Filled the same as colorsB at start, and never read by draw.
     */
    public final int[] colorsA;
    public int[] colorsB;
    public float[] positions;
    /**
     * Set once, from startColor and endColor both being 0. It decides in draw whether the interior
     * is cut away or painted with linearPaint.
     */
    public final boolean solidFill;

    public boolean gradientReady;
    public ValueAnimator animator;

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        width = getBounds().width();
        height = getBounds().height();
        if (!gradientReady) {
            // colorsB and positions are the listener's latest pair, always of one length.
            sweepPaint.setShader(new SweepGradient(width * 0.5f, height * 0.5f, colorsB, positions));
            linearPaint.setShader(new LinearGradient(0.0f, 0.0f, orientation != 1 ? width : 0,
                    orientation != 2 ? height : 0, startColor, endColor, Shader.TileMode.CLAMP));

            // Replaces the constructor's 100x100 placeholder rects.
            outerRect = new RectF(inset, inset, width - inset, height - inset);
            // The inner rect is the outer rect shrunk by borderWidth on each side. With bounds 100
            // wide, inset 5 and border 4, it spans 9 to 91.
            innerRect = new RectF(inset + borderWidth, inset + borderWidth, width - borderWidth - inset, height - borderWidth - inset);

            outerPath.reset();
            outerPath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
            outerPath.close();

            innerPath.reset();
            // Radius 10 with border 4 gives 6, and radius 3 with border 4 gives 2. A radius below
            // 1 with a thicker border clamps to 0.
            float adjRadiusLeft = Math.max(
                    cornerRadius - borderWidth < 0f ? cornerRadius - 1 : cornerRadius - borderWidth,
                    0f);
            innerPath.addRoundRect(innerRect, adjRadiusLeft, adjRadiusLeft, Path.Direction.CW);
            innerPath.close();
            gradientReady = true;
        }

        // solidFill removes the interior so only the ring shows the sweep; the clip is undone
        // before the view draws on.
        int save = canvas.save();
        if (solidFill) canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
        // The sweep is drawn as a round rect rather than through a clip. With solidFill off, its
        // interior is then painted over by linearPaint.
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, sweepPaint);
        if (!solidFill) canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, linearPaint);
        canvas.restoreToCount(save);
    }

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
        // A new size needs new shaders, rects and paths, built on the next draw.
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

    public PulsingBorderDrawable(float borderWidth, float radius, int colorA, int colorB, int inset, int duration,
                                 int startColor, int endColor, int orientation) {
        this.borderWidth = borderWidth;
        this.cornerRadius = radius;
        this.colorA = colorA;
        this.colorB = colorB;
        this.inset = inset;
        this.startColor = startColor;
        this.endColor = endColor;
        this.orientation = orientation;
        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linearPaint = new Paint();
        linearPaint.setShader(new LinearGradient(0.0f, 0.0f, orientation != 1 ? width : 0,
                orientation != 2 ? height : 0, startColor, endColor, Shader.TileMode.CLAMP));

        // Placeholder size. The LinearGradient above was built while width and height were still
        // 0; draw rebuilds both it and the rects from the real bounds.
        width = 100;
        height = 100;

        outerPath = new Path();
        innerPath = new Path();

        // Five stops: colorA from 0 to 0.001, rising to colorB at 0.099, back to colorA by 0.199,
        // then colorA to the end. So the colorB band peaks about 36 degrees from the start angle
        // and spans about 72 degrees.
        colorsA = new int[]{colorA, colorA, colorB, colorA, colorA};
        colorsB = new int[]{colorA, colorA, colorB, colorA, colorA};
        positions = new float[]{0.0f, 0.001f, 0.099f, 0.199f, 0.999f};

        solidFill = startColor == 0 && endColor == 0;

        outerRect = new RectF(0.0f, 0.0f, width, height);
        innerRect = new RectF(0.0f, 0.0f, width, height);

        // One evaluator is shared with the listener for the animator's whole life.
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // Emits 0 to 1000 linearly every duration ms, repeating from construction while shown.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(duration);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ColorEvaluatorListener(evaluator, this));
        valueAnimator.start();
        animator = valueAnimator;
    }

}
