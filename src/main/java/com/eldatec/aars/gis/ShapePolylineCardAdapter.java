/*
 * Shows length feature items as shape cards. Each card gets a preview image, a length, a date,
 * comments, a label and a coloured status. A selection mode shows checkboxes. The select, toggle
 * and deselect methods change each item's selected flag and then redraw the whole list. Taps and
 * long presses are passed on to an OnShapeCardClickListener using the holder's position at the
 * moment of the tap. The preview image is looked up in an EntityStore of ShapeMedia by the
 * feature's attachment ids.
 */
package com.eldatec.aars.gis;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MediaUtils;
import com.dranotix.android.gis.R;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ShapePolylineCardAdapter extends RecyclerView.Adapter<ShapeCardViewHolder> {
    public List<LengthFeatureItem> items;
    /**
     * Controls only whether checkboxes are shown. Selected flags are stored on the items
     * themselves.
     */
    public boolean selectionMode = false;
    public Context context;
    public OnShapeCardClickListener listener;
    public final EntityStore<ShapeMedia> store;

    /**
     * Marks every item selected but leaves selectionMode unchanged, so the checkboxes only appear
     * if the mode is already on.
     */
    public void selectAll() {
        for (LengthFeatureItem item : items) {
            item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public interface OnShapeCardClickListener {
        //点击事件接口
        void onCardClick(int position);

        //长按事件接口
        void onCardLongClick(int position);
    }

    public void setListener(OnShapeCardClickListener listener) {
        this.listener = listener;
    }

    public ShapePolylineCardAdapter(Context context, List<LengthFeatureItem> items, EntityStore<ShapeMedia> store) {
        this.items = items;
        this.context = context;
        this.store = store;
    }

    /**
     * A true value turns the mode on and selects only that position, adding to any existing
     * selection. A false value turns the mode off and clears every item, and ignores the position.
     */
    public void updateSelection(boolean selected, int position) {
        if (selected) {
            selectionMode = true;
            items.get(position).setSelected(true);
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            deselectAll();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so visible cards keep their old checkbox state until the
     * next rebind.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    /**
     * Flips one item, leaves the mode alone, and redraws the whole list.
     */
    public void toggleSelection(int position) {
        items.get(position).setSelected(!items.get(position).getSelected());
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (LengthFeatureItem item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Hides the checkboxes but keeps each item's selected flag.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ShapeCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shape_card, parent, false);
        return new ShapeCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeCardViewHolder holder, int position) {
        LengthFeatureItem item = items.get(position);
        if (item == null) {
            return;
        }
        Bitmap bitmap = null;
        // An item with no feature gets no bitmap and falls through to the placeholder.
        if (item.getFeature() == null) {
        } else {
            Set<UUID> attIds = item.getFeature().getAttachmentIds();
            if (attIds != null) {
                // only the first attachment is used as the preview
                for (UUID id : attIds) {
                    // The loop stops after the first id the set yields, whether or not a matching
                    // media is found. For example, if the first id has no stored media, the
                    // placeholder is shown even when a later id has one.
                    ShapeMedia shapeMedia = store.findBy("syncId", id);
                    if (shapeMedia != null) {
                        bitmap = MediaUtils.loadBitmap(shapeMedia, true);
                    }
                    break;
                }
            }
        }
        if (bitmap == null) {
            holder.photo.setImageResource(R.mipmap.ic_blank);
        } else {
            holder.photo.setImageBitmap(bitmap);
        }
        holder.typeNameText.setText(context.getString(R.string.long_label));
        // Length, date and status fall back to the "not recorded" text only when they are null.
        // Comments and label also fall back when they are empty strings.
        holder.typeValueText.setText(item.getLengthText() != null ? item.getLengthText() : context.getString(R.string.not_record));
        holder.timeText.setText(item.getDate() != null ? item.getDate() : context.getString(R.string.not_record));
        holder.commentsText.setText(!TextUtils.isEmpty(item.getComments()) ? item.getComments() : context.getString(R.string.not_record));
        holder.labelText.setText(!TextUtils.isEmpty(item.getLabel()) ? item.getLabel() : context.getString(R.string.not_record));
        holder.statusText.setText(item.getText() != null ? item.getText() : context.getString(R.string.not_record));
        // The status is blue only when its text equals the Uploaded or is_record string. Any other
        // text, and null, shows red.
        holder.statusText.setTextColor(item.getText() != null && (item.getText().equals(context.getResources().getString(R.string.Uploaded)) || item.getText().equals(context.getResources().getString(R.string.is_record))) ? context.getResources().getColor(R.color.blue) : context.getResources().getColor(R.color.red));
        // Checked state is reset on every bind because holders are recycled. Without this, a
        // recycled card could show the tick of the item it showed before.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.getSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Clears any checked-change listener on the recycled checkbox. The checkbox is then left
        // without a listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read when the tap happens, so it reflects moves made after
                // this bind.
                listener.onCardClick(holder.getLayoutPosition());
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onCardLongClick(holder.getLayoutPosition());
                // Returning false leaves the long press unconsumed. The view can then still
                // deliver a normal click when the touch ends.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
