/*
 * Paints a rounded rectangle with a two-color linear gradient and lays waveCount faint white
 * shapes over it, each topped by a cubic Bezier curve. The first draw after creation or a size
 * change builds one BezierLineModel and one endlessly repeating ValueAnimator per wave, plus the
 * clip outline and the shader. Later draws only render the current wave models. Each animator
 * reports to a WaveAnimationListener holding that wave's model and this drawable, and setVisible
 * pauses and resumes those animators.
 */
package app.border;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;

public final class WaveDrawable extends Drawable {
    /**
     * gradientDirection values other than 1, 2 or 3 set no shader, so the first build leaves
     * fillPaint with a plain Paint's default black.
     */
    public final int waveCount, colorStart, colorEnd, gradientDirection;
    public final Paint wavePaint, fillPaint;
    public final ArrayList<BezierLineModel> waves;
    public final ArrayList<ValueAnimator> animators;
    public boolean started;
    /**
     * They start at 100 and are overwritten from the bounds at the start of every draw.
     */
    public int width, height;

    /**
     * Reused across frames and reset for each wave, so no Path is allocated per draw.
     */
    public final Path wavePath;
    public final Path clipPath;

    public WaveDrawable(int waveCount, int colorStart, int colorEnd, int gradientDirection) {
        this.waveCount = waveCount;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        this.gradientDirection = gradientDirection;
        this.wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.width = 100;
        this.height = 100;
        wavePath = new Path();
        clipPath = new Path();
        waves = new ArrayList<>();
        animators = new ArrayList<>();

        // Alpha 25 of 255 is about 10% white, so each wave lightens the gradient slightly and
        // overlapping waves add up.
        wavePaint.setColor(Color.argb(25, 255, 255, 255));
    }

    @Override
    public void draw(Canvas canvas) {
        width = getBounds().width();
        height = getBounds().height();
        // Runs on the first draw and again after the bounds change, so waves, clip and shader
        // follow the size; the old waves' animators stop.
        if (!started) {
            waves.clear();
            for (ValueAnimator animator : animators) animator.cancel();
            animators.clear();
            // With height 200, each curve starts at y=132 and ends at y=190, and pointDiff is 58,
            // stored in both toPoints entries.
            float minPoint = height * 0.66f;
            float minControlPoint1 = minPoint;
            float maxPoint = height * 0.95f;
            float maxControlPoint2 = maxPoint;

            float pointDiff = maxPoint - minPoint;

            // Every wave gets its own lists but the same starting geometry, and all animators
            // start together in this loop.
            for (int i = 0; i < waveCount; i++) {
                ArrayList<PointF> points = new ArrayList<>();
                ArrayList<PointF> controlPoints1 = new ArrayList<>();
                ArrayList<PointF> controlPoints2 = new ArrayList<>();
                ArrayList<PointF> toPoints = new ArrayList<>();
                ArrayList<Boolean> ableToMoveList = new ArrayList<>();

                points.add(new PointF(0, minPoint));
                points.add(new PointF(width, maxPoint)); //Last point should always be at the canvas width

                // Both control points sit at mid-width, the first at the start height and the
                // second at the end height, which gives an S-shaped slope from left to right.
                controlPoints1.add(new PointF(width * 0.5f, minControlPoint1));
                controlPoints2.add(new PointF(width * 0.5f, maxControlPoint2));

                toPoints.add(new PointF(0, pointDiff));
                toPoints.add(new PointF(0, pointDiff));
                ableToMoveList.add(true);
                ableToMoveList.add(true);

                BezierLineModel waveModel = new BezierLineModel(points, controlPoints1, controlPoints2, toPoints, ableToMoveList);

                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setIntValues(0, 100);
                valueAnimator.setEvaluator(new IntEvaluator());
                valueAnimator.addUpdateListener(new WaveAnimationListener(waveModel, this));
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.setDuration(3000L);
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                // With REVERSE each cycle goes 0 to 100 and back, 3 seconds each way, while shown.
                valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                valueAnimator.start();
                animators.add(valueAnimator);
                waves.add(waveModel);
            }

            // Reset before adding, so a rebuild after a size change replaces the old outline. The
            // corner radius is 10 dp by the system display density, truncated to int: density 2.75
            // gives 27 px.
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, width, height),
                    (int) (Resources.getSystem().getDisplayMetrics().density * 10f),
                    (int) (10f * Resources.getSystem().getDisplayMetrics().density), Path.Direction.CW);
            clipPath.close();


            switch (gradientDirection) {
                case 1: // top to bottom
                    fillPaint.setShader(new LinearGradient(0, 0, 0, height, colorStart, colorEnd, Shader.TileMode.CLAMP));
                    break;
                case 2: // left to right
                    fillPaint.setShader(new LinearGradient(0, 0, width, 0, colorStart, colorEnd, Shader.TileMode.CLAMP));
                    break;
                case 3: // diagonal
                    fillPaint.setShader(new LinearGradient(0, 0, width, height, colorStart, colorEnd, Shader.TileMode.CLAMP));
                    break;
            }

            started = true;
        }

        // Clipping first keeps both the gradient and the waves inside the rounded outline; the clip
        // is undone before the view draws on.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        // drawPaint covers the whole clipped area with the gradient shader.
        canvas.drawPaint(fillPaint);
        for (BezierLineModel wave : waves) {
            wavePath.reset();
            wavePath.moveTo(wave.points.get(0).x, wave.points.get(0).y);
            // Segment j joins points j-1 and j with control points at index j-1, so a model needs
            // one fewer control point of each kind than points. The initial model has two points
            // and one of each.
            for (int j = 1; j < wave.points.size(); j++) {
                wavePath.cubicTo(wave.controlPoints1.get(j - 1).x, wave.controlPoints1.get(j - 1).y,
                        wave.controlPoints2.get(j - 1).x, wave.controlPoints2.get(j - 1).y,
                        wave.points.get(j).x, wave.points.get(j).y);
            }

            wavePath.lineTo(width, height); //Point for bottom right of canvas
            wavePath.lineTo(0, height); //Point for bottom left of canvas
            wavePath.lineTo(wave.points.get(0).x, wave.points.get(0).y); //To join back to the first point of bezeir curve
            // All waves share the translucent paint, so each later wave is painted over the
            // earlier ones.
            canvas.drawPath(wavePath, wavePaint);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Alpha and color filter calls are ignored; the wave paint keeps its fixed alpha and the
     * gradient its colors.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // A new size needs new waves, clip and shader, built on the next draw.
        started = false;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The endless animators run only while the drawable is shown.
        for (ValueAnimator animator : animators) {
            // pause and resume keep each animator's position, so waves carry on from where they
            // stopped. Before the first draw the list is empty and nothing changes.
            if (visible) animator.resume();
            else animator.pause();
        }
        return super.setVisible(visible, restart);
    }
}
