package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.UserEntity;

import java.util.UUID;

/**
 * Class PatrolRegionRecord represents a record of entering into or leaving a
 * patrol region.
 */
@EntityTable(name = "patrolRegionRecords")
public class PatrolRegionRecord extends UserEntity {
	
	public Point theGeom;

	public String comments;

	public String label;

	public UUID regionId;

	/**
	 * A new record counts as entering a region unless setEnter(false) is called.
	 */
	public boolean enter = true;

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo requestInfo) {
		// The base initialization runs first. Null label and comments are then replaced by empty
		// strings, so both are non-null when this returns.
		super.initializeFromWithKeys(context, requestInfo);
		
		if (this.label == null) {
			this.label = "";
		}

		if (this.comments == null) {
			this.comments = "";
		}

		return this;
		
	}

	/**
	 * Initializes like the entity base does and fills empty label and comments.
	 * 
	 * @return this record
	 */
	public PatrolRegionRecord initDefaults(ApiImplContext context, AuthRequestInfo requestInfo) {
		// Same steps as initializeFromWithKeys, but the return type is PatrolRegionRecord, so
		// calls can be chained without a cast.
		super.initializeFromWithKeys(context, requestInfo);
		
		if (this.label == null) {
			this.label = "";
		}

		if (this.comments == null) {
			this.comments = "";
		}

		return this;
		
	}
	
	// ...........................................................................
	
	/**
	 * Sets label.
	 * 
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	// ...........................................................................
	
	/**
	 * Sets region id.
	 * 
	 * @param id
	 *            the region id to set
	 */
	public void setRegionId(UUID id) {
		regionId = id;
	}

	// ...........................................................................
	
	/**
	 * Sets enter.
	 * 
	 * @param enter
	 *            the enter to set
	 */
	public void setEnter(boolean enter) {
		this.enter = enter;
	}

	// ...........................................................................
	
	/**
	 * Access enter.
	 * 
	 * @return the enter
	 */
	public boolean isEnter() {
		return this.enter;
	}

	// ...........................................................................
	
	/**
	 * Access region id.
	 * 
	 * @return the region id
	 */
	public UUID getRegionId() {
		return this.regionId;
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// comments and label are written through appendField with a single quote as the delimiter.
		// theGeom, enter and regionId are appended as they are, so a null shows as "null".
		StringBuilder sb = StringUtils4.newBuilder("PatrolRegionRecord{theGeom=");
		sb.append(theGeom);
		sb.append(", comments='");
		StringUtils4.appendField(sb, comments, '\'', ", label='");
		StringUtils4.appendField(sb, label, '\'', ", enter=");
		sb.append(enter);
		sb.append(", region=").append(regionId);
		sb.append('}');

		return sb.toString();
		
	}
	
}
