/*
 * RecyclerView adapter that shows a list of people as cards with a name, an id number and a
 * checkbox. The check state lives in each PersonItem, not in the views; onBindViewHolder copies it
 * into the checkbox every time a row is bound. A click on the checkbox or the card only reports
 * the row position to the OnCheckListener, and state changes happen through toggleItem,
 * setItemChecked, checkAll or uncheckAll. Each of those calls notifyDataSetChanged so every
 * visible row is bound again with the new state.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.android.patrol.R;

import java.util.List;

public class PersonListAdapter extends RecyclerView.Adapter<PersonListAdapter.PersonViewHolder> {
    /**
     * The caller's list, held by reference; the adapter sets the checked flag on its entries in
     * place.
     */
    public List<PersonItem> items;
    public Context context;
    public OnCheckListener checkListener;

    public PersonListAdapter(Context context, List<PersonItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Only true acts on index; false ignores index and clears the checked flag of every item.
     */
    public void setItemChecked(boolean checked, int index) {
        if (checked) {
            items.get(index).setChecked(true);
            notifyDataSetChanged();
        } else {
            uncheckAll();
        }
    }

    public static class PersonItem {
        public BaseHumans person;
        public boolean checked = false;

        /**
         * person must be set before binding, since both getName and getPhone dereference it.
         */
        public String getName() {
            return person.label;
        }

        public BaseHumans getPerson() {
            return person;
        }

        public void setPerson(BaseHumans person) {
            this.person = person;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Returns the person's id number, which onBindViewHolder shows in the phone view.
         */
        public String getPhone() {
            return person.getIdNumber();
        }

        public boolean isChecked() {
            return checked;
        }
    }

    public interface OnCheckListener {
        void onItemToggle(int position);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_base_human_card, parent, false);
        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder holder, int position) {
        PersonItem item = items.get(position);
        // A null entry is skipped, leaving the recycled holder's views as they were last bound.
        if (item != null) {
            holder.photo.setImageResource(R.mipmap.ic_blank);
            if (item.getName() != null) {
                holder.label.setText(item.getName());
                holder.label.setTextColor(Color.BLACK);
            } else {
                holder.label.setText(context.getResources().getString(R.string.contact_human_not_record));
                holder.label.setTextColor(Color.RED);
            }
            if (item.getPhone() != null) {
                holder.phone.setText(item.getPhone());
                holder.phone.setTextColor(Color.BLACK);
            } else {
                holder.phone.setText(context.getResources().getString(R.string.contact_human_not_record));
                holder.phone.setTextColor(Color.RED);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                // Both branches set the box explicitly because holders are recycled and would
                // otherwise keep the previous row's state.
                holder.checkBox.setChecked(false);
            }
            // Removes any checked-change listener before the click handlers are attached.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The click only reports the position; the adapter changes no state here, so the
            // listener must do it, e.g. by calling toggleItem.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, not at bind time, so it
                    // reflects the row's current place in the layout.
                    checkListener.onItemToggle(holder.getLayoutPosition());
                }
            });
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkListener.onItemToggle(holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Must be called before any click reaches the handlers, which call checkListener without a
     * null check.
     */
    public void setCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void checkAll() {
        for (PersonItem item : items) {
            item.setChecked(true);
        }
        this.notifyDataSetChanged();
    }

    public void uncheckAll() {
        for (PersonItem item : items) {
            item.setChecked(false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Flips one item, e.g. a checked item at position 3 becomes unchecked, then rebinds every row.
     */
    public void toggleItem(int position) {
        items.get(position).setChecked(!items.get(position).isChecked());
        this.notifyDataSetChanged();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView photo;
        public TextView label;
        public TextView phone;
        public CheckBox checkBox;

        /**
         * The casts assume item_base_human_card contains views with these ids and types.
         */
        public PersonViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.item_card);
            photo = (ImageView) itemView.findViewById(R.id.item_photo);
            label = (TextView) itemView.findViewById(R.id.item_label);
            phone = (TextView) itemView.findViewById(R.id.item_phone);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_check);
        }
    }
}
