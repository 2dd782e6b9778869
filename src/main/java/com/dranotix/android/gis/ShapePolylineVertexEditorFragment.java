/*
 * Appends the current GPS position as a new vertex to a stored polyline and saves its geometry.
 * The arguments name EPSG:4326 as the reference system and carry either a viewpoint id or a shape
 * id. onCreate reads the id and onActivityCreated resolves the store. After the base class check
 * passes, checkValidAndSave builds the new line and writes only its geometry column.
 */
package com.dranotix.android.gis;

import android.net.Uri;
import android.os.Bundle;

import com.eldatec.aars.gis.ShapePolylineEntity;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.StringUtils4;

import org.sqlite.database.SQLException;

public class ShapePolylineVertexEditorFragment extends AbstractAddVertexFragment {
    public EntityStore<ShapePolylineEntity> shapeRepository;

    public long mShapeId = 0L;

    /**
     * This variant puts no shape id in the arguments, so mShapeId stays 0.
     */
    public static ShapePolylineVertexEditorFragment newInstance(String viewpointId) {
        ShapePolylineVertexEditorFragment fragment = new ShapePolylineVertexEditorFragment();
        Bundle args = new Bundle();
        AbstractAddVertexFragment.arguments(args, "EPSG:4326", viewpointId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ShapePolylineVertexEditorFragment newInstance(long shapeId) {
        ShapePolylineVertexEditorFragment fragment = new ShapePolylineVertexEditorFragment();
        Bundle args = new Bundle();
        AbstractAddVertexFragment.arguments(args, "EPSG:4326", null);
        args.putLong("ARG_SHAPE_ID", shapeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean checkValidAndSave() {
        if (! (super.checkValidAndSave())) {
            return false;
        }
        // When a feature collector is present, nothing is written here and the check succeeds.
        if (mFeatureCollector != null) {
            return true;
        }
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity == null) {
            return false;
        }
        ApiImplContext context = this.apiImplContext();
        if (context == null) {
            return false;
        }
        ShapePolylineEntity shape = shapeRepository.get(mShapeId);
        if (shape == null) {
            return false;
        }
        // The values are given in longitude, latitude, altitude order.
        Coordinate location = new Coordinate(mGpsLongitude.doubleValue(), mGpsLatitude.doubleValue(), mGpsAltitude.doubleValue());
        LineString shapeGeom = shape.geometry;
        GeometryFactory f = mLocator.getSpatialReference();
        Coordinate[] coords = null;
        if (shapeGeom != null) {
            coords = shapeGeom.getCoordinates();
        }
        Coordinate[] vertices;
        // A line needs two points, so the first fix is stored twice. For example, a first fix A
        // gives [A,A]; the next fix B finds two equal points and gives [A,B] instead of [A,A,B]; a
        // fix C then gives [A,B,C]. A single point P gives [P, fix], and longer lines just get the
        // fix appended.
        if (coords == null || coords.length == 0) {
            vertices = new Coordinate[2];
            vertices[0] = location;
            vertices[1] = location;
        } else if (coords.length <= 2) {
            if (coords.length != 1) {
                boolean isEqual = coords[0].equals(coords[1]);
                if (! isEqual) {
                    vertices = new Coordinate[3];
                    vertices[0] = coords[0];
                    vertices[1] = coords[1];
                    vertices[2] = location;
                } else {
                    vertices = new Coordinate[2];
                    vertices[0] = coords[0];
                    vertices[1] = location;
                }
            } else {
                vertices = new Coordinate[2];
                vertices[0] = coords[0];
                vertices[1] = location;
            }
        } else {
            vertices = new Coordinate[coords.length + 1];
            System.arraycopy(coords, 0, vertices, 0, coords.length);
            vertices[coords.length] = location;
        }
        LineString line = f.createLineString(vertices);
        shape.setGeometry(line);

        try {
            // A failed update is logged and false is returned.
            shapeRepository.update(shape, "theGeom");
        } catch (SQLException ex) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(ex);
            }
            return false;
        }
        // After saving, the store's uri is set to its base uri with the shape id appended as a
        // path segment; id 12, for instance, adds /12.
        Uri uri = shapeRepository.uriFor(null);
        uri = Uri.withAppendedPath(uri, StringUtils4.newBuilder("").append(shape.id).toString());
        shapeRepository.setUri(uri);

        mHasModify = false;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shapeRepository = BaseFragment.repository(this.apiImplContext(), ShapePolylineEntity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("ARG_SHAPE_ID")) {
                mShapeId = bundle.getLong("ARG_SHAPE_ID");
            }
        }
    }
}
