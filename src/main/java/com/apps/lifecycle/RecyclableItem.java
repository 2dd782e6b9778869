package com.apps.lifecycle;

/**
 * Cache item; ProducerTask recycles items whose getId5() is below its timestamp.
 */
public interface RecyclableItem {
    long getId5();
    void recycle();
    float getZIndex();
    boolean isExpired();
    void setId(long id);
}
