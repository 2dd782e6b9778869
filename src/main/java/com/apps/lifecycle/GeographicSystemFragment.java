/*
 * Edits the parameters of a geographic coordinate reference system and renders them as WKT. Field
 * listeners store text through setters into the inherited key-value store. The ellipsoid picker
 * either fills values from the preset tables and locks the fields, or opens them for manual entry.
 * A checkbox toggles a marker that buildWkt checks before adding Bursa-Wolf shift parameters.
 * refreshViews writes stored values back into the fields, skipping ellipsoid names that are not in
 * the tables and showing a non-numeric datum value as typed.
 */
package com.apps.lifecycle;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldatec.aars.gnss.EllipsoidFactory;
import com.eldatec.aars.gnss.GeodeticDatumBuilder;
import com.eldatec.aars.gnss.GeographicCrsBuilder;
import com.dranotix.android.gnss.R;

import org.geotools.referencing.datum.BursaWolfParameters;
import org.geotools.referencing.datum.DefaultGeodeticDatum;

public class GeographicSystemFragment extends AbstractSrsmFragment {

    /**
     * The tapped field becomes the dialog's anchor. Because the lambda passes it first,
     * onEllipsoidSelected receives it as contentView and receives the root view as v.
     */
    private void showEllipsoidPicker(View contentView, View v) {
        showChoiceDialog(
                getString(R.string.feature_attributes_label),
                ellipsoidNames.toArray(new String[0]),
                v,
                getString(R.string.please_select_name),
                name -> onEllipsoidSelected(v, contentView, name));
    }

    /**
     * The user-set entry asks for a name through setEllipsoidName and unlocks the four ellipsoid
     * and datum fields. A preset name stores its table values, resets the datum and locks those
     * fields. refreshViews runs in both cases.
     */
    private void onEllipsoidSelected(View contentView, View v, final String ellipsoidName) {
        if (ellipsoidName.equals(getString(R.string.app_srsm_userSet))) {
            showInputDialog(getString(R.string.feature_attributes_label), contentView, android.text.InputType.TYPE_CLASS_TEXT, this::setEllipsoidName);
            v.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis).setEnabled(true);
            v.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening).setEnabled(true);
            v.findViewById(R.id.edit_system_Datum_name).setEnabled(true);
            v.findViewById(R.id.edit_system_Datum_value).setEnabled(true);
        } else {
            putValue("Ellipsoid_name", ellipsoidName);
            putValue("Ellipsoid_semimajor_Axis", ellipsoidSemimajorAxes.get(ellipsoidName));
            putValue("Ellipsoid_inverse_Flattening", ellipsoidInverseFlattenings.get(ellipsoidName));
            putValue("Datum_name", "UserDatum");
            // Resets the datum for any preset. buildWkt passes Datum_value to
            // setPrimeMeridianLongitude, so the prime meridian becomes 0.
            putValue("Datum_value", 0f);
            
            v.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis).setEnabled(false);
            v.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening).setEnabled(false);
            v.findViewById(R.id.edit_system_Datum_name).setEnabled(false);
            v.findViewById(R.id.edit_system_Datum_value).setEnabled(false);
        }
        refreshViews();
    }

    /**
     * Empty input is skipped, so an emptied field leaves the previous value stored. The value
     * stays a string until buildWkt parses it.
     */
    private void setBenchmarkDz(final String value) {
        // 设置Z轴偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_DZ", value);
        }
    }

    /**
     * Wires text fields to their setters, and wires the ellipsoid name field and the datum
     * checkbox to click handlers.
     */
    @Override
    public void initViews(View v) {
        v.findViewById(R.id.edit_system_Ellipsoid_name).setOnClickListener(clicked -> showEllipsoidPicker(v, clicked));
        bindTextField(v, R.id.edit_system_Ellipsoid_semimajor_Axis, this::setEllipsoidSemimajorAxis);
        bindTextField(v, R.id.edit_system_Ellipsoid_inverse_Flattening, this::setEllipsoidInverseFlattening);
        bindTextField(v, R.id.edit_system_Datum_name, this::setDatumName);
        bindTextField(v, R.id.edit_system_Datum_value, this::setDatumValue);
        v.findViewById(R.id.reference_System_Datum_checkbox).setOnClickListener(checkbox-> onDatumCheckChanged(v,checkbox));
        bindTextField(v, R.id.edit_system_Benchmark_conversion_DX, this::setBenchmarkDx);
        bindTextField(v, R.id.edit_system_Benchmark_conversion_DY, this::setBenchmarkDy);
        bindTextField(v, R.id.edit_system_Benchmark_conversion_DZ, this::setBenchmarkDz);
        bindTextField(v, R.id.edit_system_Benchmark_conversion_EX, this::setBenchmarkEx);
        bindTextField(v, R.id.edit_system_Benchmark_conversion_EY, this::setBenchmarkEy);
        bindTextField(v, R.id.edit_system_Benchmark_conversion_EZ, this::setBenchmarkEz);
        bindTextField(v, R.id.edit_system_Benchmark_conversion_PPM, this::setBenchmarkPpm);
    }

    private void setBenchmarkEx(final String value) {
        // 设置X轴旋转量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_EX", value);
        }
    }

    private void setBenchmarkEy(final String value) {
        // 设置Y轴旋转量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_EY", value);
        }
    }

    private void setBenchmarkEz(final String value) {
        // 设置Z轴旋转量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_EZ", value);
        }
    }

    private void setBenchmarkPpm(final String value){
        // 设置尺度偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_PPM",value);
        }
    }

    /**
     * A checked box shows the parameter area and stores a new Object as the "Benchmark_conversion"
     * flag; unchecking hides the area and stores null. The individual parameters are kept either
     * way, and only the flag decides whether buildWkt uses them.
     */
    private void onDatumCheckChanged(View v,View checkbox) {
        if (((CheckBox)checkbox).isChecked()) {
            v.findViewById(R.id.reference_System_Datum_linear).setVisibility(View.VISIBLE);
            // 作为标记，生成wkt时据此判断是否设置转换参数
            putValue("Benchmark_conversion",new Object());
            ((CheckBox)v.findViewById(R.id.reference_System_Datum_checkbox)).setChecked(true);
        }else{
            //隐藏参数区并清除标记
            v.findViewById(R.id.reference_System_Datum_linear).setVisibility(View.GONE);
            putValue("Benchmark_conversion",null);
            ((CheckBox)v.findViewById(R.id.reference_System_Datum_checkbox)).setChecked(false);
        }
    }

    /**
     * Parsed to Float immediately, so text that is not a number throws NumberFormatException at
     * this point.
     */
    private void setEllipsoidSemimajorAxis(String value) {
        // 设置长半轴
        if (!TextUtils.isEmpty(value)) {
            putValue("Ellipsoid_semimajor_Axis",Float.parseFloat(value));
        }
    }

    private void setEllipsoidInverseFlattening(String value) {
        // 设置逆扁率
        if (!TextUtils.isEmpty(value)) {
            putValue("Ellipsoid_inverse_Flattening",Float.parseFloat(value));
        }
    }

    private void setDatumName(String value) {
        // 设置基准面名称
        if (!TextUtils.isEmpty(value)) {
            putValue("Datum_name",value);
        }
    }

    /**
     * Kept as raw text; refreshViews catches a failed float parse and shows this text unchanged.
     */
    private void setDatumValue(String value) {
        // 设置基准面值
        if (!TextUtils.isEmpty(value)) {
            putValue("Datum_value",value);
        }
    }

    private void setBenchmarkDx(String value) {
        // 设置X轴偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_DX",value);
        }
    }

    private void setBenchmarkDy(String value) {
        // 设置Y轴偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_DY",value);
        }
    }

    private void setEllipsoidName(String value) {
        // 设置椭球名称
        if (!TextUtils.isEmpty(value)) {
            putValue("Ellipsoid_name",value);
        }
    }

    /**
     * Combines the ellipsoid, datum and optional Bursa-Wolf parameters into a geographic CRS named
     * theName and returns it as WKT. The name, both ellipsoid numbers, the datum name and the
     * datum value must be stored, or toString on a null value throws.
     */
    @Override
    public String buildWkt(String theName)
    {
        // 创建地理坐标系
        GeographicCrsBuilder geoCSBuilder = new GeographicCrsBuilder();
        // The stored values act as offsets from WGS-84. With both inputs 0 the ellipsoid is
        // 6378137 m with inverse flattening ≈ 298.257223563. A flattening input of 0.0001 gives 1
        // / 0.0032528106… ≈ 307.43.
        EllipsoidFactory ellipsoidFactory = new EllipsoidFactory();

        //椭球名称
        ellipsoidFactory.setName(getValue("Ellipsoid_name").toString());

        //逆扁率 (WGS-84扁率减去输入值后取倒数)
        ellipsoidFactory.setInverseFlattening(1 / (0.0033528106287121773 - Double.parseDouble(getValue("Ellipsoid_inverse_Flattening").toString())));

        //长半轴
        ellipsoidFactory.setSemiMajorAxis(6.378137E06 - Double.parseDouble(getValue("Ellipsoid_semimajor_Axis").toString()));

        // 创建基准面对象
        GeodeticDatumBuilder obj = new GeodeticDatumBuilder();

        //椭球参数
        obj.setEllipsoid(ellipsoidFactory);

        //基准面名称
        obj.setName(getValue("Datum_name").toString());

        //本初子午线
        obj.setPrimeMeridianLongitude(Double.parseDouble(getValue("Datum_value").toString()));

        // Runs only while the checkbox flag is set. Each key that was never stored leaves that
        // BursaWolfParameters field as the constructor set it, relative to WGS84.
        if (getValue("Benchmark_conversion") != null) {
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
            obj.setBursaWolf(bursaWolfParameters);
        }


        //添加基准面
        geoCSBuilder.setDatum(obj);

        geoCSBuilder.setName(theName);

        return geoCSBuilder.build().toWKT();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_geogcs;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_GeogcsFragment);
    }

    /**
     * Needs a created view and returns otherwise. The lint suppression covers setting text built
     * by string concatenation.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void refreshViews() {
        View v = getView();
        if (v == null) {
            return;
        }

        View view = v.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object ellipsoid_name = this.getValue("Ellipsoid_name");
            // A user-typed ellipsoid name has no table entry, so this check leaves the field as
            // the user typed it instead of overwriting it.
            if (ellipsoid_name != null && ellipsoidSemimajorAxes.get(ellipsoid_name) != null) {
                editText.setText(formatFloat(ellipsoidSemimajorAxes.get(ellipsoid_name).floatValue()));
            }
        }

        view = v.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object ellipsoid_name = this.getValue("Ellipsoid_name");
            if (ellipsoid_name != null && ellipsoidInverseFlattenings.get(ellipsoid_name) != null) {
                editText.setText(formatFloat(ellipsoidInverseFlattenings.get(ellipsoid_name).floatValue()));
            }
        }

        view = v.findViewById(R.id.edit_system_Datum_name);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object value =  this.getValue("Datum_name");
            if (value != null) {
                editText.setText(value.toString());
            }
        }

        view = v.findViewById(R.id.edit_system_Datum_value);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object value =  this.getValue("Datum_value");
            if (value != null) {
                String text = value.toString();
                // Numeric text is normalised, so "5" becomes "5.0". Text that does not parse is
                // shown as typed rather than throwing.
                try {
                    editText.setText( Float.parseFloat(text) +"");
                } catch (NumberFormatException e) {
                    editText.setText(text);
                }
            }
        }
    }
}
