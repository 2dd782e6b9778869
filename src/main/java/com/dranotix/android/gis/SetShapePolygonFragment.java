/*
 * Lets the user pick the unit in which polygon areas are shown, and formats areas in that unit.
 * setupSpinner fills a spinner with seven quoted unit labels and selects the one matching the
 * formatter's current area pattern. It also attaches a UnitSelectListener, which writes the chosen
 * label back into the pattern. getAreaFormat is static and is also called from the record detail
 * screen; it reads the same pattern and scales the value to the chosen unit.
 */
package com.dranotix.android.gis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ValueFormatter;

import java.text.DecimalFormat;
import java.util.Vector;

public class SetShapePolygonFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_shape_polygon, container, false);
        setupSpinner(view);
        return view;
    }

    private void setupSpinner(View view) {
        ApiImplContext apiImplContext = this.apiImplContext();
        ValueFormatter unitFormatter = apiImplContext.getApi(ValueFormatter.class);
        Spinner spinner = view.findViewById(R.id.set_shape_polygon_format_sp);
        // List order fixes the spinner positions. Labels keep their quotes so they match the
        // quoted part of the formatter's area pattern.
        Vector<String> units = unitLabels();
        ArrayAdapter adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new UnitSelectListener(unitFormatter));
        if (spinner.getCount() > 0) {
            String areaPattern = unitFormatter.getAreaPattern();
            String unit;
            switch (areaPattern) {
                // An unknown pattern falls through to square metres, the first label.
                default:
                // This case matches ",mmm 'sq.m'". The pattern the listener writes for the first
                // label, ",mmm '平方米'", matches no case and reaches the same branch through
                // default.
                case ",mmm 'sq.m'":
                    unit = "'平方米'";
                    break;
                case ",mmm '平方千米'":
                    unit = "'平方千米'";
                    break;
                case ",mmm '公顷'":
                    unit = "'公顷'";
                    break;
                case ",mmm '公亩'":
                    unit = "'公亩'";
                    break;
                case ",mmm '顷'":
                    unit = "'顷'";
                    break;
                case ",mmm '亩'":
                    unit = "'亩'";
                    break;
                case ",mmm '分'":
                    unit = "'分'";
                    break;
            }
            // indexOf finds the label because each unit string in this switch is spelled exactly
            // as in unitLabels. For ",mmm '亩'" it yields position 5.
            int itemPosition = units.indexOf(unit);
            spinner.setSelection(itemPosition);
        }

    }

    /**
     * Builds a new seven-entry list on each call.
     */
    private Vector<String> unitLabels() {
        Vector<String> unitLabels = new Vector();
        unitLabels.add("'平方米'");
        unitLabels.add("'平方千米'");
        unitLabels.add("'公顷'");
        unitLabels.add("'公亩'");
        unitLabels.add("'顷'");
        unitLabels.add("'亩'");
        unitLabels.add("'分'");
        return unitLabels;
    }

    /**
     * Multiplies areaValue by a fixed factor, rounds the result to a whole number, then formats it
     * with two decimals in the unit named by the formatter's area pattern. With no formatter, or
     * an unknown pattern, it falls back to square metres. If the rounded value is 25000, the 公顷
     * case gives 25000 × 0.0001 = 2.5, printed "2.50公顷", and the 亩 case gives 37.5, printed
     * "37.50亩".
     */
    public static String getAreaFormat(ApiImplContext apiImplContext, double areaValue) {
        ValueFormatter valueFormatter = apiImplContext.getApi(ValueFormatter.class);
        // At least one integer digit and exactly two decimals, with no grouping separators.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // Math.round returns a long that is widened back to double, so every unit below is scaled
        // from a whole number.
        double avalue = Math.round(areaValue * 9.101160000085981E09);
        String areaFormat;
        if (valueFormatter == null) {
            areaFormat = decimalFormat.format(avalue) + "平方米";
        } else {
            String areaPattern = valueFormatter.getAreaPattern();
            switch (areaPattern) {
                case ",mmm '平方千米'":
                    areaFormat = decimalFormat.format(avalue * 1E-6d) + "平方千米";
                    break;
                case ",mmm '公顷'":
                    areaFormat = decimalFormat.format(avalue * 0.0001d) + "公顷";
                    break;
                case ",mmm '公亩'":
                    areaFormat = decimalFormat.format(avalue * 0.01d) + "公亩";
                    break;
                case ",mmm '顷'":
                    areaFormat = decimalFormat.format(avalue * 1.5E-5d) + "顷";
                    break;
                case ",mmm '亩'":
                    areaFormat = decimalFormat.format(avalue * 0.0015d) + "亩";
                    break;
                case ",mmm '分'":
                    areaFormat = decimalFormat.format(avalue * 0.015d) + "分";
                    break;
                default:
                    areaFormat = decimalFormat.format(avalue) + "平方米";
                    break;
            }
        }
        return areaFormat;
    }


}
