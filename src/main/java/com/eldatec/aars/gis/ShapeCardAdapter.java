/*
 * Binds a list of CoordinateFeatureItem objects to card views in a RecyclerView. Each card shows a
 * thumbnail from the first media UUID of the item's feature, looked up in the ShapeMedia store,
 * plus text fields with a fallback string and a status color. Selection state is kept on the items
 * themselves. The adapter-level selectionMode flag only decides whether checkboxes show. Every
 * method that changes selection calls notifyDataSetChanged, so all visible rows are rebound. Card
 * clicks and long clicks go to the OnItemActionListener, which must be set through setListener
 * before any card is clicked.
 */
package com.eldatec.aars.gis;

import android.content.Context;
import android.graphics.Bitmap;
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

public class ShapeCardAdapter extends RecyclerView.Adapter<ShapeCardViewHolder> {
    public Context context;
    public final EntityStore<ShapeMedia> store;
    /**
     * Held by reference, not copied. If the caller changes this list, it must notify the adapter
     * itself.
     */
    public List<CoordinateFeatureItem> items;
    public OnItemActionListener listener;
    /**
     * Read only in onBindViewHolder, where it shows or hides each row's checkbox.
     */
    public boolean selectionMode = false;

    public interface OnItemActionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    public ShapeCardAdapter(Context context, List<CoordinateFeatureItem> items, EntityStore<ShapeMedia> store) {
        this.items = items;
        this.context = context;
        this.store = store;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Does not call notifyDataSetChanged, so rows already on screen change only when they are
        // next bound.
        this.selectionMode = selectionMode;
    }

    /**
     * Flips the item's flag and then rebinds all rows. position must be a valid index into items,
     * or List.get throws.
     */
    public void toggleSelection(int position) {
        items.get(position).setSelected(!items.get(position).getSelected());
        notifyDataSetChanged();
    }

    /**
     * True enters selection mode and marks only the given item. False leaves selection mode and
     * clears every item, and position is then ignored.
     */
    public void setSelectionWithItem(boolean selectionMode, int position) {
        if (selectionMode) {
            this.selectionMode = true;
            items.get(position).setSelected(true);
            notifyDataSetChanged();
        } else {
            this.selectionMode = false;
            deselectAll();
        }
    }

    public void selectAll() {
        for (CoordinateFeatureItem fileInfo : items) {
            fileInfo.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (CoordinateFeatureItem fileInfo : items) {
            fileInfo.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        // Unlike setSelectionWithItem(false), this keeps each item's selected flag. Entering
        // selection mode again shows the earlier checks.
        selectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ShapeCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shape_card, parent, false);
        return new ShapeCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShapeCardViewHolder holder, int position) {
        CoordinateFeatureItem fileInfo = items.get(position);
        if (fileInfo != null) {
            // medium is null when the item has no feature, so the lookup below is skipped.
            Set<UUID> medium=fileInfo.getFeature()!=null?fileInfo.getFeature().getMedium():null;
            ShapeMedia shapeMedia;
            Bitmap bitmap=null;
            // the thumbnail comes from the first attached media only
            if(medium!=null&&!medium.isEmpty()){
                // Looks up the media record whose syncId is the first UUID the set's iterator
                // yields. Which UUID that is depends on the set implementation's order.
                shapeMedia=store.findBy("syncId",medium.iterator().next());
                if(shapeMedia!=null){
                    bitmap=MediaUtils.loadBitmap(shapeMedia,true);
                }
            }
            // Covers three cases: no media, no matching record, or a bitmap load that returned
            // null. All of them show ic_blank.
            if(bitmap==null){
                holder.photo.setImageResource(R.mipmap.ic_blank);
            }else {
                holder.photo.setImageBitmap(bitmap);
            }
            // This caption is always the point label, whatever the item's type.
            holder.typeNameText.setText(context.getString(R.string.point_label));
            // typeName and date are checked only for null, so an empty string shows as blank.
            // comments and label use TextUtils.isEmpty, so both null and "" show not_record.
            if(fileInfo.getTypeName()!=null){
                holder.typeValueText.setText(fileInfo.getTypeName());
            }else {
                holder.typeValueText.setText(context.getString(R.string.not_record));
            }
            if(fileInfo.getDate()!=null){
                holder.timeText.setText(fileInfo.getDate());
            }else {
                holder.timeText.setText(context.getString(R.string.not_record));
            }
            if(!TextUtils.isEmpty(fileInfo.getComments())){
                holder.commentsText.setText(fileInfo.getComments());
            }else {
                holder.commentsText.setText(context.getString(R.string.not_record));
            }
            if(!TextUtils.isEmpty(fileInfo.getLabel())){
                holder.labelText.setText(fileInfo.getLabel());
            }else {
                holder.labelText.setText(context.getString(R.string.not_record));
            }
            if(fileInfo.getText()!=null){
                holder.statusText.setText(fileInfo.getText());
            }else {
                holder.statusText.setText(context.getString(R.string.not_record));
            }


            // Blue only when the status text equals the Uploaded or is_record resource string. Any
            // other text, and a null text, gives red.
            if(fileInfo.getText()!=null&&(fileInfo.getText().equals(context.getResources().getString(R.string.Uploaded))||
                    fileInfo.getText().equals(context.getResources().getString(R.string.is_record)))){
                holder.statusText.setTextColor(context.getResources().getColor(R.color.blue));
            }else {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
            }

            // Views are recycled, so the checkbox visibility and checked state are set again on
            // every bind.
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (fileInfo.getSelected()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Removes any listener left on a recycled checkbox. Checking a box therefore does
            // nothing here, and selection goes through the card listeners instead.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens rather than using the bound
                    // position, so the index stays current after items move.
                    listener.onItemClick(holder.getLayoutPosition());
                }
            });

            holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getLayoutPosition());
                    // Returning false means Android does not treat the long press as consumed, so
                    // a normal click can also follow on release.
                    return false;
                }
            });
        }
    }
}
