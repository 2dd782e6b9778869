/*
 * Shows sync tasks as RecyclerView rows like MutableSyncStatusAdapter, but reads them through an
 * ItemSource instead of holding a list. setItems wraps the given list in a ListSource, or clears
 * the source for null, and redraws. Binding sets the label, routes a row tap to the action
 * listener and an icon tap to the click listener, and loads an icon picked from the task's
 * httpMethod and error.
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

import java.util.List;

public class SyncStatusAdapter extends RecyclerView.Adapter<SyncStatusAdapter.SyncStatusHolder> {
    public Context context;
    /**
     * Null until setItems gets a list; while null the adapter reports zero rows.
     */
    public SyncStatusAdapter.ItemSource source;
    public SyncStatusAdapter.ItemClickListener clickListener;
    public ItemActionListener actionListener;

    public SyncStatusAdapter(Context context) {
        this.context = context;
    }

    /**
     * Row taps end here and call the action listener unchecked, so setActionListener must come
     * before taps.
     */
    private void onItemClick(SyncTask info, View view) {
        actionListener.onAction(info);
    }

    /**
     * Icon taps end here and call the click listener, which must be set by then.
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

    /**
     * The list is wrapped, not copied, so changes the caller makes to it show after the next
     * notify.
     */
    public void setItems(List<SyncTask> items) {
        ItemSource source = null;
        if (items == null) {
            source = null;
        } else {
            source = new ListSource(items);
        }
        this.source = source;
        notifyDataSetChanged();
    }

    @Override
    public SyncStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sync_status, parent, false);
        return new SyncStatusHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SyncStatusHolder holder, int position) {
        // position comes from the range given by getItemCount, so it stays below the source's
        // count.
        SyncTask item = this.source.getItem(position);
        // A null task returns early, leaving the recycled row's previous label, icon and
        // listeners.
        if (item == null) {
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            SyncStatusAdapter.this.onItemClick(item, v);
        });
        holder.icon.setOnClickListener(v -> {
            SyncStatusAdapter.this.onActionClick(item, v);
        });
        holder.nameView.setText(item.label);

        // The outcome comes from the error field; error, status and httpMethod must all be
        // non-null or binding throws.
        String status = item.error.toString();
        item.status.toString();
        String method = item.httpMethod.toString();

        // sync_error stands in while loading and on failure, and disk caching is off for these
        // icons.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.sync_error).error(R.mipmap.sync_error).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE);
        // Icon depends on the transfer direction (download for GET, upload for POST/PATCH) and its outcome
        int iconId = R.mipmap.download_ing;
        // For example GET with SUCCEEDED gives icon_sync_down_success, GET with UNKNOWN gives
        // download_ing, and GET with any other error gives download_error.
        if (method.equals("GET")) {
            if (status.equals("SUCCEEDED")) {
                iconId = R.mipmap.icon_sync_down_success;
            } else if (status.equals("UNKNOWN")) {
                iconId = R.mipmap.download_ing;
            } else {
                iconId = R.mipmap.download_error;
            }
        } else if (method.equals("POST")) {
            // POST and PATCH follow the same split by outcome, but with upload_ing and
            // upload_error.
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
        // Methods outside GET, POST and PATCH load the download_ing default.
        Glide.with(context).load(iconId).apply(options).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return source == null ? 0 : source.getCount();
    }

    /**
     * Lets the adapter read rows from any indexed source; getItem must accept every position below
     * getCount.
     */
    public interface ItemSource {
        int getCount();

        SyncTask getItem(int position);
    }

    public interface ItemClickListener {
        void onItemClick(SyncTask info);
    }

    public interface ItemActionListener {
        void onAction(SyncTask info);
    }

    public static class SyncStatusHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView icon;

        public SyncStatusHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.sync_status_img);
            this.nameView = (TextView) view.findViewById(R.id.sync_status_name);
        }
    }
}
