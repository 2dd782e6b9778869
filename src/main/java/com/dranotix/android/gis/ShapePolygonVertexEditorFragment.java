/*
 * Adds a GPS position as a new vertex to a stored polygon's ring. One factory targets a stored
 * polygon by id, which onCreate reads back into mShapeId; the other passes only an auxiliary
 * geometry, leaving mShapeId at 0. Both set EPSG:4326. When checkValidAndSave passes its checks
 * and mFeatureCollector is null, it reads the polygon, builds the new coordinate array, writes the
 * geometry column and points the store's URI at the saved id. When mFeatureCollector is set, it
 * returns true without touching the store.
 */
package com.dranotix.android.gis;

import android.net.Uri;
import android.os.Bundle;

import com.eldatec.aars.gis.ShapePolygon;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.StringUtils4;

import org.sqlite.database.SQLException;

public class ShapePolygonVertexEditorFragment extends AbstractAddVertexFragment {

    public EntityStore<ShapePolygon> repository;
    /**
     * Id of the polygon being edited; 0 when the fragment was made from an auxiliary geometry.
     */
    public long mShapeId = 0;

    public static ShapePolygonVertexEditorFragment newInstance(long id) {
        ShapePolygonVertexEditorFragment fragment = new ShapePolygonVertexEditorFragment();
        Bundle args = new Bundle();
        arguments(args, "EPSG:4326",null);
        args.putLong("ARG_SHAPE_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    public static ShapePolygonVertexEditorFragment newInstance(String auxGeom) {
        ShapePolygonVertexEditorFragment fragment = new ShapePolygonVertexEditorFragment();
        Bundle args = new Bundle();
        arguments(args,"EPSG:4326", auxGeom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        repository=BaseFragment.repository(apiImplContext(),ShapePolygon.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("ARG_SHAPE_ID")) {
                mShapeId = arguments.getLong("ARG_SHAPE_ID");
            }
        }
    }
    @Override
    public boolean checkValidAndSave() {
        if (!super.checkValidAndSave())
            return false;
        // With a feature collector present, saving stops here with success and the stored polygon
        // is left as it is.
        if (mFeatureCollector != null)
            return true;
        if (getActivity() == null)
            return false;
        if (apiImplContext() == null)
            return false;
        ShapePolygon shapePolygon = repository.get(mShapeId);
        if (shapePolygon == null)
            return false;
        // x is longitude, y is latitude and z is altitude.
        Coordinate p =  new Coordinate(mGpsLongitude, mGpsLatitude, mGpsAltitude);
        Polygon polygon=shapePolygon.geometry;
        GeometryFactory geometryFactory=mLocator.getSpatialReference();
        Coordinate[] shell = null;
        if (polygon != null)
            shell = polygon.getCoordinates();

        Coordinate[] pp = null;

        // A missing or empty ring starts as three copies of the new point.
        if (shell != null && shell.length != 0) {
            if (shell.length <= 3) {
                // A one-point ring, or one whose first two points are equal, becomes first, new,
                // first; otherwise a ring such as A,B,A becomes A,B,new,A.
                if (shell.length == 1 || shell[0].equals(shell[1])) {
                    pp = new Coordinate[3];
                    pp[0] = shell[0];
                    pp[1] = p;
                    pp[2] = shell[0];
                } else {
                    pp = new Coordinate[4];
                    pp[0] = shell[0];
                    pp[1] = shell[1];
                    pp[2] = p;
                    pp[3] = shell[0];
                }
            } else {
                // insert the new vertex before the closing point of the ring
                pp = new Coordinate[shell.length + 1];
                // E.g. A,B,C,A becomes A,B,C,new,A: the old closing slot takes the new point and
                // the first point is appended to close the ring again.
                System.arraycopy(shell, 0, pp, 0, shell.length);
                pp[shell.length - 1] = p;
                pp[shell.length] = pp[0];
            }
        } else {
            pp = new Coordinate[3];
            pp[0] = p;
            pp[1] = p;
            pp[2] = p;
        }

        shapePolygon.geometry=geometryFactory.createPolygon(pp);
        try {
           // Only the geometry column is written; on failure the error is logged in debug mode
           // only and the method returns false.
           repository.update(shapePolygon,"theGeom");

        }catch (SQLException e){
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            return false;
        }
        // The store's URI is set to its base URI with the polygon id appended.
        Uri uri = Uri.withAppendedPath(repository.uriFor(null), StringUtils4.newBuilder("").append(shapePolygon.id).toString());
        repository.setUri(uri);
        mHasModify = false;
        return true;
    }
    }
