/*
 * Binds a list of polygon items to cards showing a photo, area, date, comments, folder and status,
 * and tracks a multi-selection mode. The item list is stored as given. The selection methods flip
 * each item's selected flag and then call notifyDataSetChanged, so every visible card is rebound
 * and its checkbox follows selectionMode and the flag. Clicks and long clicks are forwarded to the
 * ShapeCardListener with the card's current layout position, and the caller decides what to do
 * with them, for instance by calling selectItem.
 */
package com.eldatec.aars.gis;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MediaUtils;
import com.dranotix.android.gis.R;
import com.dranotix.android.gis.SetShapePolygonFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ShapePolygonCardAdapter extends RecyclerView.Adapter<ShapeCardViewHolder> {
    public Context context;
    public List<ShapePolylineListItem> items;
    public boolean selectionMode = false;
    public ShapeCardListener listener;
    public ApiImplContext project;
    /**
     * Media store used to look up each card's picture by syncId.
     */
    public final EntityStore<ShapeMedia> shapeTable;

    public interface ShapeCardListener {
        void onCardLongClick(int index);

        void onCardClick(int index);
    }

    public ShapePolygonCardAdapter(ApiImplContext project, Context context, List<ShapePolylineListItem> items, EntityStore<ShapeMedia> shapeTable) {
        this.items = items;
        this.context = context;
        this.shapeTable = shapeTable;
        this.project = project;
    }

    @Override
    public ShapeCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shape_card, parent, false);
        return new ShapeCardViewHolder(view);
    }

    /**
     * Does not turn on selectionMode, so the checkboxes stay hidden unless the mode was already
     * set.
     */
    public void selectAll() {
        for (ShapePolylineListItem item : items) {
            item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * List.get throws IndexOutOfBoundsException for an index outside the list.
     */
    public void toggleItem(int index) {
        ShapePolylineListItem item = items.get(index);
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
    }

    public void setListener(ShapeCardListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the other selection methods, this does not rebind, so the change shows only at the
     * next notify or rebind.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * A long click enters selection mode and marks index as selected while keeping earlier
     * selections. A short click leaves selection mode and clears every flag, and deselectAll does
     * the rebind in that branch.
     */
    public void selectItem(boolean isLongClick, int index){
        if (isLongClick){
            selectionMode = true;
            ShapePolylineListItem item = items.get(index);
            item.setSelected(true);
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            deselectAll();
        }
    }

    public void deselectAll() {
        for (ShapePolylineListItem item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Leaves the items' selected flags as they are, so turning the mode back on shows the earlier
     * picks again.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ShapeCardViewHolder holder, int position) {
        ShapePolylineListItem item = items.get(position);
        // A null entry returns without binding anything.
        if (item == null) {
            return;
        }

        // With no feature, no linked ids, or no ShapeMedia matching the id, the bitmap stays null
        // and the blank image is shown.
        Set<UUID> selectedIds = item.getFeature() != null ? item.getFeature().getSelectedIds() : null;
        Bitmap bitmap = null;
        // only the first linked media is shown as the card's picture
        if (selectedIds != null) {
            Iterator<UUID> iterator = selectedIds.iterator();
            if (iterator.hasNext()) {
                ShapeMedia shapeMedia = shapeTable.findBy("syncId", iterator.next());
                if (shapeMedia != null) {
                    bitmap = MediaUtils.loadBitmap(shapeMedia, true);
                }
            }
        }
        if (bitmap == null) {
            holder.photo.setImageResource(R.mipmap.ic_blank);
        } else {
            holder.photo.setImageBitmap(bitmap);
        }

        holder.typeNameText.setText(context.getString(R.string.shape_gon_area));
        // Null is checked on the geometry, and the text is formatted from getArea.
        if (item.getFeature() != null && item.getFeature().geometry != null) {
            holder.typeValueText.setText(SetShapePolygonFragment.getAreaFormat(project, item.getArea()));
        } else {
            holder.typeValueText.setText(context.getString(R.string.not_record));
        }
        if (item.getDate() != null) {
            holder.timeText.setText(item.getDate());
        } else {
            holder.timeText.setText(context.getString(R.string.not_record));
        }
        if (!TextUtils.isEmpty(item.getComments())) {
            holder.commentsText.setText(item.getComments());
        } else {
            holder.commentsText.setText(context.getString(R.string.not_record));
        }
        if (!TextUtils.isEmpty(item.getFolder())) {
            holder.labelText.setText(item.getFolder());
        } else {
            holder.labelText.setText(context.getString(R.string.not_record));
        }
        if (item.getStatus()!=null){
            holder.statusText.setText(item.getStatus());
        } else {
            holder.statusText.setText(context.getString(R.string.not_record));
        }
        // Blue only when the status text equals the Uploaded or is_record string resource; any
        // other status, including none, is red.
        if (item.getStatus()!=null && (item.getStatus().equals(context.getResources().getString(R.string.Uploaded)) || item.getStatus().equals(context.getResources().getString(R.string.is_record)))){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
        }

        // The checked state is set explicitly on every bind, because holders are reused for other
        // positions.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Toggling the checkbox itself therefore changes no item; selection changes come through
        // the card callbacks.
        holder.checkBox.setOnCheckedChangeListener(null);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time, so the index reflects the layout after
                // any moves since binding. setListener must have been called before a card is
                // clicked.
                listener.onCardClick(holder.getLayoutPosition());
            }
        });

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onCardLongClick(holder.getLayoutPosition());
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }
}
