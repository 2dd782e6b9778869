/*
 * Takes a point position from GPS readings and either stores it as a shape point or passes it to a
 * feature collector. The newInstance that takes an id edits an existing point, and the one that
 * takes a qualifier adds a new point; both use EPSG:4326. onCreate restores the id and
 * onActivityCreated fetches the repository that checkValidAndSave uses. On save, a zero id inserts
 * a new point and keeps its id; otherwise the stored point's geometry, accuracy and timestamp are
 * updated. apply then confirms the collector or opens the attribute editor for that id.
 */
package com.dranotix.android.gis;

import android.location.Location;
import android.os.Bundle;

import com.eldatec.aars.gis.ShapePoint;
import com.eldatec.aars.gis.ShapePointFeature;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseActivity;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.SessionFactory;

import java.sql.Timestamp;

import org.sqlite.database.SQLException;

public class ShapePointVertexEditorFragment
extends AbstractAddVertexFragment
{
	
	public long mShapeId;
   public EntityStore<ShapePoint> mShapeRepository;
   /**
    * The time written to the saved point; it starts at construction time and is replaced by the
    * fix time of accurate location updates.
    */
   public long mGpsTime;
   
   public ShapePointVertexEditorFragment() {
   	this.mShapeId = 0;
   	this.mGpsTime = System.currentTimeMillis();
   }
   
     /**
      * 创建编辑点实例
      *
      * @param shapeId POI的ID
      * @return 实例
      */
     public static ShapePointVertexEditorFragment newInstance(long shapeId) {
     	
         ShapePointVertexEditorFragment fragment = new ShapePointVertexEditorFragment();
         Bundle args = new Bundle();
         arguments(args, "EPSG:4326", null);
         args.putLong(ARG_SHAPE_ID, shapeId);
         fragment.setArguments(args);
         return fragment;
     }
     
     /**
      * 创建添加点实例
      *
      * @return 实例
      */
     public static ShapePointVertexEditorFragment newInstance(String qualifier) {

         // No id is stored, so mShapeId stays 0 and the first save inserts a new point.
         ShapePointVertexEditorFragment fragment = new ShapePointVertexEditorFragment();
         Bundle args = new Bundle();
         arguments(args, "EPSG:4326", qualifier);
         fragment.setArguments(args);
         return fragment;
     }
     
		@Override
		public boolean checkValidAndSave() {
			
		    if (!super.checkValidAndSave()) {
		        return false;
		    }
		    
		    // With a collector, only accuracy and time go to it, and nothing is written to the
		    // store.
		    if(mFeatureCollector != null) {
		    		((ShapePointFeature)mFeatureCollector).updateAccuracy(mGpsAccuracy, mGpsTime);
		    	
		    		return true;
		    }

		    if (getActivity() == null) {
		        return false;
		    }
		    
		    final ApiImplContext v = apiImplContext();
		    
		    if (v == null) {
		        return false;
		    }
		    
		    try {
		    		if (mShapeId == 0) {
		    			ShapePoint shapePoint = new ShapePoint();
   		        
	   		    	// A new point gets default fields for the current auth request before the GPS
	   		    	// position is copied in.
	   		    	shapePoint.applyDefaults(v, SessionFactory.getAuthRequestInfo(v));
	   		    	
	   		    	save(shapePoint);
		    			
		    			mShapeId = mShapeRepository.insert(shapePoint);
		    			
		    			// The new id goes to both the point and mShapeId, so a second save updates
		    			// this row instead of inserting another.
		    			shapePoint.id = mShapeId;

		    		} else {
		    			ShapePoint shapePoint = mShapeRepository.get(mShapeId);

		    			if(shapePoint == null)	return false;

		    			save(shapePoint);

		    			// Only the geometry, accuracy and timestamp columns are written, leaving
		    			// attributes and style untouched.
		    			mShapeRepository.update(shapePoint, "theGeom", "accuracy", "timestamp");
		   	     }
		    }catch(SQLException e) {
		    		// Failures are logged only in debug mode, and the method returns false.
		    		if (v.isDebugEnabled()) {
		    			v.debug(e);
		    		}
		    		return false;
		    }
		    
		    mHasModify = false;
		    
		    return true;
		}
		
		public void save(ShapePoint shapePoint) {
    		// Coordinate takes x, y, z, so longitude comes first, then latitude and altitude.
    		Point pointGeometry = mLocator.getSpatialReference().createPoint(
   				new Coordinate(mGpsLongitude,  mGpsLatitude, mGpsAltitude));
		    	
		    	//将锚点位置设置为编辑要素位置
		    	if(shapePoint == null) {
		    		// The geometry is built before this check, so a null point fails only after
		    		// that work is done.
		    		throw new NullPointerException();
		    	}

	    	shapePoint.theGeom = pointGeometry;

	    	shapePoint.setAccuracy(mGpsAccuracy);

	    	shapePoint.timestamp = new Timestamp(mGpsTime);
		}

     @Override
     public boolean apply() {
     	 
        // After super.apply succeeds, the collector is confirmed if there is an activity;
        // otherwise the attribute editor opens for mShapeId, which is 0 if nothing was saved or
        // edited.
        if (!super.apply()) {
            return false;
        }
        
        if(mFeatureCollector != null) {
        		BaseActivity baseActivity = (BaseActivity) getActivity();
        		if(baseActivity != null)
        		mFeatureCollector.confirmCollect(baseActivity);
        }else {
	        loadFragment(ShapePointAttributesEditorFragment.newInstance(mShapeId),false);
        }

        // Returns false on every path past the first check.
        return false;
     }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         
         mShapeRepository = BaseFragment.repository(apiImplContext(), ShapePoint.class);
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

	@Override
	public void onLocation(Location location, boolean bUpdate) {
		super.onLocation(location, bUpdate);
		
		// Only fixes that have an accuracy and arrive with bUpdate set change the time; any other
		// fix leaves the previous value.
		if(location.hasAccuracy() && bUpdate)
			mGpsTime = location.getTime();
	}
}
