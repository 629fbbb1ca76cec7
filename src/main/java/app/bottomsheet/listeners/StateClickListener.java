/*
 * Binds a BottomSheetBehavior and a fixed target state into a ViewCommand, so that performing it
 * on any view passes that state to the behavior.
 */
package app.bottomsheet.listeners;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import view.ViewCommand;

public final class StateClickListener implements ViewCommand {
    
    public final BottomSheetBehavior behavior;
    public final int state;

    public StateClickListener(
            BottomSheetBehavior behavior,
            int state
    ) {

        this.behavior = behavior;
        this.state = state;
    }

    // Moves the sheet to the target state.
    @Override
    public final boolean perform(View v) {
        behavior.B(state);
        // Reports the command as handled, whichever view was passed.
        return true;
    }
}
