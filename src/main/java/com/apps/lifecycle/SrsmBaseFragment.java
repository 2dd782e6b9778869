package com.apps.lifecycle;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotix.android.gnss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the tabs of the CRS editor (SystemEditFragment). A tab keeps the values typed or picked
 * under string keys, binds its widgets once its layout is inflated, and turns the values into WKT
 * in buildWkt.
 */
public abstract class SrsmBaseFragment extends BaseFragment {

    /** Told the system name a tab picks, so the editor can fill its name field. */
    public interface SrsEditorListener {
        void setSystemName(String name);
    }

    public SrsEditorListener editorListener;
    public final Map<String, Object> values = new HashMap<>();

    /** Preset ellipsoids (the last entry lets the user type them), with their offsets from WGS 84. */
    public List<String> ellipsoidNames = new ArrayList<>();
    /** WGS 84 semi-major axis minus the ellipsoid's, in metres. */
    public Map<String, Float> ellipsoidSemimajorAxes = new HashMap<>();
    /** The ellipsoid's flattening subtracted from WGS 84's (1/298.257223563). */
    public Map<String, Float> ellipsoidInverseFlattenings = new HashMap<>();
    /** Hint shown in the field of each projection parameter. */
    public Map<String, Object> parameterHints = new HashMap<>();

    public abstract String buildWkt(String name);

    public abstract int getLayoutId();

    public abstract String getTitle();

    /** Binds the widgets of the inflated layout. */
    public void initViews(View rootView) {
    }

    /** Shows the stored values. */
    public void refreshViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEllipsoid("WGS 84", 6378137.0, 298.257223563);
        addEllipsoid("CGCS2000", 6378137.0, 298.257222101);
        addEllipsoid("GRS 1980", 6378137.0, 298.257222101);
        addEllipsoid("Krassowsky 1940", 6378245.0, 298.3);
        addEllipsoid("IAG 1975", 6378140.0, 298.257);
        addEllipsoid("WGS 72", 6378135.0, 298.26);
        addEllipsoid("International 1924", 6378388.0, 297.0);
        addEllipsoid("Clarke 1866", 6378206.4, 294.9786982);
        addEllipsoid("Bessel 1841", 6377397.155, 299.1528128);
        ellipsoidNames.add(getString(R.string.app_srsm_userSet));
        parameterHints.put("central_meridian", getString(R.string.srsm_param_central_meridian));
        parameterHints.put("latitude_of_origin", getString(R.string.srsm_param_latitude_of_origin));
        parameterHints.put("standard_parallel_1", getString(R.string.srsm_param_standard_parallel_1));
        parameterHints.put("standard_parallel_2", getString(R.string.srsm_param_standard_parallel_2));
        parameterHints.put("scale_factor", getString(R.string.srsm_param_scale_factor));
        parameterHints.put("false_easting", getString(R.string.srsm_param_false_easting));
        parameterHints.put("false_northing", getString(R.string.srsm_param_false_northing));
    }

    private void addEllipsoid(String name, double semiMajor, double inverseFlattening) {
        ellipsoidNames.add(name);
        ellipsoidSemimajorAxes.put(name, (float) (6378137.0 - semiMajor));
        ellipsoidInverseFlattenings.put(name, (float) (1 / 298.257223563 - 1 / inverseFlattening));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        refreshViews();
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    /** Stores each change of the text field with the given id through the callback. */
    public void bindTextField(View rootView, int id, StringCallback callback) {
        View view = rootView.findViewById(id);
        if (view instanceof EditText) {
            bindEditText((EditText) view, callback);
        }
    }

    public void bindEditText(EditText editText, StringCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onResult(s.toString());
            }
        });
    }

    /** A list to pick one item from; the item is shown in the target view and handed to the callback. */
    public void showChoiceDialog(String title, String[] items, View targetView, String hint, StringCallback callback) {
        if (targetView instanceof TextView) {
            ((TextView) targetView).setHint(hint);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    if (targetView instanceof TextView) {
                        ((TextView) targetView).setText(items[which]);
                    }
                    callback.onResult(items[which]);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A text field in a dialog; on OK the text is shown in the target view and handed to the callback. */
    public void showInputDialog(String title, View targetView, int inputType, StringCallback callback) {
        EditText editText = new EditText(getContext());
        editText.setInputType(inputType);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = editText.getText().toString();
                    if (targetView instanceof TextView) {
                        ((TextView) targetView).setText(text);
                    }
                    callback.onResult(text);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public String formatNumber(Float number) {
        return number == null ? "" : String.valueOf(number);
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
