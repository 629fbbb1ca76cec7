package ui;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.media.MediaDescription;
import android.util.Property;

public final class AnimatorUtils {
    /**
     * With a null converter, the property must accept the PointF values taken from the path.
     */
    public static ObjectAnimator createPathAnimator(Object target, Property property, Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }

    public static void setDescription(MediaDescription.Builder builder, CharSequence charSequence) {
        builder.setDescription(charSequence);
    }
}
