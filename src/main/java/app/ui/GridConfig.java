/*
 * A mutable holder for grid measurements shared by the layout code. All fields are public and stay
 * zero, false or empty strings until they are set.
 */
package app.ui;

/**
 * Pixel geometry of the page grid, filled by PageUpdater.computeLayout from the page message and
 * the size of the button container, and read when controls and backgrounds are placed.
 */
public final class GridConfig {
    public String title = "";
    public String pageData = "";
    public int width;
    public int height;
    public int rows;
    public int cols;
    /** Outer page margin on every side. */
    public int padding;
    public int buttonWidth;
    public int buttonHeight;
    /**
     * Space between neighbouring cells. TouchButton steps one cell as buttonWidth plus gapX, and
     * likewise for height.
     */
    public int gapX;
    public int gapY;
    public int offsetX;
    public int offsetY;
    public int stackW;
    public int stackH;
    public boolean maxMode;
    public boolean stretch;
}
