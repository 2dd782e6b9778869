/*
 * RecyclerView adapter that shows early warnings as cards, each with a title and a formatted
 * timestamp. A checkbox is visible only in selection mode. Selection lives in each warning's
 * active flag rather than in the adapter. selectAll, toggleItem, setItemSelected and
 * clearSelection change those flags and then redraw the list. Card clicks and long clicks are
 * passed to the ItemActionListener as positions, so setListener must be called before a card can
 * be tapped.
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

public class EarlyWarningListAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<PatrolEarlyWarning> items;
    public ItemActionListener listener;
    /**
     * Decides whether bound rows show their checkbox. Changing it through setSelectionMode alone
     * has no effect on the screen until rows are bound again.
     */
    public boolean selectionMode = false;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params apply. attachToRoot is false because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_warn, parent, false);
        return new ItemViewHolder(view);
    }


    /**
     * Typed bind, reached through the raw-typed override below.
     */
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PatrolEarlyWarning item = items.get(position);
        holder.contentView.setText(item.getTitle());
        holder.timeView.setText(formatTime(item.timestamp));
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox only mirrors the item's active flag.
            if (item.isActive()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // No change listener stays on the checkbox. Ticking it does not write back to the item;
        // selection changes go through toggleItem or setItemSelected.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so it
                // stays correct after items shift.
                listener.onItemClick(holder.getLayoutPosition());
            }
        });

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(holder.getLayoutPosition());
                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The adapter is raw-typed, so this override casts to ItemViewHolder. That works only because
     * onCreateViewHolder creates nothing else.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ItemViewHolder) holder, position);
    }

    public EarlyWarningListAdapter(List<PatrolEarlyWarning> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Builds a new formatter from the time_format string resource on every call, using the default
     * locale.
     */
    private String formatTime(Timestamp ts) {
        String pattern = context.getString(R.string.time_format);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(ts);
    }


    /**
     * Marks every item active but leaves selectionMode unchanged. Checkboxes appear only if
     * selection mode is already on.
     */
    public void selectAll() {
        for (PatrolEarlyWarning warn : items) {
            warn.setActive(true);
        }
        notifyDataSetChanged();

    }

    /**
     * Flips one item's flag and then redraws the whole list.
     */
    public void toggleItem(int position) {
        items.get(position).setActive(!items.get(position).isActive());
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectable) {
        this.selectionMode = selectable;
    }

    /**
     * true turns selection mode on and marks only the item at the given position. false leaves
     * selection mode and clears every item, not just that one.
     */
    public void setItemSelected(boolean selected, int adapterPosition) {
        if (selected) {
            selectionMode = true;
            items.get(adapterPosition).setActive(true);
            notifyDataSetChanged();
        } else {
            selectionMode = false;
            clearSelection();
        }
    }

    public void clearSelection() {
        for (PatrolEarlyWarning warn : items) {
            warn.setActive(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's four child views once per holder, so binding does no view lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView contentView;
        public TextView timeView;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.item_card);
            contentView = (TextView) itemView.findViewById(R.id.item_content);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_check);

        }


    }

    public interface ItemActionListener {
        void onItemClick(int adapterPosition);

        void onItemLongClick(int adapterPosition);
    }

}
