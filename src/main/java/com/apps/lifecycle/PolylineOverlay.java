/*
 * Base polyline overlay holding a JTS LineString with a mutable color and width, drawn as a solid,
 * open, non-geodesic line with no bitmap. The defaults are blue and width 3.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.locationtech.jts.geom.LineString;

public abstract class PolylineOverlay extends RecyclableOverlay implements PolylineItem {
    public LineString position;
    public Integer color = Color.BLUE;
    public Float width = 3f;

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Marks the overlay dirty before swapping the line; setColor does not mark it.
     */
    public void setPosition(LineString position) {
        markDirty();
        this.position = position;
    }

    public PolylineOverlay(LineString position, Projection2 projection, long id) {
        super(projection, id);
        this.position = position;
    }

    public PolylineOverlay(Projection2 projection, long id) {
        super(projection, id);
    }

    @Override
    public boolean isDottedLine() {
        return false;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isGeodesic() {
        return false;
    }

    @Override
    public float getWidth() {
        // Unboxes the field, so a null width throws NullPointerException; getColor behaves the
        // same way for a null color.
        return width;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public LineString getPosition() {
        return position;
    }
}
