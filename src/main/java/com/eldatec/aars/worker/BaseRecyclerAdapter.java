/*
 * Generic RecyclerView adapter: onCreateViewHolder inflates the single layoutId into a
 * BaseViewHolder, and onBindViewHolder attaches the optional row and child-view click callbacks
 * before handing the row to the subclass's convert. Rows come from setData, which refreshes the
 * whole list, and the callback plus the child ids to watch come from setListener.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public Context context;
    public OnItemClickListener<T> listener;
    /**
     * Only read while a listener is set; setListener always assigns it, and it is an empty list
     * when no ids are given.
     */
    public ArrayList<Integer> childClickIds;
    public int layoutId;
    /**
     * Holds the caller's list itself, not a copy; setData swaps in a new empty list for null.
     */
    public List<T> data = new ArrayList<>();


    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        final T item = data.get(position);
        // The click listeners capture the bind-time position and item, so a click reports the row
        // as it was at its last bind.
        if (listener != null) {
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item);
                }
            });
            if (!childClickIds.isEmpty()) {
                for (Integer id : childClickIds) {
                    try {
                        // A child id missing from this row's layout gives null and is skipped.
                        final View view = holder.getRootView().findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onItemChildClick(position, item, v);
                                }
                            });
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // convert runs after the click wiring, so a subclass that sets its own click listener on
        // the root or on a child replaces the one set here.
        convert(holder, data.get(position), position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    public void setListener(OnItemClickListener<T> listener, Integer... childClickIds) {
        this.listener = listener;
        if (childClickIds.length > 0) {
            this.childClickIds = new ArrayList<>(Arrays.asList(childClickIds));
        } else {
            this.childClickIds = new ArrayList<>();
        }
    }

    public void setData(List<T> data) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Guards against the public data field being set to null directly.
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);

        void onItemChildClick(int position, T item, View view);
    }

    public Context getContext() {
        return context;
    }
}
