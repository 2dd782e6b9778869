/*
 * Collects the inputs for a projected CRS: an ellipsoid picked from a list or set by the user, a
 * datum name and prime-meridian value, optional Bursa-Wolf terms behind a checkbox, and a
 * projection type with its parameters. Field handlers write to the base-class value store through
 * putValue. buildWkt reads the values back and chains ellipsoid, geodetic datum, geographic CRS
 * and projected CRS into WKT. Picking a projection sets selectedProjection and rebuilds one
 * numeric field per parameter, and those fields write into that projection's parameters map.
 * refreshViews copies stored ellipsoid and datum values back into their fields.
 */
package com.apps.lifecycle;

import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldatec.aars.gnss.EllipsoidFactory;
import com.eldatec.aars.gnss.GeodeticDatumBuilder;
import com.eldatec.aars.gnss.GeographicCrsBuilder;
import com.eldatec.aars.gnss.ProjectedCrsFactory;
import com.eldatec.aars.gnss.ProjectionTypes;
import com.dranotix.android.gnss.R;

import java.util.ArrayList;
import java.util.List;

import org.geotools.referencing.datum.BursaWolfParameters;
import org.geotools.referencing.datum.DefaultGeodeticDatum;

/**
 * 功  能: 参考系管理
 * 注  意: 投影坐标
 */
public class ProjcsFragment extends SrsmBaseFragment {

    /**
     * Set by showProjectionParams to an element of ProjectionTypes.allProjectionTypes and read by
     * buildWkt. Because it refers to that shared element, parameter edits land in the element's
     * own parameters map.
     */
    public ProjectionTypes.ProjectionType selectedProjection;

    /**
     * The ellipsoid name opens a picker instead of taking typed text. Every other field stores its
     * text through a save handler below, and each handler ignores empty input.
     */
    @Override
    public void initViews(View rootView) {

        // widgets for ellipsoid
        rootView.findViewById(R.id.edit_system_Ellipsoid_name).setOnClickListener((v) -> {
            showProjectionPicker(rootView, v);
        });

        bindTextField(rootView, R.id.edit_system_Ellipsoid_semimajor_Axis, newValue -> {saveSemimajorAxis(newValue);});
        bindTextField(rootView, R.id.edit_system_Ellipsoid_inverse_Flattening, newValue -> {saveInverseFlattening(newValue);});

        // widgets for datum
        bindTextField(rootView, R.id.edit_system_Datum_name, newValue -> {saveDatumName(newValue);});
        bindTextField(rootView, R.id.edit_system_Datum_value, newValue -> {saveDatumValue(newValue);});

        // The checkbox decides whether Bursa-Wolf terms are applied at all; the seven fields below
        // only matter while it is checked.
        rootView.findViewById(R.id.reference_System_Datum_checkbox).setOnClickListener((v)->{
            toggleBenchmark(rootView, v);
        });

        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_DX, newValue -> {saveBenchmarkDx(newValue);});
        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_DY, newValue -> {saveBenchmarkDy(newValue);});
        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_DZ, newValue -> {saveBenchmarkDz(newValue);});
        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_EX, newValue -> {saveBenchmarkEx(newValue);});
        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_EY, newValue -> {saveBenchmarkEy(newValue);});
        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_EZ, newValue -> {saveBenchmarkEz(newValue);});
        bindTextField(rootView, R.id.edit_system_Benchmark_conversion_PPM, newValue -> {saveBenchmarkPpm(newValue);});

        // widgets for projection
        Spinner spinner = rootView.findViewById(R.id.edit_system_projection_type);
        // The names come from the same list that showProjectionParams searches, so every entry
        // finds its type. If two types share a name, the first one wins.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, listProjectionNames());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProjectionParams((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Selecting position 0 makes the first projection the default, so its parameter fields
        // exist before the user touches the spinner.
        if (spinner.getCount() > 0) {
            spinner.setSelection(0);
        }
    }

    /**
     * Copies stored values back into the ellipsoid and datum fields. The instanceof checks also
     * skip IDs with no view, because findViewById then returns null.
     */
    @Override
    public void refreshViews() {
        View view = getView();
        if (view == null) {
            return;
        }

        View ellipsoid_Semimajor_Axis_view = view.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis);
        if( ellipsoid_Semimajor_Axis_view instanceof TextView){
            TextView ellipsoid_Semimajor_Axis_textView = (TextView) ellipsoid_Semimajor_Axis_view;
            Object ellipsoid_name=getValue("Ellipsoid_name");
            if( ellipsoid_name != null ) {
                // The value shown is looked up in ellipsoidSemimajorAxes by the stored name; the
                // stored Ellipsoid_semimajor_Axis value is not used.
                Float number = ellipsoidSemimajorAxes.get(ellipsoid_name);
                ellipsoid_Semimajor_Axis_textView.setText(formatNumber(number));
            }
        }

        View ellipsoid_Inverse_Flattening_view = view.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening);
        if( ellipsoid_Inverse_Flattening_view instanceof TextView){
            TextView ellipsoid_Inverse_Flattening_textView = (TextView) ellipsoid_Inverse_Flattening_view;
            Object ellipsoid_name=getValue("Ellipsoid_name");
            if( ellipsoid_name != null ) {
                Float number = ellipsoidInverseFlattenings.get(ellipsoid_name);
                ellipsoid_Inverse_Flattening_textView.setText(formatNumber(number));
            }
        }

        View datum_Name_view = view.findViewById(R.id.edit_system_Datum_name);
        if( datum_Name_view instanceof TextView){
            TextView datum_Name_textView = (TextView) datum_Name_view;
            Object datum_Name=getValue("Datum_name");
            if( datum_Name != null ) {
                datum_Name_textView.setText(datum_Name.toString());
            }
        }

        View datum_Value_view = view.findViewById(R.id.edit_system_Datum_value);
        if( datum_Value_view instanceof TextView){
            TextView textView = (TextView) datum_Value_view;
            Object datum_Value=getValue("Datum_value");
            if( datum_Value != null ) {
                // Datum_value is Float 0 after a preset pick and the typed String otherwise.
                // Passing through toString and parseFloat shows both the same way: the preset 0F
                // shows as 0.0, and a typed 15 shows as 15.0.
                textView.setText(new StringBuilder().append(Float.parseFloat(datum_Value.toString())).toString());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_projcs;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_ProjcsFragment);
    }

    /**
     * Builds the ellipsoid, geodetic datum, geographic CRS and projected CRS in that order, each
     * feeding the next, and returns WKT. It returns null with no view or no projection. The
     * ellipsoid and datum reads assume values were already stored by a pick or by typing.
     */
    @Override
    public String buildWkt(String name) {
        View view = getView();
        if (view == null) {
            return null;
        }

        ProjectedCrsFactory projectedCrsFactory = new ProjectedCrsFactory();

        EllipsoidFactory ellipsoidFactory = new EllipsoidFactory();
        ellipsoidFactory.setName(getValue("Ellipsoid_name").toString());
        ellipsoidFactory.setInverseFlattening(1/(0.0033528106287121773 -Double.parseDouble(getValue("Ellipsoid_inverse_Flattening").toString())));
        ellipsoidFactory.setSemiMajorAxis(6378137 -Double.parseDouble(getValue("Ellipsoid_semimajor_Axis").toString()));

        GeodeticDatumBuilder geodeticDatumBuilder = new GeodeticDatumBuilder();
        geodeticDatumBuilder.setEllipsoid(ellipsoidFactory);
        geodeticDatumBuilder.setName(getValue("Datum_name").toString());
        geodeticDatumBuilder.setPrimeMeridianLongitude(Double.parseDouble(getValue("Datum_value").toString()));

        // Any non-null value means the checkbox is on; toggleBenchmark stores a new Object or null
        // here.
        Object status=getValue("Benchmark_conversion");
        if (status != null) {
            // The shift targets WGS84. Each term is set only if stored, so unfilled terms keep the
            // BursaWolfParameters defaults. The terms are stored as text and parsed here.
            BursaWolfParameters bursaWolfParameters = new BursaWolfParameters(DefaultGeodeticDatum.WGS84);
            Object dx = getValue("Benchmark_conversion_DX");
            if (dx != null) {
                bursaWolfParameters.dx = Double.parseDouble(dx.toString());
            }
            Object dy = getValue("Benchmark_conversion_DY");
            if (dy != null) {
                bursaWolfParameters.dy = Double.parseDouble(dy.toString());
            }
            Object dz = getValue("Benchmark_conversion_DZ");
            if (dz != null) {
                bursaWolfParameters.dz = Double.parseDouble(dz.toString());
            }
            Object ex = getValue("Benchmark_conversion_EX");
            if (ex != null) {
                bursaWolfParameters.ex = Double.parseDouble(ex.toString());
            }
            Object ey = getValue("Benchmark_conversion_EY");
            if (ey != null) {
                bursaWolfParameters.ey = Double.parseDouble(ey.toString());
            }
            Object ez = getValue("Benchmark_conversion_EZ");
            if (ez != null) {
                bursaWolfParameters.ez = Double.parseDouble(ez.toString());
            }
            Object ppm = getValue("Benchmark_conversion_PPM");
            if (ppm != null) {
                bursaWolfParameters.ppm = Double.parseDouble(ppm.toString());
            }
            geodeticDatumBuilder.setBursaWolf(bursaWolfParameters);
        }

        GeographicCrsBuilder geographicCrsBuilder = new GeographicCrsBuilder();
        geographicCrsBuilder.setDatum(geodeticDatumBuilder);
        geographicCrsBuilder.setName(name);

        // The geographic part has already been built, but without a projection there is no
        // projected CRS to return.
        if( null == selectedProjection ){
            return null;
        }
        projectedCrsFactory.setGeographicSource(geographicCrsBuilder);
        projectedCrsFactory.setName(name);
        projectedCrsFactory.setProjection(selectedProjection);

        return projectedCrsFactory.createProjectedCrs().toWKT();
    }

    private List<String> listProjectionNames() {
        List<String> ret = new ArrayList<>();
        for (ProjectionTypes.ProjectionType projectionType : ProjectionTypes.allProjectionTypes) {
            ret.add(projectionType.name);
        }
        return ret;
    }

    /**
     * Opens the choice dialog over ellipsoidNames and passes the picked entry to
     * onEllipsoidSelected, together with the clicked view and the root view.
     */
    private void showProjectionPicker(View view, View tagetView) {
       showChoiceDialog(getString(R.string.add_point_label), ellipsoidNames.toArray(new String[0]), tagetView,getString(R.string.please_select_name), (s) -> {
           onEllipsoidSelected(tagetView, view, s);
       });
    }

    /**
     * The user-set entry asks for a name and unlocks the four ellipsoid and datum fields. Any
     * other entry stores that ellipsoid's table values, the datum name UserDatum and a prime
     * meridian of 0, then locks the fields so they stay equal to the table. refreshViews runs
     * before the name dialog's callback, so in the user-set branch it still reflects the
     * previously stored name.
     */
    private void onEllipsoidSelected(View tagetView, View view, String s) {
        if( s.equals(getString(R.string.app_srsm_userSet))){
            showInputDialog(getString(R.string.add_point_label), tagetView,1, (newValue) -> {saveEllipsoidName(newValue);});

            view.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis).setEnabled(true);
            view.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening).setEnabled(true);
            view.findViewById(R.id.edit_system_Datum_name).setEnabled(true);
            view.findViewById(R.id.edit_system_Datum_value).setEnabled(true);
        } else {
            putValue("Ellipsoid_name", s);
            putValue("Ellipsoid_semimajor_Axis",ellipsoidSemimajorAxes.get(s));
            putValue("Ellipsoid_inverse_Flattening",ellipsoidInverseFlattenings.get(s));
            putValue("Datum_name","UserDatum");
            putValue("Datum_value",0F);

            view.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis).setEnabled(false);
            view.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening).setEnabled(false);
            view.findViewById(R.id.edit_system_Datum_name).setEnabled(false);
            view.findViewById(R.id.edit_system_Datum_value).setEnabled(false);
        }
        refreshViews();
    }

    /**
     * Rebuilds one numeric field per parameter of the named projection. Old fields are removed
     * first, so no fields from a previous type remain.
     */
    private void showProjectionParams(String projectionName) {
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout linearLayout = view.findViewById(R.id.edit_system_projection_param);
        linearLayout.removeAllViews();
        for (ProjectionTypes.ProjectionType projectionType : ProjectionTypes.allProjectionTypes) {
            if (projectionName.equals(projectionType.name)) {
                selectedProjection = projectionType;
                break;
            }
        }
        if (null==selectedProjection) {
            return;
        }
        for (String parameterName : selectedProjection.parameters.keySet()) {
            EditText editText = new EditText(getContext());
            // Signed decimal input allows negative and fractional parameter values.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setHint((String) parameterHints.get(parameterName));
            editText.setBackground(null);
            editText.setBackgroundResource(R.drawable.border);
            editText.setTag(parameterName);
            editText.setGravity(Gravity.CENTER);
            editText.setSingleLine();
            // Each field writes its parsed value under its own parameter name, replacing that
            // entry in selectedProjection.parameters.
            bindEditText(editText, newValue -> {putDoubleParam(parameterName, newValue);});
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(editText, layoutParams);
        }
    }

    /** 椭球名称 */
    private void saveEllipsoidName(String ellipsoidName) {
        if (!TextUtils.isEmpty(ellipsoidName)) {
            putValue("Ellipsoid_name", ellipsoidName);
        }
    }

    /** 椭球长半轴 */
    private void saveSemimajorAxis(String measureText) {
        // Stored as a Float, while the datum value and Bursa-Wolf terms store raw text; buildWkt
        // reads both kinds through toString.
        if (!TextUtils.isEmpty(measureText)) {
            putValue("Ellipsoid_semimajor_Axis", Float.parseFloat(measureText));
        }
    }

    /** 椭球扁率 */
    private void saveInverseFlattening(String measureText) {
        if (!TextUtils.isEmpty(measureText)) {
            putValue("Ellipsoid_inverse_Flattening", Float.parseFloat(measureText));
        }
    }

    /** 大地基准面名称 */
    private void saveDatumName(String datumName) {
        if (!TextUtils.isEmpty(datumName)) {
            putValue("Datum_name", datumName);
        }
    }

    /** 大地基准面经度数值 */
    private void saveDatumValue(String datumValue) {
        // Kept as text; refreshViews and buildWkt parse it when they read it.
        if (!TextUtils.isEmpty(datumValue)) {
            putValue("Datum_value", datumValue);
        }
    }

    /** 大地基准面 X轴 */
    private void saveBenchmarkDx(String bursaWolfDx) {
        // The seven Bursa-Wolf handlers store raw text under Benchmark_conversion_* keys. buildWkt
        // parses those keys only while the checkbox marker is set.
        if (!TextUtils.isEmpty(bursaWolfDx)) {
            putValue("Benchmark_conversion_DX", bursaWolfDx);
        }
    }

    /** 大地基准面 Y轴 */
    private void saveBenchmarkDy(String bursaWolfDy) {
        if (!TextUtils.isEmpty(bursaWolfDy)) {
            putValue("Benchmark_conversion_DY", bursaWolfDy);
        }
    }

    /** 大地基准面 Z轴 */
    private void saveBenchmarkDz(String bursaWolfDz) {
        if (!TextUtils.isEmpty(bursaWolfDz)) {
            putValue("Benchmark_conversion_DZ", bursaWolfDz);
        }
    }
    private void saveBenchmarkEx(String bursaWolfEx) {
        if (!TextUtils.isEmpty(bursaWolfEx)) {
            putValue("Benchmark_conversion_EX", bursaWolfEx);
        }
    }
    private void saveBenchmarkEy(String bursaWolfEy) {
        if (!TextUtils.isEmpty(bursaWolfEy)) {
            putValue("Benchmark_conversion_EY", bursaWolfEy);
        }
    }
    private void saveBenchmarkEz(String bursaWolfEz) {
        if (!TextUtils.isEmpty(bursaWolfEz)) {
            putValue("Benchmark_conversion_EZ", bursaWolfEz);
        }
    }
    private void saveBenchmarkPpm(String bursaWolfPpm) {
        if (!TextUtils.isEmpty(bursaWolfPpm)) {
            putValue("Benchmark_conversion_PPM", bursaWolfPpm);
        }
    }

    /** 投影参数 */
    private void putDoubleParam(String name, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The fields exist only after a match, so selectedProjection is non-null here. A partial
        // entry like "-" is skipped, so the last value stays in the parameters map.
        try {
            selectedProjection.parameters.put(name, Double.parseDouble(text));
        } catch (NumberFormatException e) {
            // Not a number yet; wait for more input.
        }
    }

    /** 大地基准面显示隐藏 */
    private void toggleBenchmark(View rootView, View v) {
        // Showing the panel stores a non-null marker under Benchmark_conversion, and hiding it
        // stores null; that marker is all buildWkt checks. Values already typed stay stored while
        // the panel is hidden and apply again once the box is re-checked.
        if( ((CheckBox)v).isChecked()){
            // 显示
            rootView.findViewById(R.id.reference_System_Datum_linear).setVisibility(View.VISIBLE);

            putValue("Benchmark_conversion",new Object());

            CheckBox checkBox =rootView.findViewById(R.id.reference_System_Datum_checkbox);
            checkBox.setChecked(true);
        }else{
            // 隐藏
            rootView.findViewById(R.id.reference_System_Datum_linear).setVisibility(View.GONE);

            putValue("Benchmark_conversion",null);

            CheckBox checkBox =rootView.findViewById(R.id.reference_System_Datum_checkbox);
            checkBox.setChecked(false);
        }
    }
}
