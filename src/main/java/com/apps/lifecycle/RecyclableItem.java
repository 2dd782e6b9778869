package com.apps.lifecycle;

/**
 * Cache item; ProducerTask recycles items whose getId() is below its timestamp.
 */
public interface RecyclableItem {
    long getId();
    void recycle();
    float getZIndex();
    boolean isExpired();
    void setId(long id);
}
