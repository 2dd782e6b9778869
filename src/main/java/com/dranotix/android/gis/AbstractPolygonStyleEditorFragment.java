/*
 * Edits a polygon style made of a stroke type, stroke width, stroke color and fill color. onCreate
 * reads the starting values from the plain-string bundle keys that arguments writes and builds the
 * stroke-type labels. onCreateView then wires two color buttons, a width range bar and a
 * stroke-type spinner, each writing its public field. apply and stash check the activity and
 * context through checkValidAndSave first.
 */
package com.dranotix.android.gis;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.appyvet.materialrangebar.RangeBar;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ColorUtils;
import com.apps.lifecycle.ColorPickerDialog;
import com.apps.lifecycle.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractPolygonStyleEditorFragment extends BaseFragment {
    /**
     * A key of maps; only 0 and 1 have labels, and other codes show as their number in the
     * spinner.
     */
    public int mStrokeType = 0;
    public int mStrokeWidth = 1;
    public String mStrokeColor = ColorUtils.formatColor(Color.BLACK);
    /**
     * Color int 0 has every ARGB channel at zero, so the default fill is fully transparent.
     */
    public String mFillColor = ColorUtils.formatColor(0);

    /**
     * Stroke-type code to label, filled by initStrokeTypes and read by the spinner in both
     * directions.
     */
    public Map<Integer, String> maps;

    /**
     * Called from onCreate, so maps already exists when onCreateView builds the spinner.
     */
    private void initStrokeTypes()
    {
        maps = new HashMap<>();
        maps.put(0, "实线");
        maps.put(1, "虚线");
    }

    /**
     * Repaints the swatch, stores the color string and tints the width bar to the new stroke
     * color.
     */
    private void applyStrokeColor(Button btn, int color) {
        btn.setBackground(new PaintDrawable(color));
        mStrokeColor = ColorUtils.formatColor(color);
        updateStrokePreview();
    }

    /**
     * Only the width bar's connecting line is tinted; there is no separate polygon preview.
     */
    private void updateStrokePreview() {
        View v = getView();
        if (v == null)
            return;
        RangeBar rb;

        rb = v.findViewById(R.id.style_polygon_stroke_width);
        rb.setConnectingLineColor(ColorUtils.parseColor(mStrokeColor));
    }

    private void pickStrokeColor(Button btn, View v) {
        ColorPickerDialog dlg = new ColorPickerDialog(
                v.getContext(),
                ColorUtils.parseColor(mStrokeColor),
                v.getResources().getString(R.string.btn_color_picker),
                color -> applyStrokeColor(btn, color));
        dlg.show();
    }

    /**
     * Unlike the stroke color, a fill change redraws nothing except its own button.
     */
    private void applyFillColor(Button btn, int color) {
        btn.setBackground(new PaintDrawable(color));
        mFillColor = ColorUtils.formatColor(color);
    }

    /**
     * The picker opens on the current fill color.
     */
    private void pickFillColor(Button btn, View v) {
        ColorPickerDialog dlg = new ColorPickerDialog(
                v.getContext(),
                ColorUtils.parseColor(mFillColor),
                v.getResources().getString(R.string.btn_color_picker),
                color -> applyFillColor(btn, color));
        dlg.show();
    }

    /**
     * If validation fails it returns false without calling super.apply.
     */
    @Override
    public boolean apply() {
        if (!checkValidAndSave())
            return false;
        return super.apply();
    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }

    /**
     * Requires a host activity, which must be a BaseActivity or the cast throws, and a non-null
     * API context. It is public, so subclasses can override it.
     */
    public boolean checkValidAndSave() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (null == activity)
            return false;
        ApiImplContext ic = apiImplContext();
        if (ic == null)
            return false;

        return true;
    }

    /**
     * Keys present in the bundle overwrite the defaults and missing keys keep them;
     * initStrokeTypes runs in either case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        args = getArguments();
        if (args != null) {
            if (args.containsKey("strokeType"))
                mStrokeType = args.getInt("strokeType");
            if (args.containsKey("strokeWidth"))
                mStrokeWidth = args.getInt("strokeWidth");
            if (args.containsKey("strokeColor"))
                mStrokeColor = args.getString("strokeColor");
            if (args.containsKey("fillColor"))
                mFillColor = args.getString("fillColor");
        }

        initStrokeTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_style_polygon, container, false);

        final Button btnStrokeColor;

        btnStrokeColor = v.findViewById(R.id.style_polygon_stroke_color);
        btnStrokeColor.setBackground(new PaintDrawable(ColorUtils.parseColor(mStrokeColor)));
        btnStrokeColor.setOnClickListener(b -> pickStrokeColor(btnStrokeColor, b));

        final Button btnFillColor;

        btnFillColor = v.findViewById(R.id.style_polygon_fill_color);
        btnFillColor.setBackground(new PaintDrawable(ColorUtils.parseColor(mFillColor)));
        btnFillColor.setOnClickListener(b -> pickFillColor(btnFillColor, b));

        final RangeBar rb;
        rb = v.findViewById(R.id.style_polygon_stroke_width);
        // Posted to run after the view is set up, with the index capped at 10: width 15 selects
        // index 10, width 4 selects index 4.
        rb.post(new Runnable() {
            @Override
            public void run() {
                if (mStrokeWidth > 10)
                    rb.setSeekPinByIndex(10);
                else {
                    rb.setSeekPinByIndex(mStrokeWidth);
                }
            }
        });

        // Width comes from the right pin's label, parsed as an int. The touch callbacks do
        // nothing, so width changes redraw no preview.
        rb.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                             int rightPinIndex, String leftPinValue, String rightPinValue) {
                mStrokeWidth = Integer.parseInt(rightPinValue);
                rb.setConnectingLineWeight(mStrokeWidth);
            }

            @Override
            public void onTouchStarted(RangeBar rangeBar) {
            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {
            }
        });

        Spinner spinner = v.findViewById(R.id.style_polygon_stroke_type);
        Vector<String> vectorNames = new Vector<>();
        // The labels are listed in HashMap entry order.
        for(Map.Entry<Integer, String> l : maps.entrySet())
        {
            vectorNames.add(l.getValue());
        }
        int nSel;
        // If mStrokeType has no entry, its numeric code is appended as a label and that index
        // selected.
        nSel = vectorNames.indexOf(maps.get(mStrokeType));
        // For example, mStrokeType 3 has no label: maps.get(3) is null, indexOf returns -1, "3" is
        // appended at index 2 and that index is selected.
        if(nSel == -1)
        {
            vectorNames.add(String.valueOf(mStrokeType));
            nSel = vectorNames.size() - 1;
        }

        ArrayAdapter<String> spAdapt = new ArrayAdapter<>(v.getContext(),
                android.R.layout.simple_spinner_item,
                vectorNames);
        spAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spAdapt);

        spinner.setSelection(nSel);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reverse lookup from label to code. An appended numeric label matches no entry,
                // so mStrokeType keeps its value.
                try {
                    String nm = (String) spinner.getItemAtPosition(position);
                    for(Map.Entry<Integer, String> l : maps.entrySet())
                    {
                        if(l.getValue().equals(nm))
                        {
                            mStrokeType = l.getKey();
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With nothing selected the type falls back to code 0.
                mStrokeType=0;
            }

        });
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public boolean stash() {
        if (!checkValidAndSave())
            return false;
        return super.stash();
    }

    /**
     * Writes only the non-null values, under the same keys onCreate reads, so null arguments leave
     * those fields at their defaults.
     */
    public static void arguments(Bundle b,
                                 Integer strokeType,
                                 Integer strokeWidth,
                                 String strokeColor,
                                 String fillColor) {
        if (strokeType != null)
            b.putInt("strokeType", strokeType);
        if (strokeWidth != null)
            b.putInt("strokeWidth", strokeWidth);
        if (strokeColor != null)
            b.putString("strokeColor", strokeColor);
        if (fillColor != null)
            b.putString("fillColor", fillColor);
    }

}
