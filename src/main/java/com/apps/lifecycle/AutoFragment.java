/*
 * Lets the user pick a stored spatial reference system in two ways: through two linked spinners,
 * or by typing a numeric code. It then shows the system's code, name, text definition and kind.
 * The first spinner lists the sorted outer keys of the CrsManager nested map. Picking one refills
 * the second spinner with that group's sorted inner keys, and picking an inner entry sets
 * selectedCrs, passes its name to the editor listener and calls refreshViews. The code lookup
 * works the other way: it sets selectedCrs and moves both spinners to match. buildWkt returns the
 * chosen system's stored text.
 */
package com.apps.lifecycle;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotix.android.gnss.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;

public class AutoFragment extends SrsmBaseFragment {
    /**
     * Last system picked through the second spinner or the code lookup. While it is null, buildWkt
     * returns null and refreshViews does nothing.
     */
    public SpatialReferenceSystem selectedCrs;
    /**
     * Sorted outer keys of the nested map, built once and reused. selectCrs relies on this list
     * having the same order as the first spinner, so that a name's index in the list is also its
     * spinner position.
     */
    public ArrayList<String> sortedNames;

    /**
     * Builds the list on the first call only. Later calls return the same list, even if the
     * manager's map has changed since.
     */
    private List<String> getSystemNames() {
        if (sortedNames == null) {
            Map<String, Map<String, SpatialReferenceSystem>> nestedMap = apiImplContext().getService(CrsManager.class).getNestedMap();
            Set<String> keySet = nestedMap.keySet();
            sortedNames = new ArrayList<>(keySet);
            Collections.sort(sortedNames);
        }
        return sortedNames;
    }

    /**
     * Copies the group named spinnerName into the caller's systemMap, so the caller can turn a
     * chosen label back into its system, and returns that group's keys sorted. An empty group
     * gives an empty list. The sort matches the second spinner's order, which selectCrs needs in
     * order to turn a name into a position.
     */
    private List<String> loadTypeNames(String spinnerName, Map<String, SpatialReferenceSystem> systemMap) {
        Map<String, Map<String, SpatialReferenceSystem>> nestedMap = apiImplContext().getService(CrsManager.class).getNestedMap();
        systemMap.putAll(nestedMap.get(spinnerName));
        List<String> arrayList = new ArrayList<>();
        if (systemMap.size() > 0) {
            arrayList.addAll(systemMap.keySet());
            Collections.sort(arrayList);
        }
        return arrayList;
    }

    /**
     * Rebuilds the second spinner for one group each time the first spinner's choice is handled.
     * The new listener captures a fresh systemMap, so its lookups see only the current group.
     */
    private void populateTwoSpinner(View rootView, String spinnerName) {
        Spinner secondSpinner = rootView.findViewById(R.id.auto_two_type);
        Map<String, SpatialReferenceSystem> systemMap = new HashMap<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(),
                android.R.layout.simple_spinner_item, loadTypeNames(spinnerName, systemMap));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner.setAdapter(adapter);
        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private void onCrsChosen(SpatialReferenceSystem system) {
                SrsmBaseFragment.SrsEditorListener listener = AutoFragment.this.editorListener;
                if (listener != null) {
                    listener.setSystemName(system.getRefSysName());
                }
                AutoFragment.this.selectedCrs = system;
                AutoFragment.this.refreshViews();
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                // A label with no entry in the map is ignored, and selectedCrs keeps its previous
                // value.
                SpatialReferenceSystem system = systemMap.get(name);
                if (system != null) {
                    Log.e("updateTwoView", "system >" + system);
                    // Posting defers the listener call and refreshViews until this selection
                    // callback has returned.
                    rootView.post(() -> onCrsChosen(system));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        // Moves to the first entry of a non-empty group. An empty group leaves the spinner with
        // nothing to select.
        if (secondSpinner.getCount() > 0) {
            secondSpinner.setSelection(0);
        }
    }

    /**
     * Moves both spinners to match a looked-up system. sortedNames must already be filled by
     * initViews, and the view must exist.
     */
    private void selectCrs(SpatialReferenceSystem system) {
        String name = system.getRefSysNameFirst();
        // A name that is not in sortedNames leaves both spinners unchanged.
        if (sortedNames.contains(name)) {
            int index = sortedNames.indexOf(name);
            View rootView = getView();
            Spinner firstSpinner = rootView.findViewById(R.id.auto_one_type);
            if (firstSpinner != null && index < firstSpinner.getCount()) {
                firstSpinner.setSelection(index);
                // Rebuilds the same sorted inner list the second spinner uses, into a throwaway
                // map, so that secondName's index lines up with a spinner position. For example,
                // inner keys B, A, C sort to A, B, C, so B maps to position 1.
                List<String> spinnerNames = loadTypeNames(name, new HashMap<>());
                String secondName = system.getRefSysNameSecond();
                if (spinnerNames.contains(secondName)) {
                    int secondIndex = spinnerNames.indexOf(secondName);
                    Spinner secondSpinner = rootView.findViewById(R.id.auto_two_type);
                    if (secondSpinner != null && secondSpinner.getCount() > secondIndex) {
                        secondSpinner.setSelection(secondIndex);
                    }
                }
            }
        }
    }

    @Override
    public void initViews(View rootView) {
        Spinner spinner = rootView.findViewById(R.id.auto_one_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, getSystemNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private void onTypeSelected(View rootView, AdapterView<?> parent, int position) {
                Object selectedItem = parent.getItemAtPosition(position);
                AutoFragment.this.populateTwoSpinner(rootView, (String) selectedItem);
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Posting defers the rebuild of the second spinner until this selection callback
                // has returned.
                rootView.post(() -> onTypeSelected(rootView, parent, position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        // Starts on the first group when there is at least one.
        if (spinner.getCount() > 0) {
            spinner.setSelection(0);
        }
        // The check button parses the typed text as an integer code and looks it up in the
        // manager's code map. Non-numeric text, including empty text, throws NumberFormatException
        // and shows the error_srid toast. A valid number with no entry shows the same string.
        rootView.findViewById(R.id.auto_check_image).setOnClickListener(new View.OnClickListener() {
            private void showNotFound() {
                Toast.makeText(AutoFragment.this.getContext(), AutoFragment.this.getString(R.string.error_srid), Toast.LENGTH_SHORT).show();
            }

            private void showInvalidSrid() {
                Toast.makeText(AutoFragment.this.getContext(), AutoFragment.this.getString(R.string.error_srid), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onClick(View v) {
                TextView checkText = rootView.findViewById(R.id.auto_check);
                try {
                    int code = Integer.parseInt(checkText.getText().toString());
                    Map<Integer, SpatialReferenceSystem> crsMap = AutoFragment.this.apiImplContext().getService(CrsManager.class).getCrsMap();
                    SpatialReferenceSystem system = crsMap.get(code);
                    if (system == null) {
                        rootView.post(() -> showNotFound());
                        return;
                    }
                    // Sets selectedCrs first, then moves both spinners to that system's group and
                    // entry.
                    AutoFragment.this.selectedCrs = system;
                    AutoFragment.this.selectCrs(AutoFragment.this.selectedCrs);
                } catch (NumberFormatException e) {
                    rootView.post(() -> showInvalidSrid());
                }
            }
        });
    }

    /**
     * Ignores selectedName. Returns the chosen system's stored text, or null when nothing has been
     * picked.
     */
    @Override
    public String buildWkt(String selectedName) {
        if (selectedCrs != null) {
            return selectedCrs.getSrtext();
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_auto;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_AutoFragment);
    }

    /**
     * Fills the code, name and text fields from selectedCrs, each only if the view with that id is
     * a TextView. It then parses the text to label the system's kind.
     */
    @Override
    public void refreshViews() {
        View rootView = getView();
        if (rootView == null || selectedCrs == null) {
            return;
        }
        View sidView = rootView.findViewById(R.id.auto_srid);
        if (sidView instanceof TextView) {
            ((TextView) sidView).setText(StringUtils4.newBuilder("").append(selectedCrs.getSrid()).toString());
        }
        View nameView = rootView.findViewById(R.id.auto_name);
        if (nameView instanceof TextView) {
            ((TextView) nameView).setText(selectedCrs.getRefSysName());
        }
        View wktView = rootView.findViewById(R.id.auto_wtk);
        if (wktView instanceof TextView) {
            ((TextView) wktView).setText(selectedCrs.getSrtext());
        }
        View typeView = rootView.findViewById(R.id.auto_type);
        if (typeView instanceof TextView) {
            TextView textView = (TextView) typeView;
            String srtext = selectedCrs.getSrtext();
            try {
                CoordinateReferenceSystem crs;
                // Text beginning with EPSG: or AUTO: is decoded as an authority code by GeoTools.
                // Any other text is parsed as WKT by the default CRS factory.
                if (srtext.startsWith("EPSG:") || srtext.startsWith("AUTO:")) {
                    crs = CRS.decode(srtext);
                } else {
                    crs = ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(srtext);
                }
                // The checks run in order: geocentric, then geographic, then projected. Any other
                // kind gets an empty label.
                String typeLabel = "";
                if (crs instanceof GeocentricCRS) {
                    typeLabel = getString(R.string.app_srsm_GeoccsFragment);
                } else if (crs instanceof GeographicCRS) {
                    typeLabel = getString(R.string.app_srsm_GeogcsFragment);
                } else if (crs instanceof ProjectedCRS) {
                    typeLabel = getString(R.string.app_srsm_ProjcsFragment);
                }
                textView.setText(typeLabel);
            } catch (FactoryException e) {
                e.printStackTrace();
            }
        }
    }
}
