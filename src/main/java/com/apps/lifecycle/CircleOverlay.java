/*
 * Circle overlay holding a JTS polygon with a fixed style: a white fill at alpha 128 of 255 (about
 * half transparent), a magenta outline and stroke width 3. Replacing position does not call
 * markDirty.
 */
package com.apps.lifecycle;

import android.graphics.Color;
import org.locationtech.jts.geom.Polygon;

public abstract class CircleOverlay extends RecyclableOverlay implements CircleItem {
    public Polygon position;
    public CircleOverlay(Polygon position, Projection2 projection, long id) {
        super(projection, id);
        this.position = position;
    }

    @Override
    public int getFillColor() {
        return Color.argb(128, 255, 255, 255);
    }

    @Override
    public Polygon getPosition() {
        return position;
    }

    @Override
    public int getStrokeColor() {
        return Color.MAGENTA;
    }

    @Override
    public float getStrokeWidth() {
        return 3;
    }

}
