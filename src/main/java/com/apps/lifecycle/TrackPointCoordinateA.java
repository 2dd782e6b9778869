/*
 * Presents a JTS Coordinate as a GeoPoint, reading x as longitude, y as latitude and z as
 * altitude, with the fixed CRS string "EPSG:4326".
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Coordinate;

public class TrackPointCoordinateA implements GeoPoint {

	public final Coordinate point;

	public TrackPointCoordinateA(Coordinate point) {
		this.point = point;
	}

	@Override
	public double getAltitude() {
		// A two-dimensional JTS Coordinate holds NaN in z, and that NaN is returned as is.
		return point.z;
	}

	@Override
	public double getLatitude() {
		return point.y;
	}

	@Override
	public double getLongitude() {
		return point.x;
	}

	@Override
	public String getCRS() {
		return "EPSG:4326";
	}

}
