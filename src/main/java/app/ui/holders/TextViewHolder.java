/*
 * Keeps a reference to a TextView; the LinearLayout given to the constructor is not stored.
 */
package app.ui.holders;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextViewHolder {

    public final TextView textView;

    public TextViewHolder(
            LinearLayout layout,
            TextView textView
    ) {

        this.textView = textView;
    }
}
