/*
 * Cache item for a text label: point, text, X and Y alignment codes, font size, typeface, font
 * color and background color.
 */
package com.apps.lifecycle;

import android.graphics.Typeface;
import org.locationtech.jts.geom.Point;

public interface TextItem extends RecyclableItem {

    Point getPosition();

    String getText();

    int getAlignY();

    int getAlignX();

    int getFontSize();

    Typeface getTypeface();

    int getFontColor();

    int getBackgroundColor();
}
