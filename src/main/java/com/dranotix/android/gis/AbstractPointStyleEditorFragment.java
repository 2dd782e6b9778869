/*
 * Edits a point-symbol style made of a symbol family, an icon id, a size, a color and an anchor
 * position. onCreate reads the starting values from the argument bundle that the static arguments
 * helper fills, and onCreateView wires up a family spinner, an anchor spinner, a color button, a
 * size range bar and an icon that opens a tile grid dialog. These controls write the public
 * m-fields and mostly call updatePreview, which looks through the registered TileSetProvider
 * implementations for the current family and renders the chosen tile at the current size and
 * color. apply and stash both go through checkValidAndSave first.
 */
package com.dranotix.android.gis;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.appyvet.materialrangebar.RangeBar;
import com.eldatec.aars.gis.AssetBitmapTile;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.TileRenderer;
import com.apps.lifecycle.TileSet;
import com.apps.lifecycle.TileSetProvider;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ColorUtils;
import com.apps.lifecycle.ColorPickerDialog;
import com.apps.lifecycle.BaseActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractPointStyleEditorFragment extends BaseFragment {
    /**
     * Bundle keys written by arguments() and read back in onCreate; a key that is absent leaves
     * the matching field at its default.
     */
    public static final String ARG_SYMBOL_FAMILY = "SymbolFamily";
    public static final String ARG_SYMBOL_ICON = "SymbolIcon";
    public static final String ARG_SYMBOL_COLOR = "SymbolColor";
    public static final String ARG_SYMBOL_SIZE = "SymbolSize";
    /**
     * Tile id inside the family's TileSet, the value TileSet.get returns, not a grid position;
     * updatePreview passes it to getTile.
     */
    public int mSymbolIcon = 0;

    public String mSymbolFamily;
    /**
     * Set only when the chosen tile is an AssetBitmapTile, so picking any other kind of tile keeps
     * the previous path.
     */
    public String mSymbolIconPath = null;
    public int mSymbolSize = 10;
    /**
     * Color kept as a string, written with ColorUtils.formatColor and read back with
     * ColorUtils.parseColor wherever a color int is needed.
     */
    public String mSymbolColor = "#000000FF";
    /**
     * Anchor label to PointLocation, rebuilt by loadLocationNames each time the view is created;
     * the anchor spinner's items are its keys.
     */
    public Map<String, PointLocation> maps;
    /**
     * Stays null until the anchor spinner reports a selection, and there is no argument key that
     * restores it.
     */
    public PointLocation mPointLocation;

    /**
     * Anchor as fractions of the symbol's width and height; loadLocationNames only uses 0, 0.5 or
     * 1 on each axis, giving nine combinations.
     */
    public static class PointLocation {
        public final float w;
        public final float h;

        public PointLocation(float w, float h) {
            this.w = w;
            this.h = h;
        }

        @Override
        public String toString() {
            return "PointLocation{" +
                    "w=" + w +
                    ", h=" + h +
                    '}';
        }
    }

    /**
     * Collects names from every registered provider, skipping providers that resolve to null and
     * null name lists, then sorts them. A name offered by two providers appears twice.
     */
    private Vector<String> loadFamilyNames() {
        ApiImplContext ic = apiImplContext();
        Vector<String> vector = new Vector<>();
        for (Class<? extends TileSetProvider> cc : ic.getApiImpls(TileSetProvider.class)) {
            TileSetProvider provider = ic.getApi(cc);
            if (provider == null)
                continue;
            List<String> list = provider.getNames();
            if (list != null)
                vector.addAll(list);
        }
        Collections.sort(vector);
        return vector;
    }

    /**
     * Fills maps with the nine anchors and returns its keys. The spinner order follows HashMap
     * iteration order, not the order of the put calls.
     */
    private Vector<String> loadLocationNames() {
        ApiImplContext ic = apiImplContext();
        Vector<String> vector = new Vector<>();
        maps = new HashMap<>();

        maps.put("左上", new PointLocation(0, 0));
        maps.put("左下", new PointLocation(0, 1));

        maps.put("右上", new PointLocation(1, 0));
        maps.put("右下", new PointLocation(1, 1));

        maps.put("顶中", new PointLocation((float) 0.5, 0));
        maps.put("左中", new PointLocation(0, (float) 0.5));
        maps.put("底中", new PointLocation((float) 0.5, 1));
        maps.put("右中", new PointLocation(1, (float) 0.5));

        maps.put("内中", new PointLocation((float) 0.5, (float) 0.5));

        vector.addAll(maps.keySet());
        return vector;
    }

    /**
     * Shows the current family's tiles in an 8-column grid inside a dialog. SymbolAdapter finds
     * the TileSet the same way updatePreview does, so the grid and the preview agree on the
     * family.
     */
    private void showSymbolGrid(View v) {
        final GridView gv = new GridView(v.getContext());
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setView(gv);
        AlertDialog dlg = builder.create();
        final SymbolAdapter adapter = new SymbolAdapter(apiImplContext(), mSymbolFamily);
        gv.setAdapter(adapter);

        gv.setNumColumns(8);
        gv.setMinimumHeight(64);
        gv.setBackgroundColor(Color.rgb(214, 211, 214));
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setGravity(Gravity.CENTER);
        // The dialog and adapter are captured so the click handler can read the tile set and close
        // the dialog.
        gv.setOnItemClickListener((a, sv, p, i) ->
                onSymbolChosen(adapter, dlg, a, sv, p, i));

        dlg.show();
    }

    /**
     * Runs only for a clicked cell, and SymbolAdapter reports zero items when it has no TileSet,
     * so ts is non-null here.
     */
    private void onSymbolChosen(SymbolAdapter adapter, AlertDialog dlg,
                                AdapterView<?> a, View sv, int p, long i) {
        TileSet ts = adapter.getTileSet();
        TileRenderer tr = ts.getTile(ts.get(p));
        if (tr instanceof AssetBitmapTile) {
            AssetBitmapTile trn = ((AssetBitmapTile) tr);
            mSymbolIconPath = trn.getAssetPath();
        }
        // Stores the tile id ts.get(p), not the grid position p. updatePreview passes this value
        // straight to getTile.
        mSymbolIcon = ts.get(p);
        updatePreview();
        dlg.dismiss();
    }

    /**
     * Color-picker callback: repaints the button swatch, stores the color as a string, then
     * redraws the preview so the new tint shows.
     */
    private void applySymbolColor(Button btn, int color) {
        btn.setBackground(new PaintDrawable(color));
        mSymbolColor = ColorUtils.formatColor(color);
        updatePreview();
    }

    /**
     * Returns early before the view exists. Otherwise it tints the size bar, then asks the
     * providers in turn and keeps the first non-null bitmap. If no provider has the family or the
     * tile, bitmap stays null.
     */
    private void updatePreview() {
        View v = getView();
        if (v == null)
            return;
        RangeBar rb;

        rb = v.findViewById(R.id.style_point_size);
        rb.setConnectingLineColor(ColorUtils.parseColor(mSymbolColor));

        ApiImplContext ic = apiImplContext();
        Bitmap bitmap = null;
        for (Class<? extends TileSetProvider> cc : ic.getApiImpls(TileSetProvider.class)) {
            TileSetProvider provider = ic.getApi(cc);
            if (provider == null)
                continue;
            TileSet set = provider.get(mSymbolFamily);
            if (set == null)
                continue;
            TileRenderer tile = set.getTile(mSymbolIcon);
            if (tile == null)
                continue;
            int co = ColorUtils.parseColor(mSymbolColor);
            // mSymbolSize is the render size; for example, size 10 with the stored color renders
            // that tile tinted at size 10.
            bitmap = tile.renderBitmap(this.mSymbolSize, co);
            if (bitmap != null) {
                break;
            }
        }

        ImageView iv;
        iv = v.findViewById(R.id.style_point_view);
        // A null bitmap clears the preview instead of leaving the previous symbol showing.
        iv.setImageBitmap(bitmap);
    }

    /**
     * The picker opens on the current color and reports the choice through applySymbolColor.
     */
    private void pickSymbolColor(Button btn, View v) {
        ColorPickerDialog dlg = new ColorPickerDialog(
                v.getContext(),
                ColorUtils.parseColor(mSymbolColor),
                v.getResources().getString(R.string.btn_color_picker),
                color -> applySymbolColor(btn, color));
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
     * Here it only requires a host activity, which must be a BaseActivity or the cast throws, and
     * a non-null API context. It is public, so subclasses can override it.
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
     * Each field is overwritten only when its key is present, so a partial bundle keeps the
     * defaults for the rest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_SYMBOL_FAMILY))
                mSymbolFamily = args.getString(ARG_SYMBOL_FAMILY);
            if (args.containsKey(ARG_SYMBOL_ICON))
                mSymbolIcon = args.getInt(ARG_SYMBOL_ICON);
            if (args.containsKey(ARG_SYMBOL_SIZE))
                mSymbolSize = args.getInt(ARG_SYMBOL_SIZE);
            if (args.containsKey(ARG_SYMBOL_COLOR))
                mSymbolColor = args.getString(ARG_SYMBOL_COLOR);
        }
        mHasModify = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_style_point, container, false);

        Spinner spin;
        spin = v.findViewById(R.id.style_point_family);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(v.getContext(),
                android.R.layout.simple_spinner_item, loadFamilyNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Selecting a family changes the tile set but keeps mSymbolIcon, so the same id is
                // looked up in the new family.
                mSymbolFamily = (String) parentView.getItemAtPosition(position);
                refreshPreview(AbstractPointStyleEditorFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // A null family makes updatePreview look up a null name with each provider.
                mSymbolFamily = null;
                refreshPreview(AbstractPointStyleEditorFragment.this);
            }
        });
        // Selecting the family passed in the arguments, or item 0 if it is not listed, fires
        // onItemSelected and redraws the preview.
        if (spin.getCount() > 0)
            spin.setSelection(Math.max(0, adapter.getPosition(mSymbolFamily)));


        //挂靠点选择
        Spinner locationSpin = v.findViewById(R.id.style_point_location);
        // The anchor spinner lists the keys from loadLocationNames, and each selection maps back
        // through maps.
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(v.getContext(),
                android.R.layout.simple_spinner_item, loadLocationNames());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpin.setAdapter(locationAdapter);
        locationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String name = (String) parentView.getItemAtPosition(position);

                // Stores the PointLocation for the chosen label.
                mPointLocation = maps.get(name);
                refreshPreview(AbstractPointStyleEditorFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                refreshPreview(AbstractPointStyleEditorFragment.this);
            }
        });
        // The anchor always starts at item 0, which is whichever key the HashMap happens to yield
        // first.
        if (locationSpin.getCount() > 0)
            locationSpin.setSelection(0);
        //挂靠点选择


        final Button btn;

        btn = v.findViewById(R.id.style_point_color);
        // The swatch starts with the color from the arguments or the default.
        btn.setBackground(new PaintDrawable(ColorUtils.parseColor(mSymbolColor)));
        btn.setOnClickListener(view1 -> pickSymbolColor(btn, view1));

        final RangeBar rb;
        rb = v.findViewById(R.id.style_point_size);
        // Size changes update mSymbolSize and the line weight on every move, but the preview is
        // redrawn only when a touch starts or ends.
        rb.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                             int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The right pin's label is parsed as the size, so the bar's pin labels must be
                // integers or parseInt throws.
                mSymbolSize = Integer.parseInt(rightPinValue);
                rb.setConnectingLineWeight(mSymbolSize);
            }
            @Override
            public void onTouchStarted(RangeBar rangeBar) {
                refreshPreview(AbstractPointStyleEditorFragment.this);
            }
            @Override
            public void onTouchEnded(RangeBar rangeBar) {
                refreshPreview(AbstractPointStyleEditorFragment.this);
            }
        });
        // Posted so it runs after onCreateView returns. The pin index is capped at 20: size 35
        // selects index 20, size 12 selects index 12.
        rb.post(new Runnable() {
            @Override
            public void run() {
                if (mSymbolSize > 20)
                    rb.setSeekPinByIndex(20);
                else {
                    rb.setSeekPinByIndex(mSymbolSize);
                }
            }
        });

        ImageView iv;

        iv = v.findViewById(R.id.style_point_icon);
        // Tapping the icon opens the symbol grid dialog.
        iv.setOnClickListener(this::showSymbolGrid);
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
     * Static entry point the anonymous listeners use to redraw the preview of their fragment.
     */
    public static void refreshPreview(AbstractPointStyleEditorFragment fragment) {
        fragment.updatePreview();
    }

    /**
     * Writes only the values that are given. An empty family string is skipped too, so with family
     * "" onCreate leaves mSymbolFamily null.
     */
    public static void arguments(Bundle b, String family, Integer icon, Integer size, String color) {
        if (family != null && !family.isEmpty())
            b.putString(ARG_SYMBOL_FAMILY, family);
        if (icon != null)
            b.putInt(ARG_SYMBOL_ICON, icon);
        if (size != null)
            b.putInt(ARG_SYMBOL_SIZE, size);
        if (color != null)
            b.putString(ARG_SYMBOL_COLOR, color);
    }

    /**
     * Finds the family's TileSet once, in the constructor, from the first provider that returns
     * one. Without one the grid shows no cells.
     */
    public static class SymbolAdapter extends BaseAdapter {
        public TileSet tileSet;

        public SymbolAdapter(ApiImplContext ic, String family) {
            for (Class<? extends TileSetProvider> cc : ic.getApiImpls(TileSetProvider.class)) {
                TileSetProvider provider = ic.getApi(cc);
                if (provider == null)
                    continue;
                tileSet = provider.get(family);
                if (tileSet != null)
                    break;
            }
        }

        public TileSet getTileSet() {
            return tileSet;
        }

        @Override
        public int getCount() {
            return tileSet != null ? tileSet.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the tile id for the position, which onSymbolChosen also stores, or 0 when
            // there is no tile set.
            return tileSet != null ? tileSet.get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            // Same tile id as getItem, widened to long.
            return tileSet != null ? tileSet.get(position) : 0;
        }

        /**
         * Builds a cell only when convertView is null. The ImageView is given the id
         * android.R.id.text1 so it can be found again when a cell is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LinearLayout ll;
                v = ll = new LinearLayout(parent.getContext());
                ll.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 64));
                ll.setPadding(5, 5, 5, 5);
                ll.setGravity(Gravity.CENTER);

                ImageView iv;
                iv = new ImageView(parent.getContext());
                iv.setId(android.R.id.text1);
                ll.addView(iv, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            Bitmap bitmap = null;
            if (tileSet != null) {
                int idx = tileSet.get(position);
                TileRenderer vr = tileSet.getTile(idx);
                if (vr != null) {
                    // Thumbnails are always drawn at size 24 in black, whatever size and color the
                    // user has chosen.
                    bitmap = vr.renderBitmap(24, Color.BLACK);
                }
            }
            ImageView iv = v.findViewById(android.R.id.text1);
            iv.setImageBitmap(bitmap);

            return v;
        }
    }

}
