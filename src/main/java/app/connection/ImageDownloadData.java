/*
 * Bundles an integer type, a name and a Point location into one value compared field by field.
 */
package app.connection;

import android.graphics.Point;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type. equals and hashCode cover type, name and location together.
 */
public final class ImageDownloadData {
    public final int type;
    public final String name;
    public final Point location;

    public ImageDownloadData(int type, String name, Point location) {
        // The null check runs before any assignment, so a null name throws before the object
        // exists and hashCode can call name.hashCode() unguarded.
        Intrinsics.checkNotNullParameter(name, "name");
        this.type = type;
        this.name = name;
        this.location = location;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageDownloadData)) {
            return false;
        }
        ImageDownloadData imageDownloadData = (ImageDownloadData) obj;
        // Point compares by x and y, so two entries for the same grid cell, type and name are
        // equal even when their Points are distinct objects.
        return this.type == imageDownloadData.type && Objects.equals(this.name, imageDownloadData.name) && Objects.equals(this.location, imageDownloadData.location);
    }

    @Override
    public int hashCode() {
        // Unlike equals, this requires a non-null location, because location.hashCode() is called
        // directly.
        return (((this.type * 31) + this.name.hashCode()) * 31) + this.location.hashCode();
    }

    @Override
    public String toString() {
        return "ImageDownloadData(type=" + this.type + ", name=" + this.name + ", location=" + this.location + ')';
    }
}
