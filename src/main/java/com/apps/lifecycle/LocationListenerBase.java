/*
 * Adapts LocationService callbacks into two hooks: onLocation, called for every fix, and
 * onTrackPoint, called once the reported accuracy has settled. The listener holder serves both as
 * the lock and as the sign that a registration is active. start fills a three-slot accuracy window
 * and stops itself after the first track point, while startWithInterval clears the window so fixes
 * only reach onLocation.
 */
package com.apps.lifecycle;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

public abstract class LocationListenerBase implements LocationService.LocationCallback {
    // 定位监视器
    public final Holder<LocationService> listener;

    // 最近定位精度记录
    public float[] accuracyHistory;

    public LocationListenerBase() {
        this.listener = new Holder<>();
        this.accuracyHistory = null;
    }

    /**
     * 监听位置改变事件, 当位置发生变化后调用, 本方法方便设备
     * 变位后统一处理地址变化情况
     * @param location 变化地址
     * @param isRealtime 是否实时变化
     */
    public void onLocation(Location location, boolean isRealtime) {
    }

    /**
     * 定位精度稳定后回调, 用于轨迹取点
     * @param location 变化地址
     * @param isRealtime 是否实时变化
     */
    public void onTrackPoint(Location location, boolean isRealtime) {
    }

    /**
     * 位置被改变后执行地址更新功能, 监听地址改变更新到过程中
     * @param location 更新后的地址
     * @param isFineMotion 是否相对其它地址更新准确
     * @param isFineStationary 当前地址是否最佳地址
     */
    @Override
    public void onLocation(Location location, boolean isFineMotion, boolean isFineStationary) {
        // The window shifts left and appends the new accuracy, and min and max are taken over the
        // resulting three values. Zero slots mean the window is not yet full, so nothing settles
        // before three fixes arrive. For example, accuracies of 5, 6 and 4.5 have a spread of 1.5,
        // which is under 2, so the fix is a track point when isFineMotion is true.
        synchronized(listener) {
            boolean improved = false;
            if(this.accuracyHistory != null) {
                // A fine-motion fix from a provider other than GPS skips the window and counts as
                // a track point immediately.
                if(!isFineMotion || LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                    int length = this.accuracyHistory.length;
                    float accuracy = location.getAccuracy();
                    float min = accuracy;
                    float max = accuracy;
                    float value;
                    for(int v = 1; v < length; ++v) {
                        value = this.accuracyHistory[v];
                        this.accuracyHistory[v - 1] = value;
                        min = Math.min(min, value);
                        max = Math.max(max, value);
                    }

                    this.accuracyHistory[length - 1] = accuracy;
                    improved = isFineMotion && max != 0.0F && min != 0.0F &&
                        !(Math.abs(max - min) >= 2.0F);
                } else {
                    improved = true;
                }
            }

            if(improved) {
                this.onTrackPoint(location, isFineMotion);
                // stop takes the same monitor reentrantly and nulls accuracyHistory, so later
                // fixes cannot produce a second track point.
                this.stop();
            }

        }
        // Called outside the lock for every fix, including the one that just triggered stop.
        this.onLocation(location, isFineMotion);
    }

    /**
     * 开启定位监听, 定位精度稳定后回调轨迹取点并停止监听
     * @param context 模块化引擎
     */
    @SuppressLint("MissingPermission")
    public void start(ApiImplContext context) {
        synchronized(listener) {
            // A second start without stop throws instead of registering this callback twice.
            if(listener.get() != null) {
                throw new IllegalStateException("Already listened!");
            } else {
                LocationService locator = context.getApi(LocationService.class);
                listener.set(locator);
                accuracyHistory = new float[3];

                // Zeros mark empty slots; the zero check above depends on them.
                for(int index = 0; index < accuracyHistory.length; ++index) {
                    this.accuracyHistory[index] = 0.0F;
                }

                // Zero time and distance request every available fix.
                locator.addListener(0L, 0.0F, this);
            }
        }
    }

    /**
     * 启动定位, 按trackMinTime/trackMinDistance获取位置变化
     * @param context 当前程序上下文Context
     * @param trackMinTime 定位位置更新最小时间间隔
     * @param trackMinDistance 定位位置更新位移阈值
     */
    public void startWithInterval(ApiImplContext context, long trackMinTime, float trackMinDistance) {
        synchronized(listener) {
            if(listener.get() != null) {
                throw new IllegalStateException("Already listened!");
            } else {
                LocationService locator = context.getApi(LocationService.class);
                listener.set(locator);
                // Clearing the window makes the callback skip accuracy tracking, so onTrackPoint
                // is never called in this mode.
                accuracyHistory = null;
                locator.addListener(trackMinTime, trackMinDistance, this);
            }
        }
    }

    /**
     * 判断位置是否在被监听状态
     * @return 是否监听状态
     */
    public boolean isListening() {
        synchronized(listener) {
            return listener.get() != null;
        }
    }


    /**
     * 停止当前定位服务监听
     */
    public void stop() {
        // Does nothing when not listening. Removal failures are swallowed so the state is still
        // cleared and a new start is allowed.
        synchronized(listener) {
            LocationService locator = listener.get();
            if(locator != null) {
                try {
                    locator.removeListener(this);
                } catch (Throwable e) {
                }

                listener.set(null);
                accuracyHistory = null;
            }
        }
    }
}
