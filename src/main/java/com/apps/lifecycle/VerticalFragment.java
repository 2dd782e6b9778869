/*
 * Builds a vertical coordinate reference system from two spinner choices. initViews fills one
 * spinner with axis names and one with datum type names, both taken from VerticalCrsFactory's
 * lists. Each selection is stored through putValue under its own key. buildWkt reads both values
 * back, gives them and the passed name to a new factory, and returns the resulting WKT. It returns
 * null if the view is gone or either value is missing.
 */
package com.apps.lifecycle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.eldatec.aars.gnss.VerticalCrsFactory;
import com.dranotix.android.gnss.R;

import java.util.ArrayList;
import java.util.List;

import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.opengis.referencing.datum.VerticalDatumType;

public class VerticalFragment extends SrsmBaseFragment {
    /**
     * Labels each axis with its name's code, in the factory's list order. buildWkt later passes
     * the chosen label back as axisName.
     */
    private List<String> getAxisNames() {
        List<String> names = new ArrayList<>();
        for (DefaultCoordinateSystemAxis axis : VerticalCrsFactory.AXES) {
            names.add(axis.getName().getCode());
        }
        return names;
    }

    /**
     * Labels datum types by their name(). buildWkt passes the chosen label back as datumTypeName.
     */
    private List<String> getDatumNames() {
        List<String> names = new ArrayList<>();
        for (VerticalDatumType type : VerticalCrsFactory.DATUM_TYPES) {
            names.add(type.name());
        }
        return names;
    }

    @Override
    public void initViews(View rootView) {
        Spinner axisSpinner = rootView.findViewById(R.id.edit_system_vertica_cs);
        ArrayAdapter<String> axisAdapter = new ArrayAdapter<>(rootView.getContext(),
                android.R.layout.simple_spinner_item, getAxisNames());
        axisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        axisSpinner.setAdapter(axisAdapter);

        axisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This key must match the one buildWkt reads. It is spelled Vertica_cs in both
                // places.
                putValue("Vertica_cs", parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Starts on the first axis when the list is non-empty.
        if (axisSpinner.getCount() > 0) {
            axisSpinner.setSelection(0);
        }

        Spinner datumSpinner = rootView.findViewById(R.id.edit_system_vertica_datum);
        ArrayAdapter<String> datumAdapter = new ArrayAdapter<>(rootView.getContext(),
                android.R.layout.simple_spinner_item, getDatumNames());
        datumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        datumSpinner.setAdapter(datumAdapter);

        datumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                putValue("Vertical_datum", parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        if (datumSpinner.getCount() > 0) {
            datumSpinner.setSelection(0);
        }
    }

    /**
     * Left empty because the spinners keep their own state and each value is stored when it is
     * selected.
     */
    @Override
    public void refreshViews() {
    }

    @Override
    public String buildWkt(String name) {
        // With no view, null is returned before any stored value is read.
        if (getView() == null) {
            return null;
        }
        Object axisObj = getValue("Vertica_cs");
        Object datumObj = getValue("Vertical_datum");
        VerticalCrsFactory factory = new VerticalCrsFactory();
        factory.setName(name);
        // The factory is created and named before these checks, so a missing axis or datum
        // discards it and returns null.
        if (((String) axisObj) == null) {
            return null;
        }
        factory.axisName = (String) axisObj;
        if (((String) datumObj) == null) {
            return null;
        }
        factory.datumTypeName = (String) datumObj;
        return factory.createVerticalCrs().toWKT();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_vertical;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_VerticalFragment);
    }
}
