/*
 * RecyclerView adapter that shows AlertNotice items as cards with text, a formatted time and an
 * optional checkbox. The checkMode flag shows or hides every row's checkbox, and each item's
 * choose flag decides whether it is ticked; the selection methods change those flags and redraw
 * the whole list. Clicks and long clicks report the row's current position to an
 * ItemActionListener.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class WarnListAdapter extends RecyclerView.Adapter<WarnListAdapter.WarnViewHolder> {

    public List<AlertNotice> items;
    public Context context;
    public ItemActionListener listener;
    /**
     * When false, checkboxes are hidden and the items' choose flags are not shown.
     */
    public boolean checkMode = false;

    public WarnListAdapter(List<AlertNotice> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public WarnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_warn, parent, false);

        return new WarnViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WarnViewHolder holder, int position) {

        AlertNotice item = items.get(position);

        holder.content.setText(item.getContent());
        holder.time.setText(formatTime(item.timestamp));

        if (checkMode) {
            holder.check.setVisibility(View.VISIBLE);
            if (item.isChoose())
                holder.check.setChecked(true);
            else
                holder.check.setChecked(false);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        // No checked-change listener remains after binding, so ticking a box does not change the
        // item's choose flag; selection changes go through toggleItem and the other selection
        // methods.
        holder.check.setOnCheckedChangeListener(null);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLayoutPosition is read at click time, so the index reflects the row's current
                // place even if it moved since binding.
                listener.onItemClick(holder.getLayoutPosition());
            }
        });

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(holder.getLayoutPosition());
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // normal click when the finger lifts.
                return false;
            }
        });

    }

    private String formatTime(Timestamp time) {

        // A new formatter is built per call from the time_format string resource.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.time_format));

        return simpleDateFormat.format(time);
    }

    public void selectAll() {
        for (AlertNotice item : items) {
            item.setChoose(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one item's flag, e.g. chosen becomes unchosen, then redraws every row.
     */
    public void toggleItem(int position) {
        AlertNotice item = items.get(position);

        items.get(position).setChoose(!item.isChoose());
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the list, so rows keep their old checkbox visibility until
     * notifyDataSetChanged runs.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    /**
     * true turns check mode on and ticks the item at position; false turns it off and unticks
     * every item. Both paths redraw the list.
     */
    public void enterSelection(boolean selection, int position) {
        if (selection) {
            checkMode = true;
            items.get(position).setChoose(true);
            notifyDataSetChanged();
        } else {
            checkMode = false;
            clearSelection();
        }
    }

    public void clearSelection() {
        for (AlertNotice item : items) {
            item.setChoose(false);
        }
        notifyDataSetChanged();
    }

    public static interface ItemActionListener {
        public void onItemClick(int position);

        public void onItemLongClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WarnViewHolder extends RecyclerView.ViewHolder {

        public CardView card;

        public TextView content;

        public TextView time;

        public CheckBox check;

        public WarnViewHolder(View itemView) {
            super(itemView);

            this.card = (CardView) itemView.findViewById(R.id.item_card);
            this.content = (TextView) itemView.findViewById(R.id.item_content);
            this.time = (TextView) itemView.findViewById(R.id.item_time);
            this.check = (CheckBox) itemView.findViewById(R.id.item_check);
        }
    }

}
