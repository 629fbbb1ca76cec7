/*
 * Mutable, cloneable holder for a progress value and start and end coordinates.
 */
package app.bottombar;

public final class FloatStateSnapshot extends q5.e_2 implements Cloneable {

    public float progress;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
}
