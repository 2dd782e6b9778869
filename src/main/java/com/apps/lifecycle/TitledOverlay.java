/*
 * Marker overlay at a JTS point, with a title that starts null and has no setter in this class.
 * setPosition flags the change through markDirty before replacing the point.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Point;

public abstract class TitledOverlay extends RecyclableOverlay implements MarkerItem {
    public Point position;
    public String title;
    public TitledOverlay(Point position, Projection2 projection, long id) {
        super(projection, id);
        this.position = position;
        this.title = null;
    }

    public void setPosition(Point position) {
        markDirty();
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Point getPosition() {
        return position;
    }
}
