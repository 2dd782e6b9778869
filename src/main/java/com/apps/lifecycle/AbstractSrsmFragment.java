package com.apps.lifecycle;

import android.view.View;

import java.util.Map;

/**
 * Base of the geographic and geocentric tabs of the CRS editor: the ellipsoid and datum form
 * shared by both, under the names these tabs use.
 */
public abstract class AbstractSrsmFragment extends SrsmBaseFragment {
    public Map<String, Float> ellipsoidSemimajorAxes = semiMajorAxes;
    public Map<String, Float> ellipsoidInverseFlattenings = inverseFlattenings;

    public abstract void bindListeners(View rootView);

    public void refreshFields() {
    }

    @Override
    public void initViews(View rootView) {
        bindListeners(rootView);
    }

    @Override
    public void refreshViews() {
        refreshFields();
    }

    public void bindTextField(View rootView, int id, StringCallback callback) {
        bindInput(rootView, id, callback);
    }

    public void showPicker(String title, String[] items, View targetView, String hint, StringCallback callback) {
        showChoiceDialog(title, items, targetView, hint, callback);
    }

    public void showUserInput(String title, View targetView, int inputType, StringCallback callback) {
        showInputDialog(title, targetView, inputType, callback);
    }

    public String formatFloat(float number) {
        return String.valueOf(number);
    }
}
