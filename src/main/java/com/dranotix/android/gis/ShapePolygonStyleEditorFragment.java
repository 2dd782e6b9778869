/*
 * Edits the stroke and fill style of a stored polygon. newInstance reads the polygon by id and
 * puts its four style values and the id into the arguments, returning null if the context, the
 * store or the polygon is missing. onCreate reads the id back, onActivityCreated opens the store,
 * and checkValidAndSave reads the polygon again, copies the editor's fields onto it and writes
 * only the style columns.
 */
package com.dranotix.android.gis;

import android.os.Bundle;

import com.eldatec.aars.gis.ShapePolygon;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;

import org.sqlite.database.SQLException;

public class ShapePolygonStyleEditorFragment extends  AbstractPolygonStyleEditorFragment {
    public EntityStore<ShapePolygon> repository;
    /**
     * Stays 0 unless ARG_SHAPE_ID is in the arguments.
     */
    public long mShapeId = 0;

    public ShapePolygonStyleEditorFragment() {

    }

    public static ShapePolygonStyleEditorFragment newInstance(ApiImplContext ai,long id) {
        if (ai==null){
            return null;
        }
        EntityStore repository=BaseFragment.repository(ai, ShapePolygon.class);
        if (repository==null){
            return null;
        }

        // The store is typed raw here, so the fetched entity needs a cast.
        ShapePolygon shapePolygon = (ShapePolygon)repository.get(id);
        if (shapePolygon==null){
            return null;
        }

        ShapePolygonStyleEditorFragment fragment = new ShapePolygonStyleEditorFragment();
        Bundle args = new Bundle();
        arguments(args, shapePolygon.getStrokeWidth(),shapePolygon.getLineWidth(),shapePolygon.getLineColor(),shapePolygon.getFillColor());
        args.putLong("ARG_SHAPE_ID",id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean checkValidAndSave() {
        if (!super.checkValidAndSave())
            return false;
        if (getActivity() == null)
            return false;
        if (apiImplContext() == null)
            return false;
        // The polygon is read again at save time so that only the style columns change on the
        // stored version.
        ShapePolygon shapePolygon = repository.get(mShapeId);
        if (shapePolygon == null)
            return false;
        shapePolygon.setStrokeWidth(mStrokeType);
        shapePolygon.setLineWidth(mStrokeWidth);
        shapePolygon.setLineColor(mStrokeColor);
        shapePolygon.setFillColor(mFillColor);
        try {
            // Only the four style columns are written. A SQLException is logged only in debug
            // mode, and the method returns false.
            repository.update(shapePolygon,"styleStrokeType","styleStrokeWidth","styleStrokeColor",
                    "styleFillColor");
        }catch (SQLException e){
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            return false;
        }
        // The modified flag is cleared only after the write succeeds.
        mHasModify = false;
        return true;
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
}
