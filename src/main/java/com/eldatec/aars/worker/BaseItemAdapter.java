/*
 * Generic RecyclerView adapter that holds a list of items and one layout resource. It inflates
 * that layout into a plain ItemViewHolder for every row and passes each item to the subclass's
 * onBindItem. If a listener has been set, it also wires a row click that reports the bound
 * position. The constructor and setItems store the passed list itself, not a copy. Item ids are
 * simply the row positions.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    public ArrayList<T> items = new ArrayList<>();

    public OnItemClickListener clickListener;
    public int layoutResId;


    public abstract void onBindItem(RecyclerView.ViewHolder itemViewHolder, T t, int position);

    /**
     * Keeps a reference to arrayList. A null list makes getItemCount and binding throw, so callers
     * pass an empty list rather than null.
     */
    public BaseItemAdapter(Context context, ArrayList<T> arrayList, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = arrayList;
    }


    public void setClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(this.layoutResId, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder itemViewHolder, final int position) {
        onBindItem(itemViewHolder, this.items.get(position), position);
        // The listener is read at bind time, so it must be set before rows bind. A row bound while
        // it is null gets no new handler.
        if (clickListener != null) {
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reported position is the one captured when the row was bound, not a
                    // position looked up at click time.
                    getClickListener(BaseItemAdapter.this).onItemClick(itemViewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(List<T> list) {
        // The raw cast means any List that is not an ArrayList, such as a LinkedList, throws
        // ClassCastException here.
        this.items = (ArrayList) list;
    }

    /**
     * Static accessor that the anonymous click handler uses to read the current listener.
     */
    public static OnItemClickListener getClickListener(BaseItemAdapter baseItemAdapter) {
        return baseItemAdapter.clickListener;
    }
}
