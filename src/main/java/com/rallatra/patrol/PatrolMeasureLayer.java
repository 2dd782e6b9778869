/*
 * Collects map points, feeds each one to a Measurer, and saves the measured shape as a
 * PatrolMeasurement record with a sync task. The constructor picks a base URI from the AuthManager
 * or else the DatabaseResolver, opens the record store from it and prepares one record. saveRecord
 * fills and inserts that record, and both saveRecord and cancelCollect reset the measurer.
 */
package com.rallatra.patrol;

import android.app.Activity;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.Measurer;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.DrawLayer;
import com.apps.lifecycle.MapApi;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.HttpClient;
import com.dranotix.android.patrol.R;

import java.util.List;
import java.util.UUID;

public class PatrolMeasureLayer extends DrawLayer {

    public final PatrolMeasurement record;

    public Measurer measurer;
    /**
     * Generated once when the class loads, so every layer instance in the process returns the same
     * id from getId.
     */
    public final static String SESSION_ID=UUID.randomUUID().toString();

    /**
     * Stays null when no base URI is found; saveRecord needs it.
     */
    public EntityStore<PatrolMeasurement> recordDao;


    public PatrolMeasureLayer(ApiImplContext context, String iconName, String text, MapApi miniMap, String layerName, boolean flag) {
        super(context, miniMap, layerName, flag);
        measurer=context.getApi(LocationService.class).getMeasurer();
        AuthManager authManager=context.getApi(AuthManager.class);
        Uri baseUri=null;
        AuthRequestInfo authInfo=null;
        if(null!=authManager){
            baseUri=authManager.getRedirectUri();
            authInfo=authManager.getRequest();
            // a request without a user is not passed on
            if(null!=authInfo && null==authInfo.getUserId()){
                authInfo=null;
            }
        }
        if(null==baseUri){
            DatabaseResolver d=context.getApi(DatabaseResolver.class);
            if(null!=d){
                baseUri=d.getBaseUri();
            }
        }
        if(null!=baseUri){
            StoreProvider storeProvider=context.getApi(StoreProvider.class);
            recordDao=storeProvider.getStore(baseUri,PatrolMeasurement.class);
        }
        // One record per layer; every saveRecord call fills and inserts this same object.
        PatrolMeasurement record=new PatrolMeasurement();
        record.initRecord(context,authInfo);
        this.record=record;
        record.setRecordNo(iconName);
        record.remark=text;
    }

    public boolean saveRecord() {
        // With fewer than three points nothing is written and the measurer is not reset.
        if(points.size()<3)return false;
        // The table stores length, perimeter and area in the altitude, latitude and longitude fields.
        record.setAltitude(measurer.getLength());
        record.setLatitude(measurer.getPerimeter());
        record.setLongitude(measurer.getArea());
        // the walked border is the record's track (theGeom), which PatrolOverlayLayer draws
        record.geometry=spatialRef.createLineString(points.toArray(new Coordinate[0]));
        // The value insert returns becomes the record id, which the sync task below refers to, so
        // the insert must come first; afterwards only syncTaskId is written back.
        record.id=recordDao.insert(record);
        // queued for upload (POST patrolMeasurements) as the other patrol records are
        SyncRecordStore sync=getDataService(apiContext);
        if(null!=sync){
            record.syncTaskId=sync.insert(apiContext.getString(R.string.sync_tag_patrol_measurement),null,null,HttpClient.HttpMethod2.POST,"patrolMeasurements",record.id);
            recordDao.update(record,"syncTaskId");
        }
        // The reset runs only after the three measures have been copied into the record.
        measurer.reset();
        Uri newUri= Uri.withAppendedPath(recordDao.uriFor((String) null), StringUtils4.newBuilder("").append(record.id).toString());
        recordDao.setUri(newUri);
        return true;
    }

    @Override
    public boolean addPoint(Coordinate c) {
        super.addPoint(c);
        measurer.measure(c.x,c.y);
        return true;
    }

    @Override
    public boolean confirmCollect(Activity activity) {
        super.confirmCollect(activity);
        return true;
    }
    @Override
    public boolean showParams(Activity activity) {
        return false;
    }

    @Override
    public boolean cancelCollect(Activity activity) {
        super.cancelCollect(activity);
        measurer.reset();
        return true;
    }

    public Measurer getMeasurer(){
        return measurer;
    }
    /**
     * Returns the layer's own list, not a copy.
     */
    public List<Coordinate> getPoints(){
        return points;
    }

    @Override
    public String getId() {
        return SESSION_ID;
    }
}
