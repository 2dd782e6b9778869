/*
 * Holds one fence geometry and tests positions against it, while also keeping running distance and
 * duration totals that update feeds. The geometry sits in a Holder guarded by the Holder's own
 * monitor, so setGeometry, reset, getGeometry and withinRadius can be called from different
 * threads; the totals are plain fields. Listeners registered through the inherited Observable hear
 * of each new geometry and of every containment test result.
 */
package com.eldatec.aars.fence;

import android.database.Observable;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Sample;

import java.util.ArrayList;

@MenuButtonInfo(api=Sample.class)
public class GeofenceImpl extends Observable<Sample.SampleListener> implements Sample, ApiImplContextSetter {

  public ApiImplContext apiContext;
  /**
   * Each read and write of the stored geometry happens inside synchronized(geometryHolder); null
   * means no fence is set.
   */
  public final Holder<Geometry> geometryHolder;
  public float distance;
  public long duration;
  public boolean inside;

  public GeofenceImpl()
  {
    this.geometryHolder = new Holder<>();
    this.distance = 0;
    this.duration = 0;
    this.inside = false;
  }

  /**
   * Returns the running distance total from update, not a rate. It keeps growing, since reset
   * leaves it alone.
   */
  @Override
  public float getSpeed() {
    return this.distance;
  }

  @Override
  public Geometry getGeometry() {
    Geometry g;
    synchronized (this.geometryHolder)
    {
      g = geometryHolder.get();
    }
    return g;
  }

  @Override
  public long getDuration() {
    return this.duration;
  }

  /**
   * Clears only the geometry. Distance, duration and listeners stay as they are, and no listener
   * is told.
   */
  @Override
  public void reset() {
    synchronized (this.geometryHolder)
    {
      geometryHolder.set(null);
    }
  }

  @Override
  public void setApiImplContext(ApiImplContext api) {
    this.apiContext = api;
  }

  /**
   * Adds to the totals rather than replacing them: calling update(5, 1000) twice leaves 10 and
   * 2000.
   */
  @Override
  public void update(float distance, long duration) {
    this.distance += distance;
    this.duration += duration;
  }

  @Override
  public void setGeometry(Geometry geometry, double distance)
  {
    if (geometry == null) {
      return;
    }
    Geometry stored = geometry;
    // A positive distance stores a buffered area instead: a point with distance 10 becomes a
    // polygon of radius 10 in the geometry's own units. Zero or a negative distance keeps the
    // shape as given.
    if (distance > 0.0D)
    {
      stored = geometry.buffer(distance);
    }
    synchronized (this.geometryHolder)
    {
      geometryHolder.set(stored);
    }
    // listeners receive the geometry as passed in, not the buffered one
    notifyGeometryChanged(geometry);
  }

  /**
   * Copies the observer list under its lock, then calls the listeners outside it, so a listener
   * may register or unregister during its callback without disturbing the loop.
   */
  public void notifyGeometryChanged(Geometry geometry) {
    ArrayList<Sample.SampleListener> casted;
    synchronized (mObservers) {
      casted = new ArrayList<>(mObservers);
    }
    for (Sample.SampleListener item : casted) {
      item.onGeometry(geometry);
    }
  }

  /**
   * Uses the same snapshot pattern, passing on the result of a containment test.
   */
  public void notifyInsideChanged(boolean contained) {
    ArrayList<Sample.SampleListener> casted;
    synchronized (mObservers) {
      casted = new ArrayList<>(mObservers);
    }
    for (Sample.SampleListener item : casted) {
      item.onEnabledChanged(contained);
    }
  }

  @Override
  public boolean withinRadius(double latitude, double longitude, double altitude)  {
    Geometry geometry;
    synchronized (this.geometryHolder)
    {
      geometry = geometryHolder.get();
    }
    // With no fence set, the answer is false and no listener is notified.
    if (geometry == null)
    {
      return false;
    }
    GeometryFactory gf = geometry.getFactory();
    if (gf == null)
    {
      return false;
    }
    // Latitude goes into x and longitude into y, so the fence geometry must use the same axis
    // order for contains to give a meaningful answer.
    Geometry otherGeometry = gf.createPoint(new Coordinate(latitude, longitude, altitude));
    boolean wasInside = geometry.contains(otherGeometry);
    // Listeners hear the result on every call, whether or not it differs from the previous one.
    notifyInsideChanged(wasInside);
    return wasInside;
  }
  
}
