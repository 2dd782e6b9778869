/*
 * Edits the parameters of a geocentric coordinate reference system and turns them into WKT.
 * initViews wires each input field to a setter that writes into the key-value store inherited from
 * the base fragment. The ellipsoid picker either copies a preset from the inherited ellipsoid
 * tables and locks the fields, or unlocks them for manual entry. A checkbox sets or clears a
 * marker key that decides whether buildWkt attaches Bursa-Wolf datum shift parameters.
 * refreshViews copies stored values back into the text fields, and buildWkt reads the same keys,
 * so every key it dereferences must be stored before it runs.
 */
package com.apps.lifecycle;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldatec.aars.gnss.EllipsoidFactory;
import com.eldatec.aars.gnss.GeocentricCrsBuilder;
import com.eldatec.aars.gnss.GeodeticDatumBuilder;
import com.dranotix.android.gnss.R;

import org.geotools.referencing.datum.BursaWolfParameters;
import org.geotools.referencing.datum.DefaultGeodeticDatum;

public class GeocentricSystemFragment extends AbstractSrsmFragment {

    /**
     * Shows the names from ellipsoidNames in a choice dialog for the tapped field. The lambda
     * passes v before contentView, so in onEllipsoidSelected the tapped field arrives as
     * contentView and the root view arrives as v.
     */
    private void showEllipsoidPicker(View contentView, View v) {
        showChoiceDialog(
                getString(R.string.add_point_label),
                ellipsoidNames.toArray(new String[0]),
                v,
                getString(R.string.please_select_name),
                name -> onEllipsoidSelected(v, contentView, name));
    }

    /**
     * Picking the user-set entry opens a text dialog whose result goes to setEllipsoidName, and it
     * enables the axis, flattening and datum fields for typing. Any other name copies its axis and
     * inverse flattening from the preset tables, resets the datum and disables those four fields.
     * Both branches end in refreshViews, so the fields show what was just stored.
     */
    private void onEllipsoidSelected(View contentView, View v, final String ellipsoidName) {
        if (ellipsoidName.equals(getString(R.string.app_srsm_userSet))) {
            showInputDialog(getString(R.string.add_point_label), contentView, android.text.InputType.TYPE_CLASS_TEXT, this::setEllipsoidName);
            v.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis).setEnabled(true);
            v.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening).setEnabled(true);
            v.findViewById(R.id.edit_system_Datum_name).setEnabled(true);
            v.findViewById(R.id.edit_system_Datum_value).setEnabled(true);
        } else {
            putValue("Ellipsoid_name", ellipsoidName);
            putValue("Ellipsoid_semimajor_Axis", ellipsoidSemimajorAxes.get(ellipsoidName));
            putValue("Ellipsoid_inverse_Flattening", ellipsoidInverseFlattenings.get(ellipsoidName));
            // For a preset, these two values overwrite any datum typed earlier, because the datum
            // fields are locked afterwards. buildWkt later uses Datum_value as the prime meridian
            // longitude, so a preset gives longitude 0.
            putValue("Datum_name", "UserDatum");
            putValue("Datum_value", 0f);

            v.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis).setEnabled(false);
            v.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening).setEnabled(false);
            v.findViewById(R.id.edit_system_Datum_name).setEnabled(false);
            v.findViewById(R.id.edit_system_Datum_value).setEnabled(false);
        }
        refreshViews();
    }

    /**
     * Like every setter here, this ignores empty text, so clearing a field keeps the last stored
     * value. The shift is stored as the raw string and is only parsed when buildWkt runs.
     */
    private void setBenchmarkDz(final String value) {
        // 设置Z轴偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_DZ", value);
        }
    }

    /**
     * Each bindTextField pairs a field ID with the setter that stores its text. The ellipsoid name
     * field and the datum checkbox get click listeners instead.
     */
    @Override
    public void initViews(View v) {
        v.findViewById(R.id.edit_system_Ellipsoid_name).setOnClickListener(clicked -> showEllipsoidPicker(v, clicked));
        bindTextField(v, R.id.edit_system_Ellipsoid_semimajor_Axis, this::setEllipsoidSemimajorAxis);
        bindTextField(v, R.id.edit_system_Ellipsoid_inverse_Flattening, this::setEllipsoidInverseFlattening);
        bindTextField(v, R.id.edit_system_Datum_name, this::setDatumName);
        bindTextField(v, R.id.edit_system_Datum_value, this::setDatumValue);
        v.findViewById(R.id.reference_System_Datum_checkbox).setOnClickListener(checkbox -> onDatumCheckChanged(v, checkbox));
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

    private void setBenchmarkPpm(final String value) {
        // 设置尺度偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_PPM", value);
        }
    }

    /**
     * Shows or hides the parameter area and sets the "Benchmark_conversion" marker to a fresh
     * Object or to null. buildWkt only tests the marker for null, so the DX to PPM values stay
     * stored while the area is hidden and are used again once the box is re-checked.
     */
    private void onDatumCheckChanged(View v, View checkbox) {
        if (((CheckBox) checkbox).isChecked()) {
            v.findViewById(R.id.reference_System_Datum_linear).setVisibility(View.VISIBLE);
            // 作为标记，生成wkt时据此判断是否设置转换参数
            putValue("Benchmark_conversion", new Object());
            ((CheckBox) v.findViewById(R.id.reference_System_Datum_checkbox)).setChecked(true);
        } else {
            //隐藏参数区并清除标记
            v.findViewById(R.id.reference_System_Datum_linear).setVisibility(View.GONE);
            putValue("Benchmark_conversion", null);
            ((CheckBox) v.findViewById(R.id.reference_System_Datum_checkbox)).setChecked(false);
        }
    }

    /**
     * Stores a Float rather than the string, so a non-numeric entry throws NumberFormatException
     * here rather than in buildWkt.
     */
    private void setEllipsoidSemimajorAxis(String value) {
        // 设置长半轴
        if (!TextUtils.isEmpty(value)) {
            putValue("Ellipsoid_semimajor_Axis", Float.parseFloat(value));
        }
    }

    private void setEllipsoidInverseFlattening(String value) {
        // 设置逆扁率
        if (!TextUtils.isEmpty(value)) {
            putValue("Ellipsoid_inverse_Flattening", Float.parseFloat(value));
        }
    }

    private void setDatumName(String value) {
        // 设置基准面名称
        if (!TextUtils.isEmpty(value)) {
            putValue("Datum_name", value);
        }
    }

    /**
     * Stored as text; refreshViews parses it back with Float.parseFloat, so "12" is shown as
     * "12.0".
     */
    private void setDatumValue(String value) {
        // 设置基准面值
        if (!TextUtils.isEmpty(value)) {
            putValue("Datum_value", value);
        }
    }

    private void setBenchmarkDx(String value) {
        // 设置X轴偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_DX", value);
        }
    }

    private void setBenchmarkDy(String value) {
        // 设置Y轴偏移量
        if (!TextUtils.isEmpty(value)) {
            putValue("Benchmark_conversion_DY", value);
        }
    }

    private void setEllipsoidName(String value) {
        // 设置椭球名称
        if (!TextUtils.isEmpty(value)) {
            putValue("Ellipsoid_name", value);
        }
    }

    /**
     * Builds a geocentric CRS named theName from the ellipsoid, the datum and, if enabled,
     * Bursa-Wolf parameters, and returns its WKT. Ellipsoid_name, both ellipsoid numbers,
     * Datum_name and Datum_value must all be stored, because a null from getValue makes toString
     * throw.
     */
    @Override
    public String buildWkt(String theName) {
        // 创建地心坐标系
        GeocentricCrsBuilder geCCSBuilder = new GeocentricCrsBuilder();
        // The stored numbers are read as differences from WGS-84. An inverse-flattening input of 0
        // gives 1 / 0.0033528106287121773 ≈ 298.257223563, and a semimajor input of 0 gives
        // 6378137 m. A semimajor input of 100 gives 6378037 m.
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

        // Applies only when the checkbox marker is set. The parameters target WGS84, and any
        // shift, rotation or scale key left unset keeps the value the BursaWolfParameters
        // constructor gave it. Stored text that is not a number makes parseDouble throw
        // NumberFormatException.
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
        geCCSBuilder.setDatum(obj);

        geCCSBuilder.setName(theName);

        return geCCSBuilder.build().toWKT();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_srsm_geoccs;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_srsm_GeoccsFragment);
    }

    /**
     * Returns early when the fragment has no view yet. The two ellipsoid fields are filled from
     * the preset tables, looked up by the stored name, not from the stored axis and flattening
     * values.
     */
    @Override
    public void refreshViews() {
        View v = getView();
        if (v == null) {
            return;
        }

        View view = v.findViewById(R.id.edit_system_Ellipsoid_semimajor_Axis);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object ellipsoid_name = this.getValue("Ellipsoid_name");
            if (ellipsoid_name != null) {
                editText.setText(formatFloat(ellipsoidSemimajorAxes.get(ellipsoid_name).floatValue()));
            }
        }

        view = v.findViewById(R.id.edit_system_Ellipsoid_inverse_Flattening);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object ellipsoid_name = this.getValue("Ellipsoid_name");
            if (ellipsoid_name != null) {
                editText.setText(formatFloat(ellipsoidInverseFlattenings.get(ellipsoid_name).floatValue()));
            }
        }

        view = v.findViewById(R.id.edit_system_Datum_name);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object value = this.getValue("Datum_name");
            if (value != null) {
                editText.setText(value.toString());
            }
        }

        view = v.findViewById(R.id.edit_system_Datum_value);
        if (view instanceof TextView) {
            TextView editText = (TextView) view;
            Object value = this.getValue("Datum_value");
            if (value != null) {
                String text = value.toString();
                // A stored 0f and a stored "12" both come out as decimal strings, "0.0" and
                // "12.0".
                editText.setText(Float.parseFloat(text) + "");
            }
        }
    }
}
