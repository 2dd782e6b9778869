/*
 * Turns CameraUpdater calls into AMap camera moves on the delegate's map. Each public method posts
 * a lambda to host.container, so the move runs later on that view's queue and is dropped when the
 * container is null. The private helpers read host.map when the lambda runs, return if it is null,
 * convert GeoPoints through CrsPoint.toLatLng with host.context, and call moveCamera, which jumps
 * without animation.
 */
package com.eldatec.aars.amap;

import android.graphics.Point;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.CameraUpdater;
import com.apps.lifecycle.GeoBounds;
import com.apps.lifecycle.GeoPoint;

public class CameraController implements CameraUpdater {
    /**
     * Its container, map and context fields are read on every call, never cached here.
     */
    public final AmapMapDelegate host;

    public CameraController(AmapMapDelegate delegate){
        this.host=delegate;
    }

    /**
     * Lets the posted lambda in moveToZoom reach the private centerAndZoom.
     */
    public static void runCenterAndZoom(CameraController controller, GeoPoint point, double zoom) {
        controller.centerAndZoom(point, zoom);
    }

    @Override
    public void setBearing(double bearing) {
        ViewGroup container=host.container;
        if(container!=null)container.post(() -> CameraController.this.rotateTo(bearing));
    }

    @Override
    public void moveTo(GeoPoint target) {
        ViewGroup container=host.container;
        if(container!=null)container.post(() -> centerOn(target));
    }

    /**
     * Used by AMapProvider.onResume to restore the saved camera; target and zoom are applied as
     * one update, so the map never shows the new center at the old zoom.
     */
    @Override
    public void moveToZoom(GeoPoint point, double zoom) {
        ViewGroup container=host.container;
        if(container!=null)container.post(() -> runCenterAndZoom(CameraController.this,point,zoom));
    }

    @Override
    public void setZoom(double zoom) {
        ViewGroup container=host.container;
        if(container!=null)container.post(() -> zoomTo(zoom));
    }

    @Override
    public void fitBounds(GeoBounds bounds, int padding) {
        ViewGroup container=host.container;
        // Padding is kept on every side of the bounds, in pixels.
        if(container!=null)container.post(() -> fitTo(bounds,padding));
    }

    private void rotateTo(double bearing){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.changeBearing((float)bearing));
    }

    private void zoomIn(){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.zoomIn());
    }

    private void zoomOut(){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.zoomOut());
    }

    private void zoomBy(double amount){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.zoomBy((float)amount));
    }

    /**
     * The focus is a screen point that stays fixed while zooming.
     */
    private void zoomBy(double amount, Point focus){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.zoomBy((float)amount,focus));
    }

    private void zoomTo(double level){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.zoomTo((float)level));
    }

    private void tiltTo(double degree){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.changeTilt((float)degree));
    }

    private void scrollBy(float x,float y){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.scrollBy(x,y));
    }

    private void centerOn(GeoPoint position){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.changeLatLng(CrsPoint.toLatLng(position,host.context)));
    }

    private void centerAndZoom(GeoPoint position,double zoom){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CrsPoint.toLatLng(position,host.context),(float)zoom));
    }

    private void fitTo(GeoBounds bounds,int padding){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(CrsLatLngBounds.toLatLngBounds(bounds,host.context), padding));
    }

    private void fitBoundsWithPadding(GeoBounds bounds, int left, int top, int padding){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(CrsLatLngBounds.toLatLngBounds(bounds,host.context), left, top, padding));
    }

    /**
     * A CameraState with an empty or null CRS is passed through as is; anything else is rebuilt
     * from its target, zoom, tilt and bearing.
     */
    private void setCameraPosition(CameraPosition2 p){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraState.toCameraPosition(p,host.context)));
    }

    /**
     * Moves only the center, like centerOn, keeping zoom, tilt and bearing.
     */
    private void setCenter(GeoPoint target){
        AMap map = host.map;
        if(map==null)return;
        map.moveCamera(CameraUpdateFactory.newLatLng(CrsPoint.toLatLng(target,host.context)));
    }
}
