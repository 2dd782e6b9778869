/*
 * Backs a list view of Shp layers held in a ShpLayerList. Each row is built on demand with a
 * checkbox for the layer's hit flag, an icon, the layer path, a settings button and a delete
 * button. Tapping a row toggles the hit flag, and moveLayersUp and moveLayersDown then shift every
 * hit layer one position. The adapter keeps no copy of the data, so count, items and rows all read
 * the list directly, and deleting calls notifyDataSetChanged after changing it.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.android.gis.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShpLayerAdapter extends BaseAdapter {
    /**
     * Groups one row's views with its layer; a new holder is made on each getView call and stays
     * reachable only through the row's click lambdas.
     */
    public class ViewHolder {
        public ShpFile layer = null;
        public LinearLayout container = null;
        public CheckBox checkBox = null;
        public ImageView icon = null;
        public TextView label = null;

        public ViewHolder() {
        }
    }

    /**
     * Shared list that getCount, getItem, getView and the move and delete operations all read and
     * change.
     */
    public final ShpLayerList layers;

    public ShpLayerAdapter(ShpLayerList layerList) {
        this.layers = layerList;
    }

    /**
     * Moves each hit layer to its index + 1, using the position it had when the list was scanned.
     * If no layer is hit, a message goes into messages[messageIndex] and the list is left as it is.
     */
    public void moveLayersUp(String[] messages, int messageIndex) {
        never:
        {
            // Declared as HashMap but built as LinkedHashMap, so the entry loop below follows scan
            // order; scanning from the last index down makes the highest hit layer move first.
            HashMap hashMap = new LinkedHashMap();
            int size = this.layers.size();
            for (int i = size - 1; i >= 0; i--) {
                ShpFile shpFile = this.layers.get(i);
                if (shpFile.isHit()) {
                    hashMap.put(shpFile, i);
                }
            }

            // The caller reads messages[messageIndex] to learn that nothing was selected, so messageIndex must be a
            // valid index.
            if (hashMap.size() == 0) {
                messages[messageIndex] = "请选择一个Shp图层";
                break never;
            }
            // Each move is a remove followed by an insert at the saved index + 1; going top-down
            // keeps the saved indexes of lower entries valid. Example: [A,B,C,D] with A and B hit
            // gives {B:1, A:0}; moving B yields [A,C,B,D], then moving A yields [C,A,B,D].
            for(Object entry : hashMap.entrySet()) {
                Integer index = (Integer) ((Map.Entry) entry).getValue();
                // A layer already at the last index is skipped.
                if (index != size - 1) {
                    Integer newIndex = index + 1;
                    ((LayerList) this.layers).remove(((Map.Entry) entry).getKey());
                    ((LayerList) this.layers).add(newIndex, ((Map.Entry) entry).getKey());
                }
            }
        }
    }

    /**
     * Moves each hit layer to its index - 1. A layer at index 0 stays where it is. If no layer is
     * hit, a message goes into messages[messageIndex].
     */
    public void moveLayersDown(String[] messages, int messageIndex) {
        never:
        {
            // Scans upward, so the lowest hit layer moves first and the indexes saved for higher
            // ones still hold.
            HashMap hashMap = new LinkedHashMap();
            int size = this.layers.size();
            for (int i = 0; i < size; i++) {
                ShpFile shpFile = this.layers.get(i);
                if (shpFile.isHit()) {
                    hashMap.put(shpFile, i);
                }
            }
            if (hashMap.size() == 0) {
                messages[messageIndex] = "请选择一个Shp图层";
                break never;
            }
            // Example: [A,B,C,D] with C and D hit gives {C:2, D:3}; moving C yields [A,C,B,D],
            // then moving D yields [A,C,D,B].
            for(Object entry : hashMap.entrySet()) {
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
    public Object getItem(int position) {
        return this.layers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow order, not layer identity.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row is built on every call; convertView is not reused.
        Context context = viewGroup.getContext();
        ViewHolder holder;
        ShpFile shpFile = this.layers.get(position);
        holder = new ViewHolder();
        holder.container = new LinearLayout(context);
        holder.container.setGravity(Gravity.CENTER_VERTICAL);
        holder.container.setOrientation(LinearLayout.HORIZONTAL);
        // Flips the layer's hit flag and mirrors it onto the checkbox, which is made non-clickable
        // below so that taps land here. The lambda reads holder.checkBox at click time, after it
        // has been assigned.
        holder.container.setOnClickListener(v -> {
            boolean x = false;
            if (shpFile.isHit()) {
                x = false;
            } else {
                x = true;
            }
            shpFile.setHit(x);
            holder.checkBox.setChecked(x);
        });
        holder.checkBox = new CheckBox(context);
        holder.checkBox.setClickable(false);
        holder.container.addView(holder.checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.icon = new ImageView(context);
        holder.container.addView(holder.icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.label = new TextView(context);
        // Width 0 with weight 1 lets the label take the leftover space, which pushes the two
        // buttons to the end of the row.
        holder.container.addView(holder.label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        ImageView settingsButton = new ImageView(context);

        settingsButton.setImageResource(R.drawable.item_set);
        settingsButton.setOnClickListener((View view) -> {
            onItemSettingsClick(holder,view);
        });
        holder.container.addView(settingsButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.item_delete);
        deleteButton.setOnClickListener((View view) -> {
            onItemDeleteClick(shpFile,view);
        });
        holder.container.addView(deleteButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.layer = shpFile;
        holder.checkBox.setChecked(shpFile.isHit());
        holder.icon.setImageResource(R.drawable.shp_overlayer_icon);
        holder.label.setText(holder.layer.getPath());
        holder.container.requestLayout();
        return holder.container;
    }

    private void onItemDeleteClick(ShpFile shpFile, View view) {
        this.layers.remove(shpFile);
        // notifyDataSetChanged makes the list view rebuild its rows from the shortened list.
        this.notifyDataSetChanged();
    }

    private void onItemSettingsClick(ViewHolder holder, View view) {
        this.layers.removeLayer(holder.layer);
    }
}
