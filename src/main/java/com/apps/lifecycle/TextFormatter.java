/*
 * Builds display text from the API context, a JTS point and input text.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Point;

public interface TextFormatter {
    String format(ApiImplContext apiContext, Point position, String text);
}
