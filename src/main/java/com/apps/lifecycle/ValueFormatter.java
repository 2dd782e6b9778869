package com.apps.lifecycle;

import java.util.Date;

/**
 * Formats numbers and dates as display text; the latitude, longitude and area patterns and the
 * spatial reference are mutable settings held by the formatter.
 */
public abstract interface ValueFormatter
{

	abstract String formatArea(double value);

	abstract String formatAngle(double value);

	abstract String formatAltitude(double value);

	abstract String formatCoordinate(double value);

	abstract String formatLongitude(double value);

	abstract String formatLatitude(double value);

	abstract String formatLength(double value);

	abstract String formatNumber(double value);
	
	abstract String formatSpeed(double value);

	abstract String formatDateTime(Date date);

	abstract String formatDate(Date date);
	
	abstract String formatTime(Date date);

	abstract void setLatitudePattern(String text);
	
	abstract void setLongitudePattern(String text);
	
	abstract void setAreaPattern(String text);

	abstract String getAreaPattern();

	abstract void setSpatialReference(String text);

	abstract String getSpatialReference();
}
