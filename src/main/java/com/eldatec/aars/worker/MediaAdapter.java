/*
 * Grid adapter for picked media entities: each cell loads the entity's final path through Glide
 * into a center-cropped thumbnail, with an optional duration label. When built with a Listener,
 * one extra add cell follows the media and calls onaddMedia. Taps on media cells go to the
 * OnMediaItemClickListener, if one is set.
 */
package com.eldatec.aars.worker;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranotix.android.worker.R;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.util.DateUtils;
import com.guoxiaoxing.phoenix.picker.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    public List<MediaEntity> mediaList = new ArrayList<>();
    public OnMediaItemClickListener listener;
    /** Set only on the picking form: adds the trailing "add" cell (view type 1) that opens the picker. */
    public Listener addListener;

    public interface Listener {
        void onaddMedia();
    }

    public MediaAdapter() {
    }

    public MediaAdapter(Listener addListener) {
        this.addListener = addListener;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout; only onBindViewHolder makes the add cell differ.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(com.dranotix.android.worker.R.layout.adapter_media, parent, false);
        return new MediaViewHolder(itemView);
    }

    public List<MediaEntity> getMediaList() {
        return mediaList;
    }

    public void setListener(OnMediaItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMediaItemClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        holder.deleteLayout.setVisibility(View.GONE);
        // The add cell returns early, so it gets no Glide load and no item listener; it is only
        // requested when addListener is set, since getItemCount adds no extra cell otherwise.
        if (getItemViewType(position) == 1) {
            holder.durationText.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.ic_add_media);
            holder.itemView.setOnClickListener(v -> addListener.onaddMedia());
            return;
        }
        final MediaEntity media = mediaList.get(position);

        String path = media.getFinalPath();
        String mimeType = media.getMimeType();
        int mediaType = MimeType.getFileType(mimeType);

        //视频展示时长
        long duration = media.getDuration();
        // The label's visibility tests the file type code 2, while its icon and duration text are
        // set only when the code equals MimeType.ofVideo().
        holder.durationText.setVisibility(mediaType == 2 ? View.VISIBLE : View.GONE);
        if (mediaType == MimeType.ofVideo()) {
            //视频时长
            Drawable videoDrawable = ContextCompat.getDrawable(holder.thumbnail.getContext(), R.drawable.phoenix_video_icon);
            StringUtils.INSTANCE.modifyTextViewDrawable(holder.durationText, videoDrawable, 0);
            holder.durationText.setText(DateUtils.INSTANCE.timeParse(duration));
        }

        // centerCrop fills the thumbnail view, the baseBg color shows while loading, and
        // DiskCacheStrategy.ALL lets Glide keep results in its disk cache.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.baseBg)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(holder.itemView.getContext())
                .load(path)
                .apply(options)
                .into(holder.thumbnail);
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> dispatchClick(holder, v));
        }
    }

    private void dispatchClick(MediaViewHolder holder, View v) {
        // getAdapterPosition is read at tap time; it is RecyclerView.NO_POSITION (-1) if the cell
        // was removed but not yet laid out again.
        int pos = holder.getAdapterPosition();
        listener.onItemClick(pos, v);
    }

    public void setMediaList(List<MediaEntity> mediaList) {
        // Copies into the adapter's own list, so later changes to the caller's list don't show;
        // null clears the grid.
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one cell for the add button when addListener is set; for example, 3 media give 4
        // cells.
        return mediaList.size() + (addListener != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell sits at index mediaList.size(): with 3 media, positions 0–2 are type 2 and
        // position 3 is type 1; an empty list makes position 0 the add cell.
        if (position == mediaList.size() || mediaList.size() == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public LinearLayout deleteLayout;
        public TextView durationText;

        public MediaViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(com.dranotix.android.worker.R.id.ivPicture);
            deleteLayout = (LinearLayout) view.findViewById(com.dranotix.android.worker.R.id.llDelete);
            durationText = (TextView) view.findViewById(com.dranotix.android.worker.R.id.tvDuration);
        }
    }
}
