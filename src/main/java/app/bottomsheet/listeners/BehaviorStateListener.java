/*
 * Holds a BottomSheetBehavior and an enabled flag in final fields, as a ViewHelper callback that
 * declares no methods of its own.
 */
package app.bottomsheet.listeners;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import widget.ViewHelper;

public final class BehaviorStateListener implements ViewHelper.Callback {

    public final BottomSheetBehavior behavior;
    public final boolean enabled;

    public BehaviorStateListener(BottomSheetBehavior behavior, boolean enabled) {
        this.behavior = behavior;
        this.enabled = enabled;
    }
}
