package com.apps.lifecycle;

import java.util.Date;

/**
 * Formats numbers and dates as display text; the latitude, longitude and area patterns and the
 * spatial reference are mutable settings held by the formatter.
 */
public abstract interface ValueFormatter
{

	abstract String formatArea(double paramDouble);

	abstract String formatAngle(double paramDouble);

	abstract String formatAltitude(double paramDouble);

	abstract String formatCoordinate(double paramDouble);

	abstract String formatLongitude(double paramDouble);

	abstract String formatLatitude(double paramDouble);

	abstract String formatLength(double paramDouble);

	abstract String formatNumber(double paramDouble);
	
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
