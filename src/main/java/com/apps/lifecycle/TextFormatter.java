package com.apps.lifecycle;

/**
 * Builds display text for a position from the given text.
 */
public interface TextFormatter {
    String format(ApiImplContext apiContext, PointGeometry position, String text);
}
