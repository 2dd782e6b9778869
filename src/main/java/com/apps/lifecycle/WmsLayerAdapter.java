/*
 * Backs a list view of WMS overlay layers held in a LayerList. Each row shows a checkbox for the
 * hit flag, an icon, the layer label, and buttons for visibility, loading, settings and deletion.
 * Tapping a row toggles hit, and moveLayersUp and moveLayersDown shift every hit layer one place.
 * The visibility button flips the layer's visible flag and swaps its drawable, settings opens a
 * fragment through the list's showFragment, and delete removes the layer and calls
 * notifyDataSetChanged.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatec.aars.gis.WmsOverLayer;
import com.dranotix.android.gis.R;
import com.dranotix.android.gis.WMSoverlayMessagerFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WmsLayerAdapter extends BaseAdapter {
    public class ViewHolder {
        public WmsOverLayer layer = null;
        public LinearLayout container = null;
        public CheckBox checkBox = null;
        public ImageView icon = null;
        public TextView label = null;

    }

    /**
     * Every count, item and move goes through this list; the constructor accepts a raw LayerList,
     * which is assigned here without a type check.
     */
    public final LayerList<WmsOverLayer> layers;

    public WmsLayerAdapter(LayerList layerList) {
        this.layers = layerList;
    }

    @Override
    public Object getItem(int position) {
        return this.layers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        WmsOverLayer wmsOverLay = this.layers.get(position);
        Context context = viewGroup.getContext();
        // A null layer at this position yields a null view instead of a row.
        if (wmsOverLay == null) {
            return null;
        }
        holder = new ViewHolder();
        holder.container = new LinearLayout(context);
        holder.container.setGravity(Gravity.CENTER_VERTICAL);
        holder.container.setOrientation(LinearLayout.HORIZONTAL);
        // The checkbox is set non-clickable below, so row taps come here: hit is toggled, the
        // checkbox is synced to the new value, and the value is logged.
        holder.container.setOnClickListener(v -> {
            wmsOverLay.setHit(!wmsOverLay.getHit());
            holder.checkBox.setChecked(wmsOverLay.getHit());
            Log.e("WmsLayersAdapter", "layer.getHit() >" + wmsOverLay.getHit());
        });
        holder.checkBox = new CheckBox(context);
        holder.checkBox.setClickable(false);
        holder.container.addView(holder.checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.icon = new ImageView(context);
        holder.container.addView(holder.icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.label = new TextView(context);
        holder.container.addView(holder.label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        ImageView visibilityButton = new ImageView(context);
        // The drawable tracks visibility: can_see when visible, no_see otherwise, and it is set
        // again after each toggle.
        visibilityButton.setBackgroundResource(wmsOverLay.getVisible() ? R.drawable.can_see : R.drawable.no_see);
        visibilityButton.setOnClickListener(v -> {
            wmsOverLay.setVisible(!wmsOverLay.getVisible());
            visibilityButton.setBackgroundResource(wmsOverLay.getVisible() ? R.drawable.can_see : R.drawable.no_see);
        });
        holder.container.addView(visibilityButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView loadButton = new ImageView(context);
        loadButton.setImageResource(R.drawable.run_load);
        loadButton.setOnClickListener((View view) -> {});
        holder.container.addView(loadButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView settingsButton = new ImageView(context);
        settingsButton.setImageResource(R.drawable.item_set);
        settingsButton.setOnClickListener((View view) -> {
            openSettingsFragment(holder,view);
        });
        holder.container.addView(settingsButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.item_delete);
        deleteButton.setOnClickListener((View view) -> {
            onItemDeleteClick(wmsOverLay,view);
        });
        holder.container.addView(deleteButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.layer = wmsOverLay;
        holder.checkBox.setChecked(wmsOverLay.getHit());
        holder.icon.setImageResource(R.drawable.wms_overlayer_icon);
        holder.label.setText(wmsOverLay.label11);
        holder.container.requestLayout();
        return holder.container;
    }

    private void onItemDeleteClick(WmsOverLayer layer, View view) {
        this.layers.remove(layer);
        this.notifyDataSetChanged();
    }

    private void openSettingsFragment(ViewHolder holder, View view) {
        Fragment fragment = new WMSoverlayMessagerFragment();
        // The layer id goes into the arguments under the key "ID"; the list's showFragment then
        // displays the fragment with the animation flag true.
        Bundle bundle = new Bundle();
        bundle.putLong("ID", holder.layer.id);
        fragment.setArguments(bundle);
        this.layers.showFragment(fragment, true);
    }

    /**
     * Moves each hit layer to its index + 1, using positions taken before any move. If no layer is
     * hit, a message goes into messages[messageIndex] and the order is left as it is.
     */
    public void moveLayersUp(String[] messages, int messageIndex) {
        never:
        {
            // LinkedHashMap keeps scan order, and scanning from the top down moves the highest hit
            // layer first, so the indexes saved for lower ones stay valid.
            HashMap hashMap = new LinkedHashMap();
            int size = this.layers.size();
            for (int i = size - 1; i >= 0; i--) {
                WmsOverLayer layer = this.layers.get(i);
                if (layer.getHit()) {
                    hashMap.put(layer, i);
                }
            }
            if (hashMap.size() == 0) {
                messages[messageIndex] = "请选择一个Wms图层";
                break never;
            }
            // Example: [A,B,C] with only A hit and size 3: A is removed and inserted at 1, giving
            // [B,A,C]; a hit layer at index 2 would be skipped.
            for(Object entry : hashMap.entrySet()) {
                Integer index = (Integer) ((Map.Entry) entry).getValue();
                if (index != size - 1) {
                    Integer newIndex = index + 1;

                    ((LayerList) this.layers).remove(((Map.Entry) entry).getKey());
                    ((LayerList) this.layers).add(newIndex, ((Map.Entry) entry).getKey());
                }
            }
        }
    }

    /**
     * Moves each hit layer to its index - 1. Index 0 stays put. If no layer is hit, a message goes
     * into messages[messageIndex].
     */
    public void moveLayersDown(String[] messages, int messageIndex) {
        never:
        {
            // Scanning bottom-up moves the lowest hit layer first. Example: [A,B,C] with only C
            // hit: C is removed and inserted at 1, giving [A,C,B].
            HashMap hashMap = new LinkedHashMap();
            int size = this.layers.size();
            for (int i = 0; i < size; i++) {
                WmsOverLayer layer = this.layers.get(i);
                if (layer.getHit()) {
                    hashMap.put(layer, i);
                }
            }
            if (hashMap.size() == 0) {
                messages[messageIndex] = "请选择一个Wms图层";
                break never;
            }
            for (Object entry : hashMap.entrySet()) {
                Integer index = (Integer) ((Map.Entry) entry).getValue();
                if (index != 0) {
                    Integer newIndex = index - 1;

                    ((LayerList) this.layers).remove(((Map.Entry) entry).getKey());
                    ((LayerList) this.layers).add(newIndex, ((Map.Entry) entry).getKey());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.layers.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id changes whenever layers are moved.
        return (long) position;
    }
}
