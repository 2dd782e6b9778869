package com.apps.lifecycle;

public abstract class TitledOverlay extends RecyclableOverlay implements MarkerItem {
    public PointGeometry position;
    public String title;
    public TitledOverlay(PointGeometry position, Projection2 projection, long id) {
        super(projection, id);
        this.position = position;
        this.title = null;
    }

    /**
     * Sets dirty bit 0x01 together with the new position. The title starts null and has no setter
     * here.
     */
    public void setPosition(PointGeometry position) {
        markDirty();
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public PointGeometry getPosition() {
        return position;
    }
}
