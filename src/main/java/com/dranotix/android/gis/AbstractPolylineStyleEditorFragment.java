/*
 * Abstract editor fragment for polyline style. It keeps stroke type, stroke width, stroke color
 * and fill color in public fields. onCreate seeds them from fragment arguments, and onCreateView
 * binds them to two color buttons, a range bar for width and a spinner for stroke type. Each
 * widget listener writes back into those fields, and a stroke color change also recolors the range
 * bar's connecting line. The static arguments method writes the same bundle keys that onCreate
 * reads. apply and stash go through checkValidAndSave before delegating to the base class.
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
import com.apps.lifecycle.ColorPickerDialog;
import com.apps.lifecycle.ColorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractPolylineStyleEditorFragment extends com.apps.lifecycle.BaseFragment {

    /**
     * Key into maps; it is also reset to 0 when the spinner reports nothing selected.
     */
    public int mStrokeType = 0;

    /**
     * Used as the range bar pin index when the view is built, clamped to at most 10.
     */
    public int mStrokeWidth = 1;

    /**
     * Colors are held as strings from ColorUtils.formatColor and turned back into ints with
     * ColorUtils.parseColor whenever a button or the range bar is painted.
     */
    public String mStrokeColor = ColorUtils.formatColor(Color.BLACK);

    public String mFillColor = ColorUtils.formatColor(Color.TRANSPARENT);

    /**
     * Maps a stroke type code to its display label. It is built in onCreate, so onCreateView
     * depends on onCreate having run first.
     */
    public Map<Integer, String> maps;

    /**
     * Holds two entries, codes 0 and 1. The spinner lists these labels and maps a picked label
     * back to its code.
     */
    private void initStrokeTypes(){
        maps = new HashMap<>();
        maps.put(0,"实线");
        maps.put(1,"虚线");
    }

        /**
         * Null parameters are skipped, so onCreate keeps the field default for any key not written
         * here. For example, arguments(b, null, 3, null, null) stores only strokeWidth, which
         * leaves stroke type 0 and a black stroke.
         */
        public static void arguments(Bundle args,
                                 Integer strokeType,
                                 Integer strokeWidth,
                                 String strokeColor,
                                 String fillColor) {
        if (strokeType != null) {
            args.putInt("strokeType", strokeType);
        }
        if (strokeWidth != null) {
            args.putInt("strokeWidth", strokeWidth);
        }
        if (strokeColor != null) {
            args.putString("strokeColor", strokeColor);
        }
        if (fillColor != null) {
            args.putString("fillColor", fillColor);
        }
    }

    /**
     * Repaints the button, stores the picked color, and refreshes the range bar so its line shows
     * the new stroke color.
     */
    private void applyStrokeColor(Button button, int color) {
        button.setBackground(new PaintDrawable(color));
        mStrokeColor = ColorUtils.formatColor(color);
        updateRangeBarColor();
    }

    /**
     * The dialog opens on the current stroke color, and its callback routes the chosen int to
     * applyStrokeColor.
     */
    private void showStrokeColorPicker(Button button, View v) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(v.getContext(),
                ColorUtils.parseColor(mStrokeColor),
                v.getResources().getString(R.string.btn_color_picker),
                (color) -> applyStrokeColor(button, color));
        colorPickerDialog.show();
    }

    /**
     * Unlike the stroke color, the fill color has no range bar preview to update.
     */
    private void applyFillColor(Button button, int color) {
        button.setBackground(new PaintDrawable(color));
        mFillColor = ColorUtils.formatColor(color);
    }

    private void showFillColorPicker(Button button, View v) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(v.getContext(),
                ColorUtils.parseColor(mFillColor),
                v.getResources().getString(R.string.btn_color_picker),
                (color) -> applyFillColor(button, color));
        colorPickerDialog.show();
    }

    /**
     * Static entry point that the width listener calls to repaint the range bar line in the
     * current stroke color.
     */
    public static void refreshPreview(AbstractPolylineStyleEditorFragment that) {
        that.updateRangeBarColor();
    }

    /**
     * Does nothing while getView() is null, so it can be called before the view exists or after it
     * is torn down.
     */
    private void updateRangeBarColor(){
        View v = getView();
        if (v == null) return;
        RangeBar rangeBar = v.findViewById(R.id.style_polyline_stroke_width);
        rangeBar.setConnectingLineColor(ColorUtils.parseColor(mStrokeColor));
    }

    /**
     * When checkValidAndSave fails, the method returns false and the base apply is not reached.
     */
    public boolean apply() {
        if (!checkValidAndSave()) return false;
        return super.apply();
    }

    public boolean cancel() {
        return super.cancel();
    }

    public boolean stash() {
        if (!checkValidAndSave()) return false;
        return super.stash();
    }

    /**
     * Only checks that the fragment is attached and that an api context is present. It saves
     * nothing itself.
     */
    public boolean checkValidAndSave() {

        if (getActivity() == null) return false;

        if (apiImplContext() == null) return false;


        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is overwritten only when its key is present, so missing keys keep the
        // defaults declared above.
        Bundle args = getArguments();
        if (args != null){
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
        View fragmentView = inflater.inflate(R.layout.fragment_style_polyline, container, false);

        Button strokeColorButton = fragmentView.findViewById(R.id.style_polyline_stroke_color);
        // Both buttons show the current colors as their backgrounds from the start.
        strokeColorButton.setBackground(new PaintDrawable(ColorUtils.parseColor(mStrokeColor)));
        strokeColorButton.setOnClickListener( (v) -> showStrokeColorPicker(strokeColorButton, v));

        Button fillColorButton = fragmentView.findViewById(R.id.style_polyline_fill_color);
        fillColorButton.setBackground(new PaintDrawable(ColorUtils.parseColor(mFillColor)));
        fillColorButton.setOnClickListener( (v) -> showFillColorPicker(fillColorButton, v));

        RangeBar rangeBar = fragmentView.findViewById(R.id.style_polyline_stroke_width);
        // Posted to run on the UI thread after onCreateView returns. Widths above 10 are clamped
        // to index 10. For example, a stored width of 14 puts the pin at 10, while mStrokeWidth
        // stays 14 until the user moves the pin.
        rangeBar.post(new Runnable() {
            @Override
            public void run() {
                if(mStrokeWidth > 10){
                    rangeBar.setSeekPinByIndex(10);
                }else {
                    rangeBar.setSeekPinByIndex(mStrokeWidth);
                }
            }
        });
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onTouchStarted(RangeBar rangeBar) {
            }

            @Override
            public void onRangeChangeListener(RangeBar bar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The right pin's value string is parsed as the new width. It sets the connecting
                // line weight, and refreshPreview reapplies the stroke color.
                mStrokeWidth = Integer.parseInt(rightPinValue);
                rangeBar.setConnectingLineWeight(mStrokeWidth);
                AbstractPolylineStyleEditorFragment.this.refreshPreview(AbstractPolylineStyleEditorFragment.this);
            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {
            }
        });
        Spinner spinner = fragmentView.findViewById(R.id.style_polyline_stroke_type);
        // Items are the map's values in HashMap iteration order. The current selection is found by
        // label rather than by position, so that order does not affect the lookup.
        Vector<String> strokeTypes = new Vector<String>();
        Iterator iterator = maps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iterator.next();
            strokeTypes.add(entry.getValue());
        }

        // A stroke type with no label, such as 5, is appended as the extra item "5" and selected,
        // so the spinner can still show it.
        int seletction = strokeTypes.indexOf(maps.get(mStrokeType));
        if (seletction == -1) {
            strokeTypes.add(String.valueOf(mStrokeType));
            seletction = strokeTypes.size() - 1;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragmentView.getContext(), android.R.layout.simple_spinner_item, strokeTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(seletction);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // The picked label is matched against the map values to recover its code. An
                    // appended numeric item matches no value, so mStrokeType keeps its current
                    // value.
                    String item = (String) spinner.getItemAtPosition(i);

                    Iterator it = maps.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) it.next();
                        if (entry.getValue().equals(item)) {
                            mStrokeType = entry.getKey();
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to code 0 when the selection is cleared.
                mStrokeType = 0;
            }
        });

        return fragmentView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
