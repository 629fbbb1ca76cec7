/*
 * Click listener that accepts clicks and does nothing with them.
 */
package app.background;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {

    }
}
