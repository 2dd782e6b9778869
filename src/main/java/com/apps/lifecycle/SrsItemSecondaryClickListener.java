/*
 * Click handler for a local coordinate system field that forwards each click to
 * LocalCsFragment.callAxisPicker, along with the fragment, factory, srs text, field key and value
 * view it captured.
 */
package com.apps.lifecycle;

import android.view.View;
import android.widget.TextView;

import com.eldatec.aars.gnss.EngineeringCrsFactory;

public final class SrsItemSecondaryClickListener implements View.OnClickListener {
    private final LocalCsFragment fragment;
    private final EngineeringCrsFactory enF;
    private final String srs;
    private final int fieldKey;
    private final TextView txtValue;

    public SrsItemSecondaryClickListener(LocalCsFragment fragment, EngineeringCrsFactory factory, String srs, int fieldKey, TextView text) {
        this.fragment = fragment;
        this.enF = factory;
        this.srs = srs;
        this.fieldKey = fieldKey;
        this.txtValue = text;
    }

    @Override
    public final void onClick(View view) {
        // The arguments match the unit picker listener; only the picker called differs.
        LocalCsFragment.callAxisPicker(this.fragment, this.enF, this.srs, this.fieldKey, this.txtValue, view);
    }
}
