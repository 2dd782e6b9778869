/*
 * Edits and saves the line style, width, line color and fill color of one stored polyline.
 * newInstance puts the shape's current style into the arguments along with its id, and onCreate
 * reads the id back. onActivityCreated resolves the store, and checkValidAndSave writes the chosen
 * values once the base class check passes. Because the store is resolved only in
 * onActivityCreated, saving relies on that step having run.
 */
package com.dranotix.android.gis;

import android.os.Bundle;

import com.eldatec.aars.gis.ShapePolylineEntity;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;

import org.sqlite.database.SQLException;

public class ShapePolylineStyleEditorFragment extends AbstractPolylineStyleEditorFragment {

    public long mShapeId = 0L;
    public EntityStore<ShapePolylineEntity> shapeRepository;

    @Override
    public boolean checkValidAndSave() {
        if (!super.checkValidAndSave()) {
            return false;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return false;
        }
        ApiImplContext context = this.apiImplContext();
        if (context == null) {
            return false;
        }
        // The shape is reloaded so only the four style columns are written. A failed update
        // returns false and keeps the modification flag set.
        ShapePolylineEntity shape = shapeRepository.get(this.mShapeId);
        if (shape == null) {
            return false;
        }
        shape.setLineStyle(Integer.valueOf(mStrokeType));
        shape.setLineWidth(Integer.valueOf(mStrokeWidth));
        shape.setLineColor(mStrokeColor);
        shape.setFillColor(mFillColor);

        try {
            shapeRepository.update(shape, "styleStrokeType", "styleStrokeWidth", "styleStrokeColor", "styleFillColor");
        } catch (SQLException ex) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(ex);
            }
            return false;
        }

        mHasModify = false;
        return true;
    }

    /**
     * Returns null when the context, store or shape is missing, so callers may get no fragment.
     * The shape's current values seed the editor through the base class arguments.
     */
    public static ShapePolylineStyleEditorFragment newInstance(ApiImplContext context, long shapeId) {
        if (context == null) {
            return null;
        }
        EntityStore<ShapePolylineEntity> priorRepository = BaseFragment.repository(context, ShapePolylineEntity.class);
        if (priorRepository == null) {
            return null;
        }
        ShapePolylineEntity shape = priorRepository.get(shapeId);
        if (shape == null) {
            return null;
        }
        ShapePolylineStyleEditorFragment fragment = new ShapePolylineStyleEditorFragment();
        Bundle bundle = new Bundle();
        AbstractPolylineStyleEditorFragment.arguments(bundle, shape.getLineStyle(), shape.getLineWidth(), shape.getLineColor(), shape.getFillColor());
        bundle.putLong("ARG_SHAPE_ID", shapeId);
        fragment.setArguments(bundle);
        return fragment;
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
            // Without the key, the id stays 0.
            if (bundle.containsKey("ARG_SHAPE_ID")) {
                mShapeId = bundle.getLong("ARG_SHAPE_ID");
            }
        }
    }
}
