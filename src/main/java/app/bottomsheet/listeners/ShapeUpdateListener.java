/*
 * Copies each animation frame's float value from a ValueAnimator into the shape state of the
 * drawable held by a BottomSheetBehavior. It marks that drawable dirty and invalidates it only
 * when the value differs from the stored one.
 */
package app.bottomsheet.listeners;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import shape.AnimatedShapeDrawable;

public final class ShapeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior behavior;

    public ShapeUpdateListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    // Pushes the animated value into the sheet's background drawable and redraws it when it changes.
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {

        // The animator must yield Float values, or this cast throws.
        float cornerSize = (float) animation.getAnimatedValue();

        AnimatedShapeDrawable drawable = behavior.i;
        // Without a drawable the frame is ignored.
        if (drawable != null) {
            AnimatedShapeDrawable.State shapeAppearance = drawable.state;
            // Skipping unchanged values avoids a needless redraw on frames where the value holds
            // still.
            if (shapeAppearance.progress != cornerSize) {

                shapeAppearance.progress = cornerSize;
                drawable.dirty = true;
                drawable.invalidateSelf();
            }
        }
    }
}
