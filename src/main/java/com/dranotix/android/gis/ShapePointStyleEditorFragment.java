/*
 * Edits the symbol style of one stored shape point. newInstance loads the point and seeds the
 * editor arguments with its current family, icon, size and colour, plus its id. onCreate reads the
 * id back and onActivityCreated fetches the repository; checkValidAndSave needs both before it
 * writes the edited style to that row.
 */
package com.dranotix.android.gis;

import android.os.Bundle;

import com.eldatec.aars.gis.ShapePoint;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;

import org.sqlite.database.SQLException;

public class ShapePointStyleEditorFragment extends AbstractPointStyleEditorFragment {

    /**
     * Stays 0 until onCreate reads ARG_SHAPE_ID from the arguments.
     */
    public long mShapeId;
    public EntityStore<ShapePoint> shapeRepository; 
    public ShapePointStyleEditorFragment() {
    		mShapeId = 0;
	    }

    /**
     * 创建实例
     *
     * @param shapeId POI的ID
     * @return 实例化
     */
    public static ShapePointStyleEditorFragment newInstance(ApiImplContext api, long shapeId) {
    	
    		// Returns null instead of a fragment when the api context, the repository or the
    		// stored point is missing, so callers must check the result.
    		if(api == null) {
    			return null;
    		}
    		
    		EntityStore<ShapePoint> shapeRepository = 
    				BaseFragment.repository(api, ShapePoint.class);
    		
    		if(shapeRepository == null) {
    			return null;
    		}
    		
    		ShapePoint shapePoint = shapeRepository.get(shapeId);
    		
    		if(shapePoint == null) {
    			return null;
    		}
    		
        ShapePointStyleEditorFragment fragment = new ShapePointStyleEditorFragment();
        Bundle args = new Bundle();
        arguments(args, 
        		shapePoint.getSymbolFamily(), 
        		shapePoint.getSymbolIcon(), 
        		shapePoint.getSymbolSize(), 
        		shapePoint.getSymbolColor());
        args.putLong(ARG_SHAPE_ID, shapeId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public boolean checkValidAndSave() {
        if (!super.checkValidAndSave()) {
            return false;
        }

        if (getActivity() == null) {
            return false;
        }
        
        ApiImplContext api = apiImplContext();

        if (api == null) {
            return false;
        }

        // Reads the row again before saving, so only the listed style columns change; if the row
        // is gone, the save fails.
        ShapePoint shapePoint = shapeRepository.get(mShapeId);
        
        if(shapePoint == null) {
        		return false;
        }
        
        shapePoint.setSymbolFamily(mSymbolFamily);
        shapePoint.setSymbolIcon(mSymbolIcon);
        shapePoint.setSymbolColor(mSymbolColor);
        shapePoint.setSymbolSize(mSymbolSize);
        
        // With no anchor chosen, locationW 0.5 and locationH 1.0 are stored.
        if(mPointLocation == null) {
        		shapePoint.setLocationW(0.5f);
            shapePoint.setLocationH(1.0f);
        } else {
            shapePoint.setLocationW(mPointLocation.w);
            shapePoint.setLocationH(mPointLocation.h);
        }
        
        String iconPath = this.mSymbolIconPath == null ? null:
        	this.mSymbolIconPath;
        // A null icon path keeps the point's current path, and the update below writes that value
        // back unchanged.
        if(iconPath != null) {
        		shapePoint.setSymbolIconPath(iconPath);
        }
        	
        // Only these columns are written. A failed update is logged only in debug mode, and the
        // method reports failure.
        try {
        		shapeRepository.update(shapePoint, "symbolFamily",
        				"symbolIcon",
        				"symbolColor",
        				"symbolSize",
        				"locationW",
        				"locationH",
        				"symbolIconPath");
        }catch(SQLException e) {
        		if(api.isDebugEnabled()) {
        			api.debug(e);
        		}
        		return false;
        }
        
        // The modified flag is cleared only after a successful write, so edits stay flagged when
        // the update fails.
        mHasModify = false;

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ApiImplContext api = apiImplContext();

        shapeRepository = BaseFragment.repository(api, ShapePoint.class);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
	        	if(args.containsKey(ARG_SHAPE_ID)) {
	        		mShapeId = args.getLong(ARG_SHAPE_ID);
	        	}
        }
	}
	
	private static final String ARG_SHAPE_ID = "ARG_SHAPE_ID";
}
