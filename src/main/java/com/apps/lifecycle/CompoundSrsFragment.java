package com.apps.lifecycle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.eldatec.aars.gnss.CompoundCrsBuilder;
import com.dranotix.android.gnss.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Tab of the CRS editor that joins two systems known to CrsManager (for example a projected and a
 * vertical one) into a compound system.
 */
public class CompoundSrsFragment extends SrsmBaseFragment {
    public final List<CoordinateReferenceSystem> systems = new ArrayList<>();

    @Override
    public void initViews(View rootView) {
        systems.clear();
        List<String> names = new ArrayList<>();
        CrsManager manager = apiImplContext().getService(CrsManager.class);
        if (manager != null) {
            for (CoordinateReferenceSystem crs : manager.getFileMap().keySet()) {
                systems.add(crs);
                names.add(crs.getName().toString());
            }
        }
        bindSpinner(rootView.findViewById(R.id.edit_system_compound_first), names, "Compound_first");
        bindSpinner(rootView.findViewById(R.id.edit_system_compound_second), names, "Compound_second");
    }

    private void bindSpinner(Spinner spinner, List<String> names, String key) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                putValue(key, systems.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                putValue(key, null);
            }
        });
    }

    /** Null until both parts are chosen. */
    @Override
    public String buildWkt(String name) {
        Object first = getValue("Compound_first");
        Object second = getValue("Compound_second");
        if (first == null || second == null) {
            return null;
        }
        CompoundCrsBuilder builder = new CompoundCrsBuilder(
                Arrays.asList((CoordinateReferenceSystem) first, (CoordinateReferenceSystem) second));
        builder.setName(name);
        return builder.build().toWKT();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_compound;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_CompoundFragment);
    }
}
