/*
 * Binds alarm-deal records from an AlarmDataSource into RecyclerView cards showing patrol,
 * handler, related user names, time, status label, result and notes. Clicks are forwarded to an
 * ItemActionListener by layout position, so the listener must be set before the first click.
 * Selection lives on each record's selected flag, while the adapter's selectable flag only decides
 * whether checkboxes show. The methods that change selected flags refresh the whole list with
 * notifyDataSetChanged.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.android.patrol.R;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class AlarmDealAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Supplies both the records and user names; getItemCount and each bind read it directly, so
     * rows reflect its current contents.
     */
    public final AlarmDataSource dataSource;
    public ItemActionListener listener;
    /**
     * Controls checkbox visibility only; records keep their own selected flags.
     */
    public boolean selectable = false;

    /**
     * get(i) must agree with size and iterator, since binding uses indexed access while the bulk
     * selection methods iterate.
     */
    public interface AlarmDataSource {
        String getUserName(UUID uuid);

        Iterator<PatrolAlarmDeal> iterator();

        PatrolAlarmDeal get(int i);

        int size();
    }

    /**
     * Each method receives the clicked holder's layout position.
     */
    public interface ItemActionListener {
        void onCheckClick(int i);

        void onItemClick(int i);

        void onItemLongClick(int i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public CheckBox checkBox;
        public ImageView chatIcon;
        public TextView dateText;
        public TextView handlerText;
        public TextView noteText;
        public TextView patrolText;
        public TextView relatedText;
        public TextView resultText;
        public TextView statusText;

        public ViewHolder(View view) {
            super(view);
            this.patrolText = (TextView) view.findViewById(R.id.item_alarm_deal_patrol);
            this.handlerText = (TextView) view.findViewById(R.id.item_alarm_deal_handler);
            this.dateText = (TextView) view.findViewById(R.id.item_alarm_deal_date);
            this.statusText = (TextView) view.findViewById(R.id.item_alarm_deal_statue);
            this.relatedText = (TextView) view.findViewById(R.id.item_alarm_deal_related);
            this.resultText = (TextView) view.findViewById(R.id.item_alarm_deal_result);
            this.noteText = (TextView) view.findViewById(R.id.item_alarm_deal_note);
            this.chatIcon = (ImageView) view.findViewById(R.id.iv_chat);
            this.checkBox = (CheckBox) view.findViewById(R.id.item_check);
            this.cardView = (CardView) view.findViewById(R.id.item_card);
        }
    }

    /**
     * Null or "0" gives the first label, "100" the second, and any other code, such as "50", the
     * third.
     */
    private String statusText(String status) {
        return (status == null || status.equals("0")) ? "\u672a\u5904\u7406" : status.equals("100") ? "\u5df2\u5904\u7406" : "\u5904\u7406\u4e2d";
    }

    private void onItemClick(ViewHolder viewHolder, View view) {
        this.listener.onItemClick(viewHolder.getLayoutPosition());
    }

    /**
     * Returns false, so the long click is reported as not consumed.
     */
    private boolean onItemLongClick(ViewHolder viewHolder, View view) {
        this.listener.onItemLongClick(viewHolder.getLayoutPosition());
        return false;
    }

    private void onCheckClick(ViewHolder viewHolder, View view) {
        this.listener.onCheckClick(viewHolder.getLayoutPosition());
    }

    public AlarmDealAdapter(Context context, AlarmDataSource source) {
        this.context = context;
        this.dataSource = source;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_alarm_deal, viewGroup, false));
    }

    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        PatrolAlarmDeal patrolAlarmDeal = this.dataSource.get(i);
        viewHolder.patrolText.setText(patrolAlarmDeal.getPatrol());
        viewHolder.handlerText.setText(patrolAlarmDeal.signatory);
        // Each name is followed by a space, so two related users render as both names plus a
        // trailing space; a null id set clears the text.
        Set<UUID> relatedUsers = patrolAlarmDeal.getHumanIds();
        if (relatedUsers != null) {
            StringBuilder sb = new StringBuilder();
            for (UUID uuid : relatedUsers) {
                sb.append(this.dataSource.getUserName(uuid));
                sb.append(' ');
            }
            viewHolder.relatedText.setText(sb.toString());
        } else {
            viewHolder.relatedText.setText("");
        }
        viewHolder.dateText.setText(patrolAlarmDeal.timestamp.toString());
        viewHolder.statusText.setText(statusText(patrolAlarmDeal.status));
        viewHolder.resultText.setText(patrolAlarmDeal.result);
        viewHolder.noteText.setText(patrolAlarmDeal.comments);
        // In selectable mode the checkbox mirrors the record's flag; otherwise GONE removes it
        // from the layout.
        if (this.selectable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (patrolAlarmDeal.selected) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // No checked-change listener is kept, so touching the box doesn't change the record's flag
        // by itself.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Listeners are recreated on every bind and read the holder's position at click time, so a
        // recycled holder reports its current row. The chat icon's click goes to onCheckClick.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmDealAdapter.this.onItemClick(viewHolder, view);
            }
        });
        viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return AlarmDealAdapter.this.onItemLongClick(viewHolder, view);
            }
        });
        viewHolder.chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmDealAdapter.this.onCheckClick(viewHolder, view);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        onBindViewHolder((ViewHolder) holder, i);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.size();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.listener = itemActionListener;
    }

    /**
     * Doesn't refresh the list, so the caller must notify for checkboxes to appear or hide.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Selecting turns selection mode on and marks only item i. Deselecting ignores i, turns the
     * mode off and clears every item's flag, so setSelectedAt(false, 3) unmarks all rows.
     */
    public void setSelectedAt(boolean selected, int i) {
        if (selected) {
            this.selectable = true;
            this.dataSource.get(i).selected = true;
            notifyDataSetChanged();
            return;
        }
        this.selectable = false;
        clearSelection();
    }

    /**
     * Leaves selectable unchanged, so the marks stay hidden unless selection mode is on.
     */
    public void markAllSelected() {
        for (Iterator<PatrolAlarmDeal> it = this.dataSource.iterator(); it.hasNext(); ) {
            it.next().selected = true;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (Iterator<PatrolAlarmDeal> it = this.dataSource.iterator(); it.hasNext(); ) {
            it.next().selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one record's flag, e.g. from false to true, then refreshes every row.
     */
    public void toggleSelected(int i) {
        this.dataSource.get(i).selected = !this.dataSource.get(i).selected;
        notifyDataSetChanged();
    }
}
