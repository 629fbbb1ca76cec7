/*
 * Shares a pre-built TouchButton grid through static fields; ready is volatile so other threads
 * see it set.
 */
package app.touch;

/**
 * Buttons built ahead at start-up, indexed [y][x], that ButtonGrid reuses instead of creating new
 * ones. ready turns true only after buttons is set.
 */
public final class ButtonPool {
    public static TouchButton[][] buttons;
    public static volatile boolean ready;

    private ButtonPool() {
    }
}
