/*
 * Shows daily report cards in a RecyclerView, each with a thumbnail of the report's first attached
 * media file, its location, time, address text, upload status and a checkbox for selection mode.
 * Checked state lives on each DailyCardItem, so selectAll, toggleItem, updateSelection and
 * clearSelection change the items and then rebind every row, while selectMode decides whether
 * checkboxes show. Card taps and long presses are forwarded by current layout position to the
 * listener given to setClickListener.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.lifecycle.EntityStore;
import com.dranotix.android.worker.R;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DailyCardAdapter extends RecyclerView.Adapter<DailyCardAdapter.CardViewHolder> {
    public Context context;
    public List<DailyCardItem> items;
    public EntityStore<MediaFile> recordDao;
    public OnCardActionListener clickListener;
    /**
     * When true, onBindViewHolder shows each row's checkbox with its item's checked state;
     * otherwise checkboxes are hidden.
     */
    public boolean selectMode = false;

    /**
     * Keeps the caller's list itself, so selection changes made here are visible to the caller;
     * the raw List and EntityStore types are assigned unchecked.
     */
    public DailyCardAdapter(Context context, List items, EntityStore dao) {
        this.items = items;
        this.context = context;
        this.recordDao = dao;
    }

    public void selectAll() {
        for (DailyCardItem item : this.items) {
            item.setChecked(true);
        }
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        // Flips one item's checked flag; an out-of-range position throws IndexOutOfBoundsException
        // from the list.
        items.get(position).setChecked(!items.get(position).isChecked());//取反
        notifyDataSetChanged();
    }

    public interface OnCardActionListener {
        public void onCardLongClick(int index);

        public void onCardClick(int index);

    }

    public void setClickListener(OnCardActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public CardView card;
        public TextView timeText;
        public TextView typeText;
        public TextView commentsText;
        public CheckBox checkBox;
        public TextView statusText;

        public CardViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.item_photo);
            card = (CardView) view.findViewById(R.id.item_card);
            timeText = (TextView) view.findViewById(R.id.item_time);
            typeText = (TextView) view.findViewById(R.id.item_type_value);
            commentsText = (TextView) view.findViewById(R.id.item_comments);
            checkBox = (CheckBox) view.findViewById(R.id.item_check);
            statusText = (TextView) view.findViewById(R.id.item_status);
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_work_daily_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        DailyCardItem item = items.get(position);
        if (item != null) {
            Set<UUID> mediaIds = null;
            if (item.getRecord() != null) {
                mediaIds = item.getRecord().getMediaIds();
            }
            // Only the first id the Set's iterator yields is used for the thumbnail; a missing
            // record, an empty set, an unknown id or an undecodable file all show ic_blank.
            if (mediaIds != null && !mediaIds.isEmpty()) {
                // Looks up the media file whose syncId equals that id.
                MediaFile file = recordDao.findBy("syncId", mediaIds.iterator().next());
                if (file != null) {
                    Bitmap bitmap = BitmapUtils.loadBitmap(file);
                    if (bitmap == null) {
                        holder.photo.setImageResource(R.mipmap.ic_blank);
                    } else {
                        holder.photo.setImageBitmap(bitmap);
                    }
                } else {
                    holder.photo.setImageResource(R.mipmap.ic_blank);
                }
            } else {
                holder.photo.setImageResource(R.mipmap.ic_blank);
            }
            // Null fields show the not-recorded string instead of an empty view.
            if (item.getLocation() != null) {
                holder.typeText.setText(item.getLocation());
            } else {
                holder.typeText.setText(context.getString(R.string.work_daily_report_not_record));
            }
            if (item.getTime() != null) {
                holder.timeText.setText(item.getTime());
            } else {
                holder.timeText.setText(context.getString(R.string.work_daily_report_not_record));
            }
            if (item.getComments() != null) {
                holder.commentsText.setText(item.getComments());
            } else {
                holder.commentsText.setText(context.getString(R.string.work_daily_report_not_record));
            }
            holder.statusText.setText(item.getStatus());

            // The status is blue only when it equals the Uploaded string resource exactly; null or
            // any other text is red.
            if (item.getStatus() != null && item.getStatus().equals(context.getResources().getString(R.string.Uploaded))) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.blue));
            } else {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.red));

            }
            if (selectMode == true) {
                holder.checkBox.setVisibility(View.VISIBLE);

                if (item.isChecked() == true) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Clears any checked-change listener left on a recycled holder; no new one is set, so
            // ticking the box itself does not change the item.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the index follows the row even
                    // if it moved after binding.
                    clickListener.onCardClick(holder.getLayoutPosition());
                }
            });
            holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onCardLongClick(holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed, so the card may also
                    // report a normal click when released.
                    return false;
                }
            });
        }
    }
    /**
     * Does not rebind rows; the caller must notify the adapter for checkboxes to appear or hide.
     */
    public void setSelectMode(boolean selectMode){
        this.selectMode = selectMode;
    }
    public void updateSelection(boolean editable, int positon) {
        // true enters selection mode and checks the item at that position; false leaves selection
        // mode and unchecks every item.
        if (editable == true) {
            selectMode = true;
            items.get(positon).setChecked(true);
            notifyDataSetChanged();
        } else {
            selectMode = false;
            clearSelection();
        }
    }

    public void clearSelection() {
        for (DailyCardItem item : this.items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        // Unlike updateSelection(false), this keeps the checked flags, so re-entering selection
        // mode shows the same items ticked.
        selectMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
