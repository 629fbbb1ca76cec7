/*
 * An animatable property that fades all direct children of a ViewGroup together and leaves the
 * group's own alpha unchanged. set stores the value in a view tag and then applies it to each
 * child, and get reads that tag back.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import rils.apps.touchportal.R;

public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final ChildrenAlphaProperty INSTANCE = new ChildrenAlphaProperty();

    public ChildrenAlphaProperty() {
        super(Float.class, "childrenAlpha");
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        // The last applied alpha is kept in a view tag; fully opaque if never set
        Object o = viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        if (o != null) {
            return (Float)o;
        } else {
            return 1.0f;
        }
    }

    @Override
    public void set(ViewGroup viewGroup, Float alpha) {
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(alpha.floatValue()));
        // Only the children present at call time are changed, so a view added later keeps its own
        // alpha until the next set.
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {
            viewGroup.getChildAt(i).setAlpha(alpha);
        }
    }
}
