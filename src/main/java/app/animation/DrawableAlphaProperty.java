/*
 * An animatable integer alpha property for drawables. On API 19 and later, get reads the drawable
 * directly. Below that level, get uses the value that set remembered, or 255 if set was never
 * called.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

public final class DrawableAlphaProperty extends Property<Drawable, Integer> {
    public static final DrawableAlphaProperty INSTANCE = new DrawableAlphaProperty();
    /**
     * Weak keys let a drawable be garbage-collected even while it has an entry here.
     */
    public final WeakHashMap<Drawable, Integer> alphaMap = new WeakHashMap<>();

    public DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Override
    public Integer get(Drawable d) {
        int i;
        if (Build.VERSION.SDK_INT >= 19) {
            i = d.getAlpha();
        } else {
            // Drawable.getAlpha() is not available here, so use the value remembered in set()
            if (this.alphaMap.containsKey(d)) {
                return this.alphaMap.get(d);
            }
            i = 255;
        }
        return i;
    }

    @Override
    public void set(Drawable d, Integer n) {
        if (Build.VERSION.SDK_INT < 19) {
            // Recording happens only below API 19, the only case where get reads this map.
            this.alphaMap.put(d, n);
        }
        d.setAlpha(n);
    }
}
