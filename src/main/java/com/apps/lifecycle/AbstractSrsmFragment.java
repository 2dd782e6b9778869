package com.apps.lifecycle;

/**
 * Base of the geographic and geocentric tabs of the CRS editor: how they show the ellipsoid's
 * numbers.
 */
public abstract class AbstractSrsmFragment extends SrsmBaseFragment {
    public String formatFloat(float number) {
        return String.valueOf(number);
    }
}
