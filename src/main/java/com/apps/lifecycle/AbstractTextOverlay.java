/*
 * Text overlay that gives TextItem fixed styling: black size-20 text in the default typeface on a
 * half-transparent white background. The point and the text sit in public mutable fields.
 * reposition calls the superclass markDirty before it replaces the point.
 */
package com.apps.lifecycle;

import android.graphics.Color;
import android.graphics.Typeface;
import org.locationtech.jts.geom.Point;

public abstract class AbstractTextOverlay extends RecyclableOverlay implements TextItem {

    public Point position;
    public String text;

    public AbstractTextOverlay(Point position, String text, Projection2 projection, long ts) {
        super(projection, ts);
        this.position = position;
        this.text = text;
    }

    public void reposition(Point position) {
        super.markDirty();
        this.position = position;
    }

    @Override
    public int getAlignX() {
        return 1;
    }

    @Override
    public int getAlignY() {
        return 6;
    }

    @Override
    public int getBackgroundColor() {
        // Alpha 128 of 255 gives about 50% opacity over full white.
        return Color.argb(128, 255, 255, 255);
    }

    @Override
    public int getFontColor() {
        return Color.BLACK;
    }

    @Override
    public int getFontSize() {
        return 20;
    }

    @Override
    public Point getPosition() {
        return position;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }


}
