/*
 * Holds double-tap tracking state, the listener to notify, and the timeout used to decide whether
 * two taps count as one double tap.
 */
package app.ui;

import android.view.ViewConfiguration;

import rils.apps.touchportal.MainActivity;

public final class TapTracker {
    public long lastTapTime;
    public boolean pending;
    public byte tapCount;
    public final TapListener listener;
    public final int doubleTapTimeout;

    public TapTracker(MainActivity.DoubleTapHandler listener) {
        // This assignment only compiles if MainActivity.DoubleTapHandler implements TapListener.
        this.listener = listener;
        // A little more lenient than the system double-tap timeout
        this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout() + 100;
    }

    public interface TapListener {
        void onDoubleTap();
    }
}
