/*
 * Abstract attributes editor for a stored shape of type T. onCreate reads the shape id from the
 * arguments, loads the shape from an EntityStore and hands it to loadFromShape. Subclasses move
 * values between the shape and the view through the abstract update and save methods. apply and
 * stash both go through checkValidAndSave, which reads the view, copies the values into the shape
 * and writes selected columns back. The style button stashes the edit first and only then opens
 * the style editor fragment that the subclass supplies.
 */
package com.dranotix.android.gis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Identifiable;
import com.dranotix.view.AppActionBar;

import org.sqlite.database.SQLException;

public abstract class AbstractShapeAttributesEditorFragment<T extends Identifiable> extends com.apps.lifecycle.BaseFragment {

    /**
     * Written under the key that onCreate reads. Id 0 means no shape is loaded in onCreate.
     */
    public static void arguments(Bundle b, long shapeId) {
        b.putLong("ARG_SHAPE_ID", shapeId);
    }

    public EntityStore<T> mShapeRepository;
    public long mShapeId = 0;

    public abstract Class<T> getShapeType();

    private void openShapeStyleEditor(View v) {
        // Stash must succeed first, so the shape is saved before the style editor fragment is
        // loaded.
        if (getActivity() != null && stash()) {
            loadFragment(
                    loadShapeStyleEditorFragment(),
                    true
            );
        }
    }

    public abstract com.apps.lifecycle.BaseFragment loadShapeStyleEditorFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mShapeId = args.getLong("ARG_SHAPE_ID");
        }
        if (mShapeId != 0) {
            // The store is opened here only for a nonzero id. onActivityCreated assigns it again
            // for any id.
            mShapeRepository = repository(apiImplContext(), getShapeType());
            T shape = mShapeRepository.get(mShapeId);
            if (shape != null) {
                // A shape whose getId() is 1 is flagged as modified. cancel removes such a shape,
                // and apply changes its value to 2.
                if (shape.getId() == 1) mHasModify = true;
                loadFromShape(shape);
            }
        }
    }

    public abstract void loadFromShape(T to);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_feature_attributes_editor, container, false);

        AppActionBar actionBar = fragmentView.findViewById(R.id.action_bar);
        actionBar.setActionButton(R.string.feature_attributes_style, this::openShapeStyleEditor);

        return fragmentView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateToView();
    }

    public abstract void updateToView();

    public abstract boolean updateFromView();

    public abstract void saveFromShape(T model);

    public boolean apply() {
        if (!checkValidAndSave(true)) return false;
        return super.apply();
    }

    public boolean cancel() {
        // Removal is attempted only after the base cancel succeeds. A store error is logged only
        // when debugging is on, and cancel still returns true.
        if (!super.cancel()) return false;
        T shape = mShapeRepository.get(mShapeId);
        if (shape != null && shape.getId() == 1) {
            try {
                mShapeRepository.removeById(mShapeId);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) apiImplContext().debug(e);
            }
        }
        return true;
    }

    public boolean stash() {
        if (!checkValidAndSave(false)) return false;
        return super.stash();
    }

    /**
     * On apply, getId() 1 becomes 2 and 3 becomes 4, while other values are kept. Only the label,
     * comments and es fields are written. A store error is logged and the method returns false.
     */
    public boolean checkValidAndSave(boolean apply) {
        if (!updateFromView()) return false;
        if (apiImplContext() == null) return false;
        T shape = mShapeRepository.get(mShapeId);
        if (shape == null) return false;
        saveFromShape(shape);
        if (apply) {
            if (shape.getId() == 1) {
                shape.setId(2L);
            } else if (shape.getId() == 3) {
                shape.setId(4L);
            }
        }
        try {
            mShapeRepository.update(shape,
                    "label",
                    "comments",
                    "es"
            );

        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) apiImplContext().debug(e);
            return false;
        }
        mHasModify = false;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        mShapeRepository = repository(apiImplContext(), getShapeType());
    }
}
