/*
 * Shows PatrolRemoval records as cards in a RecyclerView. Each card has a thumbnail from its first
 * linked PatrolMedia, its timestamp, comments, assignToPath, and an upload status icon and button.
 * Clicks, long clicks and upload taps are forwarded to an ItemActionListener by layout position.
 * Selection is kept on the items themselves through their deleted flag: selectAll, deselectAll,
 * toggleItem and switchSelectionMode change that flag and call notifyDataSetChanged.
 * onBindViewHolder turns the flag into the checkbox state while selectionMode is on.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.lifecycle.EntityStore;
import com.dranotix.android.patrol.R;

import java.util.List;
import java.util.Set;

public class RemovalsAdapter extends RecyclerView.Adapter<RemovalsAdapter.RemovalViewHolder> {
    /**
     * The list is held by reference. Code that changes it has to call one of the notify methods
     * for the view to follow.
     */
    public List<PatrolRemoval> items;
    public Context context;
    public EntityStore<PatrolMedia> recordStore;
    public boolean selectionMode = false;
    /**
     * Must be set through setActionListener before the first click, since the handlers call it
     * without a null check.
     */
    public ItemActionListener actionListener;

    public class RemovalViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public TextView dateView;
        public TextView commentsView;
        public TextView statusView;
        public ImageView uploadStatusIcon;
        public Button uploadButton;
        public CheckBox checkBox;
        public CardView cardView;

        public RemovalViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.item_photo);
            cardView = itemView.findViewById(R.id.item_card);
            dateView = itemView.findViewById(R.id.item_removals_date);
            commentsView = itemView.findViewById(R.id.item_removals_comments);
            statusView = itemView.findViewById(R.id.item_status);
            uploadButton = itemView.findViewById(R.id.item_btn_upload);
            checkBox = itemView.findViewById(R.id.item_check);
            uploadStatusIcon = itemView.findViewById(R.id.ic_upload_status);
        }
    }

    public RemovalsAdapter(List<PatrolRemoval> items, Context context, EntityStore<PatrolMedia> recordStore)
    {
        this.items = items;
        this.context = context;
        this.recordStore = recordStore;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RemovalViewHolder holder, final int position) {
        PatrolRemoval item = (PatrolRemoval) items.get(position);

        // Concatenating with an empty string shows the timestamp's toString, or the text null when
        // it is unset.
        holder.dateView.setText(item.timestamp+"");
        // comments must not be null here. An empty one shows the removals_no_record text
        // instead.
        holder.commentsView.setText(item.comments.isEmpty()?context.getString(R.string.removals_no_record):item.comments);
        // The status line shows assignToPath, not the upload state.
        holder.statusView.setText(item.getAssignToPath());

        // the first attached medium is used as the item's thumbnail
        Bitmap bitmap = null;
        Set<?> mediaIds = item.getRemovedIds();
        if(mediaIds != null && mediaIds.size() > 0) {
            // Only the first id the set's iterator yields is looked up. For a removal with several
            // media, the thumbnail depends on the set's iteration order.
            PatrolMedia patrolMedia = recordStore.findBy("syncId", mediaIds.iterator().next());
            if(patrolMedia != null) {
                bitmap = MediaUtils.loadBitmap(patrolMedia, true);
            }
        }
        // A missing media record and a failed bitmap load both fall back to ic_blank. Both
        // branches set an image, so a recycled view does not keep the previous row's photo.
        if (bitmap == null) {
            holder.photoView.setImageResource(R.mipmap.ic_blank);
        } else {
            holder.photoView.setImageBitmap(bitmap);
        }

        // Upload status is compared with resource strings, so the stored value must equal that
        // text exactly. Any other value clears the icon here. The syncTaskId check below runs
        // afterwards and replaces whatever icon was chosen.
        if(item.getSignature() == null){
            holder.uploadStatusIcon.setImageResource(R.mipmap.removals_status_undo);
        }else if(item.getSignature().equals(context.getString(R.string.removals_status_uploading))){
            holder.uploadStatusIcon.setImageResource(R.mipmap.removals_status_uploading);
        }else if(item.getSignature().equals(context.getString(R.string.removals_status_uploaded))){
            holder.uploadStatusIcon.setImageResource(R.mipmap.removals_status_uploaded);
        }else if(item.getSignature().equals(context.getString(R.string.removals_status_upload_fail))){
            holder.uploadStatusIcon.setImageResource(R.mipmap.removals_status_upload_fail);
        }else{
            holder.uploadStatusIcon.setImageDrawable(null);
        }

        // items without a sync task have never been uploaded
        if(item.syncTaskId == null){
            holder.uploadStatusIcon.setImageResource(R.mipmap.removals_status_undo);
        }

        // Listeners are rebuilt on every bind and read getLayoutPosition when clicked. A recycled
        // holder therefore reports its current row rather than the position captured here.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemClick(holder.getLayoutPosition());
            }
        });
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actionListener.onItemLongClick(holder.getLayoutPosition());
                // Returning false leaves the long press unconsumed, so Android can also deliver
                // the normal click when the finger lifts.
                return false;
            }
        });
        holder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onUploadClick(holder.getLayoutPosition());
            }
        });

        // Outside selection mode the checkbox is hidden, but its checked state is left as it was.
        if(selectionMode)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            if(item.isDeleted())
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
        }
        // No change listener is left on the checkbox, so tapping it changes only the view. Item
        // flags change through toggleItem and the select methods.
        holder.checkBox.setOnCheckedChangeListener(null);

        // equals is called on the resource string, so a null upload status is allowed and keeps
        // the button shown.
        holder.uploadButton.setVisibility(View.VISIBLE);
        if(context.getString(R.string.removals_status_uploaded).equals(item.getSignature())) holder.uploadButton.setVisibility(View.GONE);
        if(context.getString(R.string.removals_status_uploading).equals(item.getSignature())) holder.uploadButton.setVisibility(View.GONE);
    }

    @Override
    public RemovalsAdapter.RemovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the item_removal layout params without
        // attaching the view, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_removal, parent, false);
        return new RemovalViewHolder(view);
    }

    public void selectAll()
    {
        for (PatrolRemoval p : items)
        {
            p.setDeleted(true);
        }
        // notifyDataSetChanged rebinds every row so each checkbox picks up its new flag.
        notifyDataSetChanged();
    }

    public void deselectAll()
    {
        for (PatrolRemoval p : items)
        {
            p.setDeleted(false);
        }
        notifyDataSetChanged();
    }

    public void exitSelectionMode(){
        // Leaves each item's deleted flag as it is. Only deselectAll, or switchSelectionMode with
        // false, clears the flags.
        selectionMode = false;
        notifyDataSetChanged();
    }

    public void toggleItem(int layoutPosition)
    {
        // layoutPosition indexes items directly, so it must be a valid position in the current
        // list.
        PatrolRemoval p = items.get(layoutPosition);
        p.setDeleted(!p.isDeleted());
        notifyDataSetChanged();
    }

    public void switchSelectionMode(boolean mode, int currentPosition)
    {
        // Entering selection mode marks the item at currentPosition. Leaving it clears every flag
        // through deselectAll, which also refreshes the list.
        if(mode)
        {
            selectionMode = true;
            PatrolRemoval k = items.get(currentPosition);
            k.setDeleted(true);
            notifyDataSetChanged();
        }
        else
        {
            selectionMode = false;
            deselectAll();
        }
    }

    public void setActionListener(ItemActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    public void setSelectionMode(boolean selectionMode)
    {
        // Unlike the other mode methods this does not notify, so visible rows change only when
        // they are next rebound.
        this.selectionMode = selectionMode;
    }

    public interface ItemActionListener
    {
        void onItemClick(int i);
        void onItemLongClick(int layoutPosition);
        void onUploadClick(int layoutPosition);
    }
}
