/*
 * Maps a server font family name to a normal-style Typeface through Typeface.create, after a check
 * for a missing name.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceHelper {
    private TypefaceHelper() {
    }

    /**
     * Typeface for a font family name as the server sends it ("Roboto", "serif", ...). An empty or
     * unknown name gives the default typeface.
     */
    public static Typeface load(Context context, String family) {
        // Null and empty both return the shared default without calling Typeface.create.
        if (family == null || family.isEmpty()) {
            return Typeface.DEFAULT;
        }
        // Only the family varies here; the style is always NORMAL, so bold or italic is never
        // produced.
        return Typeface.create(family, Typeface.NORMAL);
    }
}
