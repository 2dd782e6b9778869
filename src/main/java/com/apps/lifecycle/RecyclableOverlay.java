/*
 * Keeps an id, a z-index of 1 and a recycled flag for pooled map items. Once recycle is called,
 * isExpired reports true, and nothing in this class clears the flag.
 */
package com.apps.lifecycle;

public abstract class RecyclableOverlay implements RecyclableItem {
    public float zIndex = 1f;
    public long id;
    public boolean recycled = false;
    public RecyclableOverlay(Projection2 projection, long id) {
        this.id = id;
    }
    @Override
    public synchronized long getId() {
        return id;
    }

    @Override
    public synchronized void setId(long id) {
        this.id = id;
    }

    @Override
    public synchronized boolean isExpired() {
        return recycled;
    }

    public int flags = 0;

    public void markDirty() {
        // Sets bit 0x01, which the subclasses' setPosition methods use to flag a changed geometry.
        flags |= 0x01;
    }

    @Override
    public synchronized float getZIndex() {
        return zIndex;
    }
    @Override
    public synchronized void recycle() {
        recycled = true;
    }
}
