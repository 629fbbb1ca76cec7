/*
 * Holds the lists that describe a curve: points, two control-point lists, movements and swap
 * flags, all kept by reference as passed in. The constructor also takes a separate snapshot of
 * points into copiedPoints. Equality, hashing and text are built field by field from the five
 * lists only.
 */
package app.border;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Objects;

public final class BezierLineModel {
    /**
     * Each entry is a new PointF with the same x and y, so later changes to a PointF in points do
     * not reach this list. It takes no part in equals, hashCode or toString.
     */
    public final ArrayList<PointF> copiedPoints;

    public BezierLineModel(ArrayList<PointF> points, ArrayList<PointF> controlPoints1, ArrayList<PointF> controlPoints2, ArrayList<PointF> movements, ArrayList<Boolean> swaps) {
        this.points = points;
        this.controlPoints1 = controlPoints1;
        this.controlPoints2 = controlPoints2;
        this.movements = movements;
        this.swaps = swaps;
        copiedPoints = new ArrayList<>();
        for (PointF pt : points) copiedPoints.add(new PointF(pt.x, pt.y));
    }

    public final ArrayList<PointF> points, controlPoints1, controlPoints2, movements;
    public final ArrayList<Boolean> swaps;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BezierLineModel)) {
            return false;
        } else {
            BezierLineModel that = (BezierLineModel) other;
            if (!Objects.equals(this.points, that.points)) {
                return false;
            } else if (!Objects.equals(this.controlPoints1, that.controlPoints1)) {
                return false;
            } else if (!Objects.equals(this.controlPoints2, that.controlPoints2)) {
                return false;
            } else if (!Objects.equals(this.movements, that.movements)) {
                return false;
            } else {
                return Objects.equals(this.swaps, that.swaps);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Uses the same five lists in the same order as equals, so models that are equal there
        // hash alike.
        return (((this.points.hashCode() * 31 + this.controlPoints1.hashCode()) * 31 + this.controlPoints2.hashCode()) * 31 + this.movements.hashCode()) * 31 + this.swaps.hashCode();
    }

    @Override
    public final String toString() {
        return "BezierLineModel(points=" + this.points + ", controlPoints1=" + this.controlPoints1 + ", controlPoints2=" + this.controlPoints2 + ", movements=" + this.movements + ", swaps=" + this.swaps + ')';
    }
}
