/*
 * Keeps a reference to a LinearLayout; the parent layout given to the constructor is not stored.
 */
package app.ui.holders;

import android.widget.LinearLayout;

public final class LayoutHolder {

    public final LinearLayout layout;

    public LayoutHolder(
            LinearLayout parentLayout,
            LinearLayout layout
    ) {
        this.layout = layout;
    }
}
