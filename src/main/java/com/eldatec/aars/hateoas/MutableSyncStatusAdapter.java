/*
 * Shows sync tasks as RecyclerView rows, each with a label and a status icon loaded through Glide.
 * Callers fill it with setItems or addItems, both of which redraw, and must register both
 * listeners before rows are tapped. On bind, a row tap goes to the action listener and an icon tap
 * goes to the click listener. The icon is picked from the task's httpMethod and the string form of
 * its error field.
 */
package com.eldatec.aars.hateoas;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranotix.android.hateoas.R;

import java.util.ArrayList;
import java.util.List;

public class MutableSyncStatusAdapter extends RecyclerView.Adapter<MutableSyncStatusAdapter.MutableSyncStatusHolder> {
    public Context context;
    /**
     * After setItems this is the caller's own list, not a copy, so a later addItems appends into
     * that list.
     */
    public List<SyncTask> items;
    public MutableSyncStatusAdapter.ItemClickListener clickListener;
    public ItemActionListener actionListener;

    public MutableSyncStatusAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * Row taps end here and call the action listener with no null check, so setActionListener must
     * run first.
     */
    private void onItemClick(SyncTask info, View view) {
        actionListener.onAction(info);
    }

    /**
     * Icon taps end here and call the click listener, which setClickListener must have set by
     * then.
     */
    private void onActionClick(SyncTask info, View view) {
        clickListener.onItemClick(info);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    public void addItems(List<SyncTask> items) {
        // A null or empty batch changes nothing and skips the redraw.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    public void setItems(List<SyncTask> items) {
        // A null list becomes a fresh empty list, so getItemCount and a later addItems still work.
        this.items = items == null ? new ArrayList() : items;
        notifyDataSetChanged();
    }

    @Override
    public MutableSyncStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sync_status, parent, false);
        return new MutableSyncStatusHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MutableSyncStatusHolder holder, int position) {
        SyncTask item = this.items.get(position);
        // A null entry returns early, leaving the recycled row with the label, icon and listeners
        // it last had.
        if (item == null) {
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            MutableSyncStatusAdapter.this.onItemClick(item, v);
        });
        holder.icon.setOnClickListener(v -> {
            MutableSyncStatusAdapter.this.onActionClick(item, v);
        });
        holder.nameView.setText(item.label);

        // The outcome is read from the error field, not from status, and both error and httpMethod
        // must be non-null here.
        String status = item.error.toString();
        String method = item.httpMethod.toString();

        // The sync_error image shows while loading and if the load fails, and the disk cache is
        // skipped.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.sync_error).error(R.mipmap.sync_error).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE);
        // Icon depends on the transfer direction (download for GET, upload for POST/PATCH) and its outcome
        int iconId = R.mipmap.download_ing;
        if (method.equals("GET")) {
            if (status.equals("SUCCEEDED")) {
                iconId = R.mipmap.icon_sync_down_success;
            } else if (status.equals("UNKNOWN")) {
                iconId = R.mipmap.download_ing;
            } else {
                iconId = R.mipmap.download_error;
            }
        } else if (method.equals("POST")) {
            if (status.equals("SUCCEEDED")) {
                iconId = R.mipmap.icon_sync_down_success;
            } else if (status.equals("UNKNOWN")) {
                iconId = R.mipmap.upload_ing;
            } else {
                iconId = R.mipmap.upload_error;
            }
        } else if (method.equals("PATCH")) {
            if (status.equals("SUCCEEDED")) {
                iconId = R.mipmap.icon_sync_down_success;
            } else if (status.equals("UNKNOWN")) {
                iconId = R.mipmap.upload_ing;
            } else {
                iconId = R.mipmap.upload_error;
            }
        }
        // A method other than GET, POST or PATCH arrives here with the download_ing default.
        Glide.with(context).load(iconId).apply(options).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        // Zero only when the public field has been set to null from outside.
        return items == null ? 0 : items.size();
    }

    public interface ItemClickListener {
        void onItemClick(SyncTask info);
    }

    public interface ItemActionListener {
        void onAction(SyncTask info);
    }

    /**
     * Holds the icon and label views found once in item_sync_status, so binding does not search
     * the layout again.
     */
    public static class MutableSyncStatusHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;

        public MutableSyncStatusHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.sync_status_img);
            this.nameView = (TextView) view.findViewById(R.id.sync_status_name);
        }
    }
}
