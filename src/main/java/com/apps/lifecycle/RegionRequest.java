/*
 * Region job with bounds and a cache switch. Its observers receive start, progress, success,
 * failure, cancel and finish callbacks, carrying total and finished counts or the output.
 * setBounds takes minimum and maximum X and Y values.
 */
package com.apps.lifecycle;

public interface RegionRequest extends ObserverRegistry<RegionRequest.RegionCallback> {
    void setCacheEnabled(boolean cacheEnabled);
    void setBounds(double minX,double minY,double maxX,double maxY);
    interface RegionCallback{
        void onStart(long total, long finished, RegionRequest request);
        void onSuccess(Object output, RegionRequest request);
        void onFailure(Object output, Exception e, RegionRequest request);
        void onProgress(long total, long finished, RegionRequest request);
        void onCancel(long total, long finished, RegionRequest request);
        void onFinish(long total, long finished, RegionRequest request);
    }
}
