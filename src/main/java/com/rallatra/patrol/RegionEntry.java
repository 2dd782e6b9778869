package com.rallatra.patrol;

import org.locationtech.jts.geom.LineString;

import java.util.UUID;

/**
 * Pairs a line geometry with an identifying UUID.
 */
public class RegionEntry {

	public LineString geometry;

	public UUID uuid;

	/** Constructor */
	public RegionEntry() {
		// uuid has no initializer, so each new instance gets a fresh random UUID here. A caller
		// that needs a known id must assign uuid afterwards.
		if (this.uuid == null) {
			this.uuid = UUID.randomUUID();
		}
	}
	
	// ...........................................................................
	
	/**
	 * Access uuid.
	 * 
	 * @return the uuid
	 */
	public UUID getUuid() {
		return this.uuid;
	}

	// ...........................................................................
	
	/**
	 * Sets geometry.
	 * 
	 * @param geometry
	 *            the geometry to set
	 */
	public void setGeometry(LineString geometry) {
		this.geometry = geometry;
	}

	// ...........................................................................
	
	/**
	 * Access geometry.
	 * 
	 * @return the geometry
	 */
	public LineString getGeometry() {
		return this.geometry;
	}

	// ...........................................................................

}
