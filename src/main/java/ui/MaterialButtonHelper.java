package ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;

import app.ui.button.ButtonDrawables;

import tint.DrawableTinting;

import padding.ViewPadding;

import ripple.CompatRippleDrawable;
import ripple.RippleColors;

import shape.ShapeAppearanceTarget;
import shape.ShapeModel;
import shape.ShapedDrawable;

import rils.apps.touchportal.R;

/**
 * Builds and updates a MaterialButton's layered background: a surface layer, a tinted stroked
 * background layer and a ripple. getShapeLayer relies on the layer layout built here.
 */
public final class MaterialButtonHelper {
    public int cornerRadius;
    public int elevation;
    public boolean pendingUpdate;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public ShapeModel shapeAppearance;
    public Drawable rippleMask;
    public boolean colorSurfaceEnabled;
    public final MaterialButton button;
    public boolean needsBackgroundUpdate;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode strokeTintMode;
    public ColorStateList rippleColor;
    public LayerDrawable layerDrawable;
    public int insetBottom;
    public int insetTop;
    public int insetRight;
    public int insetLeft;
    public boolean toggleable;
    /**
     * RippleDrawable needs API 21. Older devices get a CompatRippleDrawable as an extra layer
     * instead.
     */
    public static final boolean SUPPORTS_RIPPLE = Build.VERSION.SDK_INT >= 21;
    
    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.colorSurfaceEnabled = false;
        this.needsBackgroundUpdate = false;
        this.pendingUpdate = false;
        this.button = materialButton;
        this.shapeAppearance = shapeModel;
    }

    public final ShapeAppearanceTarget getForegroundShape() {
        // With three layers (the pre-21 layout) the foreground is layer 2, otherwise layer 1.
        // Returns null before the background has been built.
        return this.layerDrawable != null && this.layerDrawable.getNumberOfLayers() > 1 ? (ShapeAppearanceTarget) (this.layerDrawable.getNumberOfLayers() > 2 ? this.layerDrawable.getDrawable(2) : this.layerDrawable.getDrawable(1)) : null;
    }

    public final void setShapeAppearance(ShapeModel shapeModel) {
        this.shapeAppearance = shapeModel;
        // Each layer is checked because none exist until updateInternalBackground has run.
        if (this.getShapeLayer(false) != null) {
            this.getShapeLayer(false).setShapeAppearanceModel(shapeModel);
        }
        if (this.getShapeLayer(true) != null) {
            this.getShapeLayer(true).setShapeAppearanceModel(shapeModel);
        }
        if (this.getForegroundShape() != null) {
            this.getForegroundShape().setShapeAppearanceModel(shapeModel);
        }
    }


    public final void updateInternalBackground() {
        // Background goes at index 1 and surface at index 0 of the inner LayerDrawable.
        // getShapeLayer(false) and getShapeLayer(true) depend on that order.
        ShapedDrawable backgroundDrawable = new ShapedDrawable(this.shapeAppearance);
        backgroundDrawable.initElevationOverlay(this.button.getContext());
        DrawableTinting.setTintList(backgroundDrawable, this.backgroundTint);
        if (this.strokeTintMode != null) {
            DrawableTinting.setTintMode(backgroundDrawable, this.strokeTintMode);
        }
        float backgroundStrokeWidth = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        backgroundDrawable.state.strokeWidth = backgroundStrokeWidth;
        backgroundDrawable.invalidateSelf();
        ShapedDrawable.DrawableState backgroundState = backgroundDrawable.state;
        // The comparison is by reference, so a state refresh fires only when a different
        // ColorStateList object is set.
        if (backgroundState.strokeColor != colorStateList) {
            backgroundState.strokeColor = colorStateList;
            backgroundDrawable.onStateChange(backgroundDrawable.getState());
        }
        ShapedDrawable surfaceDrawable = new ShapedDrawable(this.shapeAppearance);
        // A tint of 0 makes the surface fill fully transparent, so this layer shows only its
        // stroke.
        surfaceDrawable.setTint(0);
        float surfaceStrokeWidth = this.strokeWidth;
        // With colorSurfaceEnabled false the surface stroke colour is 0, which is also
        // transparent.
        int surfaceColor = this.colorSurfaceEnabled ? ButtonDrawables.getViewStyle(this.button, R.attr.colorSurface) : 0;
        surfaceDrawable.state.strokeWidth = surfaceStrokeWidth;
        surfaceDrawable.invalidateSelf();
        ColorStateList colorStateList2 = ColorStateList.valueOf(surfaceColor);
        ShapedDrawable.DrawableState surfaceState = surfaceDrawable.state;
        if (surfaceState.strokeColor != colorStateList2) {
            surfaceState.strokeColor = colorStateList2;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }
        Drawable background;
        if (SUPPORTS_RIPPLE) {
            this.rippleMask = new ShapedDrawable(this.shapeAppearance);
            // -1 is opaque white. The mask only needs an opaque area in the button's shape.
            DrawableTinting.setTint(-1, this.rippleMask);
            ColorStateList rippleColors = RippleColors.sanitize(this.rippleColor);
            InsetDrawable insetDrawable = new InsetDrawable(new LayerDrawable(new Drawable[]{surfaceDrawable, backgroundDrawable}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColors, insetDrawable, this.rippleMask);
            background = rippleDrawable;
            // On API 21+ layerDrawable is the RippleDrawable itself. Its layer 0 is the
            // InsetDrawable that getShapeLayer unwraps.
            this.layerDrawable = rippleDrawable;
        } else {
            this.rippleMask = new CompatRippleDrawable(this.shapeAppearance);
            DrawableTinting.setTintList(this.rippleMask, RippleColors.sanitize(this.rippleColor));
            // Before API 21 the ripple is the third layer, and the inset wraps all three layers.
            this.layerDrawable = new LayerDrawable(new Drawable[]{surfaceDrawable, backgroundDrawable, this.rippleMask});
            background = new InsetDrawable(this.layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        }
        this.button.setInternalBackground(background);
        // Elevation is applied to the background layer, never to the surface layer.
        ShapedDrawable shapeLayer = this.getShapeLayer(false);
        if (shapeLayer != null) {
            shapeLayer.setElevation(this.elevation);
        }
    }

    /**
     * Reapplies stroke width and colours to the existing layers without rebuilding them. Does
     * nothing until a background exists.
     */
    public final void updateTintColors() {
        int defaultColor = 0;
        ShapedDrawable backgroundDrawable = this.getShapeLayer(false);
        ShapedDrawable surfaceDrawable = this.getShapeLayer(true);
        if (backgroundDrawable != null) {
            float backgroundStrokeWidth = this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            backgroundDrawable.state.strokeWidth = backgroundStrokeWidth;
            backgroundDrawable.invalidateSelf();
            ShapedDrawable.DrawableState backgroundState = backgroundDrawable.state;
            if (backgroundState.strokeColor != colorStateList) {
                backgroundState.strokeColor = colorStateList;
                backgroundDrawable.onStateChange(backgroundDrawable.getState());
            }
            if (surfaceDrawable != null) {
                float surfaceStrokeWidth = this.strokeWidth;
                int surfaceColor = this.colorSurfaceEnabled ? ButtonDrawables.getViewStyle(this.button, R.attr.colorSurface) : defaultColor;
                surfaceDrawable.state.strokeWidth = surfaceStrokeWidth;
                surfaceDrawable.invalidateSelf();
                ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
                ShapedDrawable.DrawableState surfaceState = surfaceDrawable.state;
                if (surfaceState.strokeColor != surfaceColors) {
                    surfaceState.strokeColor = surfaceColors;
                    surfaceDrawable.onStateChange(surfaceDrawable.getState());
                }
            }
        }
    }

    /**
     * Changes the top and bottom insets and shifts padding by the difference. For example,
     * insetTop 6 → 10 with paddingTop 14 gives paddingTop 18.
     */
    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        int paddingStart = ViewPadding.getPaddingStart(this.button);
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = ViewPadding.getPaddingEnd(this.button);
        int paddingBottom = this.button.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // The background is rebuilt here only while needsBackgroundUpdate is false.
        if (!this.needsBackgroundUpdate) {
            this.updateInternalBackground();
        }
        ViewPadding.setPaddingRelative(this.button, paddingStart, paddingTop + newInsetTop - oldInsetTop, paddingEnd, paddingBottom + newInsetBottom - oldInsetBottom);
    }

    /**
     * surfaceLayer true selects index 0 and false selects index 1. On API 21+ the ripple's layer 0
     * InsetDrawable is unwrapped first. Returns null before any background is built.
     */
    public final ShapedDrawable getShapeLayer(boolean surfaceLayer) {
        int index;
        LayerDrawable layers = this.layerDrawable;
        if (layers != null && layers.getNumberOfLayers() > 0) {
            if (SUPPORTS_RIPPLE) {
                layers = (LayerDrawable)((InsetDrawable)this.layerDrawable.getDrawable(0)).getDrawable();
                index = surfaceLayer ? 0 : 1;
            } else {
                layers = this.layerDrawable;
                index = surfaceLayer ? 0 : 1;
            }
            return (ShapedDrawable) layers.getDrawable(index);
        }
        return null;
    }

}
