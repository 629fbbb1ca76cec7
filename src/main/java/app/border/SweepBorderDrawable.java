package app.border;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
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

/**
 * Border ring with a rotating sweep. solidFill (start and end colors both 0) leaves the inside
 * unpainted; otherwise the inside gets the linear gradient.
 */
public final class SweepBorderDrawable extends Drawable {
    public final float cornerRadius, borderWidth;
    public final int inset, startColor, endColor, orientation;
    public final Paint sweepPaint, linearPaint;
    public final boolean solidFill;
    public final int[] colors;
    public final float[] positions;
    public final Matrix rotationMatrix;
    public final Path outerPath, innerPath;

    public boolean gradientReady;
    public ValueAnimator animator;

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Size is read from the bounds on every draw, but shaders and paths are rebuilt only while
        // gradientReady is false: on the first draw and after the bounds change.
        width = getBounds().width();
        height = getBounds().height();
        if (!gradientReady) {
            sweepPaint.setShader(new SweepGradient(width * 0.5f, height * 0.5f, colors, positions));
            // orientation 1 runs top to bottom (x end 0), 2 runs left to right (y end 0), any
            // other value runs diagonally to the bottom-right corner.
            linearPaint.setShader(new LinearGradient(0.0f, 0.0f, orientation != 1 ? width : 0,
                    orientation != 2 ? height : 0, startColor, endColor, Shader.TileMode.CLAMP));

            updatePaths();
            gradientReady = true;
        }

        // Radius 0.9 or less is treated as square corners and takes the clipRect branch, which
        // ignores inset. Clips and rotation are undone before the view draws on.
        int save = canvas.save();
        if (cornerRadius > 0.9f) {
            canvas.clipPath(outerPath);
            // Cuts out the interior so the sweep paints only the ring.
            if (solidFill) canvas.clipPath(innerPath, Region.Op.DIFFERENCE);

            canvas.concat(rotationMatrix);
            canvas.drawPaint(sweepPaint);

            if(!solidFill) {
                // The inside fill does not turn; innerPath lies within the outer clip that this
                // also undoes.
                canvas.restoreToCount(save);
                canvas.drawPath(innerPath, linearPaint);
            }
        } else {
            // The linear fill covers everything first; the frame clip then limits the sweep to a
            // borderWidth-wide edge.
            canvas.drawPaint(linearPaint);

            canvas.clipRect(new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth),
                    Region.Op.DIFFERENCE);
            canvas.concat(rotationMatrix);
            canvas.drawPaint(sweepPaint);
        }
        canvas.restoreToCount(save);
    }

    public int width, height;

    public void updatePaths() {
        outerPath.reset();
        RectF outerRect = new RectF(inset, inset, width - inset, height - inset);
        outerPath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
        outerPath.close();

        // Inner radius is cornerRadius minus borderWidth, or cornerRadius minus 1 when that is
        // negative: radius 8, border 3 gives 5; radius 2, border 3 gives 1.
        float radiusLeft = cornerRadius - borderWidth, adjRadiusLeft = radiusLeft < 0f ? cornerRadius - 1 : radiusLeft;
        innerPath.reset();
        RectF innerRect = new RectF(inset + borderWidth, inset + borderWidth, width - borderWidth - inset, height - borderWidth - inset);
        innerPath.addRoundRect(innerRect, adjRadiusLeft, adjRadiusLeft, Path.Direction.CW);
        innerPath.close();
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

    public SweepBorderDrawable(float borderWidth, float radius, int colorA, int colorB, int inset, int duration,
                               int startColor, int endColor, int orientation) {
        this.borderWidth = borderWidth;
        this.cornerRadius = radius;
        this.inset = inset;
        this.startColor = startColor;
        this.endColor = endColor;
        this.orientation = orientation;
        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linearPaint = new Paint();
        // width and height are still 0 here; draw replaces this shader on its first call.
        linearPaint.setShader(new LinearGradient(0.0f, 0.0f, orientation != 1 ? width : 0,
                orientation != 2 ? height : 0, startColor, endColor, Shader.TileMode.CLAMP));

        // Placeholder size so updatePaths has bounds before any canvas is seen.
        width = 100;
        height = 100;
        rotationMatrix = new Matrix();

        outerPath = new Path();
        innerPath = new Path();

        // colorA with a colorB band between 0.799 and 0.999; ending on colorA keeps the 0/1 seam
        // invisible.
        colors = new int[]{colorA, colorA, colorB, colorA};
        positions = new float[]{0.0f, 0.799f, 0.899f, 0.999f};

        solidFill = startColor == 0 && endColor == 0;

        // Emits 0 to 360 linearly every duration ms, restarting while shown; it starts here,
        // before the first draw.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(duration);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new SweepRotationListener(this));
        valueAnimator.start();
        animator = valueAnimator;

        updatePaths();
    }
}
