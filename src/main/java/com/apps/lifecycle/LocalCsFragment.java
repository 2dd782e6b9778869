/*
 * Lets the user define a local engineering coordinate reference system and turns the inputs into
 * WKT. initViews fills a spinner with the sorted descriptor keys of EngineeringCrsFactory. Each
 * selection stores the key under Local_cs_type and rebuilds one row per axis: a name field, a
 * direction picker and a unit picker, each writing to the base-class value store under keys built
 * from the type and axis index. buildWkt reads those keys back, maps direction and unit names to
 * GeoTools objects, creates the axes and the coordinate system matching the descriptor name, and
 * returns the CRS as WKT.
 */
package com.apps.lifecycle;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldatec.aars.gnss.EngineeringCrsFactory;
import com.dranotix.android.gnss.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.measure.unit.Unit;

import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.util.FactoryException;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CSFactory;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.datum.DatumFactory;
import org.opengis.referencing.datum.EngineeringDatum;

/**
 * 功  能: 参考系管理
 * 注  意: 工程坐标（局部坐标）
 */
public class LocalCsFragment extends SrsmBaseFragment {

    /**
     * Wires the two text fields and the type spinner. The spinner is the only writer of
     * Local_cs_type, so buildWkt and rebuildAxisFields depend on a selection having been stored.
     */
    @Override
    public void initViews(View rootView) {

        // 输入框
        bindTextField(rootView, R.id.edit_system_local_cs_name, newValue -> {saveCsName(newValue);});
        bindTextField(rootView, R.id.edit_system_local_cs_value, newValue -> {saveCsValue(newValue);});

        // 下拉框 -- 坐标系默认 0
        Spinner spinner = rootView.findViewById(R.id.edit_system_local_cs_type);
        // loadCsTypeNames returns the descriptor keys sorted, so list positions follow
        // alphabetical order and position 0 is the first key in that order.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, loadCsTypeNames());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored value is the key string itself, which later indexes csDescriptors in
                // both buildWkt and rebuildAxisFields. It must be stored before the rebuild,
                // because rebuildAxisFields reads it back through getValue.
                putValue("Local_cs_type", parent.getItemAtPosition(position));
                rebuildAxisFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // The count check avoids selecting into an empty adapter when the factory has no
        // descriptors; otherwise the first sorted type becomes the default and its axis rows get
        // built.
        if (spinner.getCount() > 0) {
            spinner.setSelection(0);
        }
    }
    @Override
    public void refreshViews() { }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_local;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_LocalFragment);
    }

    /**
     * Returns null without a view, when the stored type, an axis direction or an axis unit has no
     * entry in the factory maps, when an axis or the coordinate system comes back null, or on a
     * FactoryException. All but the view and exception cases first show a toast saying what to
     * reset.
     */
    @Override
    public String buildWkt(String name) {
        View view = getView();
        if (view == null){
            return null;
        }

        EngineeringCrsFactory engineeringCrsFactory = new EngineeringCrsFactory(apiImplContext());
        engineeringCrsFactory.setName(name);

        try {
            // Both factories come from the GeoTools registry. The datum always gets the fixed name
            // Datum_WGS84, whatever the user entered.
            DatumFactory geoTools = ReferencingFactoryFinder.getDatumFactory(null);
            CSFactory csFactory = ReferencingFactoryFinder.getCSFactory(null);
            EngineeringDatum datum = geoTools.createEngineeringDatum(Collections.singletonMap("name", "Datum_WGS84"));

            String type = (String) getValue("Local_cs_type");
            // The spinner key selects the descriptor. Its dimension fixes how many axes are read,
            // and its name picks the branch below.
            EngineeringCrsFactory.CsDescriptor csDescriptor = engineeringCrsFactory.csDescriptors.get(type);
            if(csDescriptor == null){
                showToast(getString(R.string.reset_local_srsm));
                return null;
            }

            // 坐标系
            CoordinateSystemAxis axes[] = new CoordinateSystemAxis[csDescriptor.dimension];
            Object axisName;
            // Keys are built from the descriptor's name and the axis index: a descriptor named X
            // at i = 1 reads Local_cs_type_X_name_1, Local_cs_type_X_axis_1 and
            // Local_cs_type_X_unit_1. The row editors build the same keys from the spinner key, so
            // that key and the descriptor name must agree for values to be found.
            for(int i=0; i< csDescriptor.dimension;i++ ){
                // The axis name is not checked. An unset name stays null and is passed both as the
                // identifier map value and as the abbreviation.
                axisName = getValue("Local_cs_type_"+csDescriptor.name+"_name_"+i);
                String axisDirection= (String) getValue("Local_cs_type_"+csDescriptor.name+"_axis_"+i);
                AxisDirection axisDirection4type = engineeringCrsFactory.axisDirectionsByName.get(axisDirection);
                // Direction and unit strings are the display names picked in the dialogs. They are
                // resolved through the factory's name maps, and any axis left unpicked stops the
                // build here.
                if(axisDirection4type == null ){
                    showToast(getString(R.string.reset_direction_axis));
                    return null;
                }

                String unit= (String) getValue("Local_cs_type_"+csDescriptor.name+"_unit_"+i);
                Unit<?> unit4type = engineeringCrsFactory.unitsByName.get(unit);
                if(unit4type == null ){
                    showToast(getString(R.string.reset_direction_axis_unit));
                    return null;
                }

                axes[i] = csFactory.createCoordinateSystemAxis(Collections.singletonMap("name", axisName), (String) axisName, axisDirection4type, unit4type);
                if(axes[i] == null ){
                    showToast(getString(R.string.reset_direction_axis_data));
                    return null;
                }
            }
            CoordinateSystem coordinateSystem;
            // Branches compare the descriptor name with string resources, so descriptor names must
            // match those texts. Each branch passes as many axes as its kind takes (one, two or
            // three) and relies on the descriptor's dimension having filled them.
            if( getString(R.string.LinearCS).equals(csDescriptor.name)){
                coordinateSystem = csFactory.createLinearCS(Collections.singletonMap("name", "LinearCS"), axes[0]);
            }else if( getString(R.string.AffineCS2).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createAffineCS(Collections.singletonMap("name", "AffineCS2"), axes[0],axes[1]);
            }else if( getString(R.string.AffineCS3).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createAffineCS(Collections.singletonMap("name", "AffineCS3"), axes[0],axes[1],axes[2]);
            }else if( getString(R.string.CartesianCS2).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createCartesianCS(Collections.singletonMap("name", "CartesianCS2"), axes[0],axes[1]);
            }else if( getString(R.string.CartesianCS3).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createCartesianCS(Collections.singletonMap("name", "CartesianCS3"), axes[0],axes[1],axes[2]);
            }else if(getString(R.string.CylindricalCS).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createCylindricalCS(Collections.singletonMap("name", "CylindricalCS"), axes[0],axes[1],axes[2]);
            }else if(getString(R.string.EllipsoidalCS3).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createEllipsoidalCS(Collections.singletonMap("name", "EllipsoidalCS3"), axes[0],axes[1],axes[2]);
            }else if( getString(R.string.EllipsoidalCS2).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createEllipsoidalCS(Collections.singletonMap("name", "EllipsoidalCS2"), axes[0],axes[1]);
            }else if( getString(R.string.PolarCS).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createPolarCS(Collections.singletonMap("name", "PolarCS"), axes[0],axes[1]);
            }else if( getString(R.string.SphericalCS).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createSphericalCS(Collections.singletonMap("name", "SphericalCS"), axes[0],axes[1],axes[2]);
            } else if( getString(R.string.VerticalCS).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createVerticalCS(Collections.singletonMap("name", "VerticalCS"), axes[0]);
            } else if( getString(R.string.TimeCS).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createTimeCS(Collections.singletonMap("name", "TimeCS"), axes[0]);
            } else if( getString(R.string.UserDefinedCS2).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createUserDefinedCS(Collections.singletonMap("name", "UserDefinedCS2"), axes[0],axes[1]);
            } else if( getString(R.string.UserDefinedCS3).equals(csDescriptor.name)) {
                coordinateSystem = csFactory.createUserDefinedCS(Collections.singletonMap("name", "UserDefinedCS3"), axes[0],axes[1],axes[2]);
            }else{
                showToast(getString(R.string.defaultCS));
                throw new RuntimeException(getString(R.string.defaultCS));
            }

            if(coordinateSystem == null ){
                showToast(getString(R.string.nodefaultCS));
                return null;
            }

            // The coordinate system and datum are attached only after every axis succeeded;
            // createCrs then combines them with the name set at the top.
            engineeringCrsFactory.coordinateSystem = coordinateSystem;
            engineeringCrsFactory.datum = datum;

        } catch (FactoryException factoryException) {
            factoryException.printStackTrace();
            return null;
        }

        return engineeringCrsFactory.createCrs().toWKT();
    }

    /**
     * Empty text is ignored here and in saveCsValue, so clearing a field keeps the last stored
     * value rather than erasing it.
     */
    private void saveCsName(String cs_name) {
        if (!TextUtils.isEmpty(cs_name)) {
            putValue("Local_cs_name", cs_name);
        }
    }
    private void saveCsValue(String cs_value) {
        if (!TextUtils.isEmpty(cs_value)) {
            putValue("Local_cs_value", cs_value);
        }
    }

    /**
     * A fresh factory is built only to read its descriptor keys; sorting gives the spinner a
     * stable alphabetical order.
     */
    private List<String> loadCsTypeNames() {
        EngineeringCrsFactory engineeringCrsFactory = new EngineeringCrsFactory(apiImplContext());
        List<String> string = new ArrayList<>(engineeringCrsFactory.csDescriptors.keySet());
        Collections.sort(string);
        return string;
    }

    /** 轴名称 */
    private void saveAxisName(String type, int i, String axis_name) {
        if (!TextUtils.isEmpty(axis_name)) {
            putValue("Local_cs_type_" + type + "_name_" + i, axis_name);
        }
    }

    /** 重建轴单位和方向 */
    private void rebuildAxisFields() {
        // Runs on every spinner selection; without a view or a stored String type there is nothing
        // to rebuild.
        View view = getView();
        if (view == null){
            return;
        }
        Object select = getValue("Local_cs_type");
        if( !(select instanceof String)){
            return;
        }

        final String type = (String) select;

        EngineeringCrsFactory engineeringCrsFactory = new EngineeringCrsFactory(apiImplContext());
        EngineeringCrsFactory.CsDescriptor csDescriptor = engineeringCrsFactory.csDescriptors.get(type);

        LinearLayout linearLayout = view.findViewById(R.id.edit_system_local_cs_param);
        // Old rows are removed first, so switching from a three-axis to a two-axis type leaves
        // exactly two rows. New rows start empty and do not show previously stored values.
        linearLayout.removeAllViews();
        assert csDescriptor != null;
        // One row per dimension, with three equal-weight columns: name, direction and unit. Each
        // listener captures the same factory, the type key and its own index, so a pick in row 1
        // writes only axis 1's keys.
        for(int i = 0,csDimension=csDescriptor.dimension; i<csDimension; i++){

            LinearLayout linear = new LinearLayout(getContext());
            linear.setHorizontalGravity(LinearLayout.HORIZONTAL);

            EditText editText = new EditText(getContext());
            editText.setBackground(null);
            editText.setHint(getString(R.string.add_point_label));
            editText.setTextSize(16f);
            editText.setBackgroundResource(R.drawable.border);
            editText.setGravity(Gravity.CENTER);
            final int finalI = i;
            bindEditText(editText, newValue -> {saveAxisName(type,finalI, newValue);});
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            nameParams.gravity = Gravity.CENTER;
            linear.addView(editText,nameParams);

            TextView axisMap= new TextView(getContext());
            axisMap.setHint(getString(R.string.Axis)+i);
            axisMap.setGravity(Gravity.CENTER);
            axisMap.setBackgroundResource(R.drawable.border);
            axisMap.setTextSize(16f);
            SrsItemSecondaryClickListener scl = new SrsItemSecondaryClickListener(this, engineeringCrsFactory, type, i, axisMap);
            axisMap.setOnClickListener(scl);
            LinearLayout.LayoutParams axisParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            axisParams.gravity = Gravity.CENTER;
            linear.addView(axisMap,axisParams);

            TextView unit= new TextView(getContext());
            unit.setHint(getString(R.string.unit));
            unit.setTextSize(16f);
            unit.setBackgroundResource(R.drawable.border);
            unit.setGravity(Gravity.CENTER);
            SrsItemClickListener cl = new SrsItemClickListener(this, engineeringCrsFactory, type, i, unit);
            unit.setOnClickListener(cl);

            LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            unitParams.gravity = Gravity.CENTER;
            linear.addView(unit,unitParams);
            linearLayout.addView(linear,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 设置轴单位 */
    private void saveUnitChoice(String axisName, int i, TextView autoCompleteTextView, String charSequence) {
        // Here the parameter named axisName carries the type key, giving
        // Local_cs_type_<type>_unit_<i>. The chosen text is also shown on the clicked view, so the
        // row displays what was stored.
        putValue("Local_cs_type_" + axisName + "_unit_" + i, charSequence);
        autoCompleteTextView.setText(charSequence);
    }

    /** 设置轴 */
    private void saveAxisChoice(String type, int i, TextView autoCompleteTextView, String text) {
        putValue("Local_cs_type_" + type + "_axis_" + i, text);
        autoCompleteTextView.setText(text);
    }

    /**
     * Offers every unit name in this factory's unitsByName; the stored name is resolved again
     * through unitsByName in buildWkt.
     */
    private void showUnitPicker(EngineeringCrsFactory engineeringCrsFactory, String type, int i , TextView unit, View tagetView) {
        Set<String> set=engineeringCrsFactory.unitsByName.keySet();
        showChoiceDialog(getString(R.string.please_select_Axis_unit), set.toArray(new String[0]), tagetView,getString(R.string.please_select_Axis), (newValue) -> {saveUnitChoice(type, i, unit, newValue);});
    }

    /**
     * Same pattern for directions: the options come from axisDirectionsByName, and the choice is
     * stored under the axis key for this index.
     */
    private void showAxisPicker(EngineeringCrsFactory engineeringCrsFactory, String type, int i , TextView axisMap, View tagetView) {
        Set<String> set=engineeringCrsFactory.axisDirectionsByName.keySet();
        showChoiceDialog(getString(R.string.select_Axis), set.toArray(new String[0]), tagetView,getString(R.string.please_select_Axis), (newValue) -> {saveAxisChoice(type, i, axisMap, newValue);});
    }

    /**
     * Static click listener that holds the fragment and the row data in fields and opens the unit
     * picker for one axis row.
     */
    public static class SrsItemClickListener implements View.OnClickListener{
        private final EngineeringCrsFactory engineeringCrsFactory;
        private final String type;
        private final int i;
        private final LocalCsFragment localCsFragment;
        private final TextView unit;
        public SrsItemClickListener(LocalCsFragment localCsFragment, EngineeringCrsFactory engineeringCrsFactory, String type, int i, TextView unit) {
            this.localCsFragment = localCsFragment;
            this.engineeringCrsFactory = engineeringCrsFactory;
            this.type = type;
            this.i = i;
            this.unit = unit;
        }

        @Override
        public void onClick(View v) {
            localCsFragment.showUnitPicker(engineeringCrsFactory,type, i,unit,v);
        }
    }

    /**
     * Counterpart of SrsItemClickListener for the direction column; it sends clicks to
     * showAxisPicker with the same captured row data.
     */
    public static class SrsItemSecondaryClickListener implements View.OnClickListener{
        private final EngineeringCrsFactory engineeringCrsFactory;
        private final String type;
        private final int i;
        private final LocalCsFragment localCsFragment;
        private final TextView axisMap;

        public SrsItemSecondaryClickListener(LocalCsFragment localCsFragment, EngineeringCrsFactory engineeringCrsFactory, String type, int i, TextView axisMap) {
            this.localCsFragment = localCsFragment;
            this.engineeringCrsFactory = engineeringCrsFactory;
            this.type = type;
            this.i = i;
            this.axisMap = axisMap;
        }

        @Override
        public void onClick(View v) {
            localCsFragment.showAxisPicker(engineeringCrsFactory,type, i,axisMap,v);
        }
    }
}
