/*
 * Floating action button callback built from a bottom app bar and an int position: given a button,
 * it sets the button's X translation from the bar's w for that position, then passes the button a
 * further callback of the same base type along with true.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomAppBarFabPositionListener extends FloatingActionButton.a_2 {

    public final BottomAppBar bar;
    public final int position;

    public BottomAppBarFabPositionListener(BottomAppBar bar, int position) {
        this.bar = bar;
        this.position = position;
    }

    @Override
    public void a(FloatingActionButton fab) {
        // Translate FAB to the new horizontal position.
        fab.setTranslationX(bar.w(position));
        fab.n(new FloatingActionButton.a_2() {
            @Override
            public void b() {
                // Only dereferences the bar, so a null bar fails here with NullPointerException.
                bar.getClass();
            }
        }, true);
    }
}
