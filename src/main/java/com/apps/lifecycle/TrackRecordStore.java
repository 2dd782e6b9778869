/*
 * Supplies track names and track overlays, and reads and writes an integer track label through
 * ApiImplContext.
 */
package com.apps.lifecycle;

import java.util.List;
import java.util.Vector;

public interface TrackRecordStore {
    Vector<String> getTrackNames();
    List<Overlay> getTracks(ApiImplContext context);
    int getTrackLabel(ApiImplContext context);
    void setTrackLabel(ApiImplContext context, int timeLabel);
}
