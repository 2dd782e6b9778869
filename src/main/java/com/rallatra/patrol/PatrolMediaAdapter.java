/*
 * Shows a grid of media thumbnails in a RecyclerView. Each row loads its image with Glide and
 * shows a duration badge for videos. A delete button appears when showDelete is on. setMediaList
 * copies a new list into the adapter's own list and rebinds everything. Deleting removes the entry
 * from that same list, which getMediaList returns directly. Item clicks go to an optional listener
 * and report the row's current adapter position.
 */
package com.rallatra.patrol;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dranotix.android.patrol.R;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.util.DateUtils;
import com.guoxiaoxing.phoenix.picker.util.DebugUtil;
import com.guoxiaoxing.phoenix.picker.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class PatrolMediaAdapter extends RecyclerView.Adapter<PatrolMediaAdapter.MediaViewHolder> {


    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Optional. Rows get a click handler only if this is set before they are bound.
     */
    public OnItemClickListener itemClickListener;
    /**
     * Owned by the adapter and never replaced. setMediaList clears and refills it, so references
     * from getMediaList stay valid and see deletions.
     */
    public List<MediaEntity> mediaList = new ArrayList<>();
    /**
     * Read on each bind, so changing it takes effect only when rows are rebound.
     */
    public boolean showDelete;


    public PatrolMediaAdapter() {
    }

    @Override
    public PatrolMediaAdapter.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layId;
        // Every view type uses the same row layout.
        layId = R.layout.item_media_patrol_removal;

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layId, parent, false);
        return new MediaViewHolder(itemView);
    }

    private void onDeleteClick(MediaViewHolder holder, View v) {
        final int adapterPosition = holder.getAdapterPosition();
        // Guards against a stale click on a row that is being removed or is already past the end
        // of the list.
        if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < mediaList.size()) {
            mediaList.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            // For example, deleting index 1 of 3 removes it, animates the removal, and then
            // rebinds the rows from index 1 for the 2 items that remain.
            notifyItemRangeChanged(adapterPosition, mediaList.size());
            DebugUtil.INSTANCE.error("delete position:", adapterPosition + "--->remove after:" + mediaList.size());
        }
    }

    private void onThumbnailClick(MediaViewHolder holder, View v) {
        final int adapterPosition = holder.getAdapterPosition();
        // The position is read at click time, so it reflects earlier insertions and deletions.
        itemClickListener.onItemClick(adapterPosition, v);
    }

    public List<MediaEntity> getMediaList() {
        return mediaList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {

        if(showDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // The handler gets the holder, not the bound position, so a delete uses the row's position
        // at the moment of the click.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick(holder, v);
            }
        });
        MediaEntity mediaEntity = mediaList.get(position);

        final String path = mediaEntity.getFinalPath();
        int mediaType = MimeType.getFileType(mediaEntity.getMimeType());
        final long duration = mediaEntity.getDuration();
        // Visibility and content use separate checks. The icon and the duration text are filled in
        // only for entries whose type matches MimeType.ofVideo().
        holder.durationText.setVisibility(mediaType == 2 ? View.VISIBLE : View.GONE);
        if (mediaType == MimeType.ofVideo()) {
            Drawable drawableLeft = ContextCompat.getDrawable(holder.thumbnail.getContext(), R.drawable.phoenix_video_icon);
            StringUtils.INSTANCE.modifyTextViewDrawable(holder.durationText, drawableLeft, 0);
            // The media duration is formatted for the badge text.
            String timeParse = DateUtils.INSTANCE.timeParse(duration);
            holder.durationText.setText(timeParse);
        }

        // Images are loaded from the entity's final path with rounded corners of radius 15 pixels.
        RequestOptions options = RequestOptions
            .bitmapTransform(new RoundedCorners(15));
        Glide.with(holder.itemView

            .getContext())
            .load(path)
            .apply(options)
            .into(holder.thumbnail);

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onThumbnailClick(holder,v);
                }
            });
        }


    }

    /**
     * set new data
     */
    public void setMediaList(List<MediaEntity> mediaList) {
        // A null list is treated as empty, so the adapter is cleared rather than left unchanged.
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }
    /**
     * set new data
     */
    public void setMediaList(List<MediaEntity> mediaList, boolean showDelete) {
        // The flag is set before the rebind, so every row picks up the new delete-button
        // visibility in the same pass.
        this.showDelete = showDelete;
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Looks up the thumbnail, duration text and delete button once per inflated row, so binding
     * does not search the views again.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView durationText;
        public ImageView deleteButton;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_removal_camera_img);
            deleteButton = itemView.findViewById(R.id.item_removal_camera_del);
            durationText = itemView.findViewById(R.id.item_removal_camera_duration);
        }
    }
}
