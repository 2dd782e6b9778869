/*
 * Feeds a list of PatrolMedia into an Android adapter view, one tile per item showing the image
 * and a delete mark. getView recycles tiles through a ViewHolder stored as the view tag and loads
 * local image files with Glide. A tap on the image or the mark is forwarded to an
 * OnPhotoActionListener together with the tile's position. The list is held by reference, and
 * removeAt calls notifyDataSetChanged so the grid redraws.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranotix.android.patrol.R;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * 9宫格图片 Adapter
 */

public class PhotoAdapter extends BaseAdapter {
    public List<PatrolMedia> photos;
    public Context context;
    public PhotoAdapter.OnPhotoActionListener listener;
    public boolean deleteMode = false;

    public PhotoAdapter(List<PatrolMedia> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    /**
     * The listener must be set through setListener before any tap, because both click helpers call
     * it without a null check.
     */
    private void onPhotoClick(int index, View v) {
        this.listener.onPhotoClicked(index);
    }

    private void onDeleteClick(int index, View v) {
        this.listener.onDeleteClicked(index);
    }

    /**
     * Removes and returns the item, then notifies observers so the visible positions are rebuilt;
     * an index out of range throws IndexOutOfBoundsException from the list.
     */
    public PatrolMedia removeAt(int i) {
        PatrolMedia photo = photos.remove(i);
        PhotoAdapter.this.notifyDataSetChanged();
        return photo;
    }

    public void setListener(PhotoAdapter.OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; tiles read it the next time getView runs, so the caller has to trigger
     * a redraw.
     */
    public void setDeleteMode(boolean set) {
        this.deleteMode = set;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after removeAt.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoAdapter.ViewHolder holder;
        // A recycled view already carries its ViewHolder as its tag, so findViewById runs only
        // when a new tile is inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_grad, null);
            holder = new PhotoAdapter.ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoAdapter.ViewHolder) convertView.getTag();
        }

        // The URL is turned into a File, and the image is loaded only if that file exists. A
        // malformed URI is printed, and no new image is loaded into the tile.
        URL photo = photos.get(position).getUrl();
        try {
            File file = new File(photo.toURI());
            if(file.exists()) {
                Glide.with(context).load(file).into(holder.image);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Listeners are set again on every bind; otherwise a recycled view would report the
        // position it had before.
        holder.image.setOnClickListener(v -> PhotoAdapter.this.onPhotoClick(position, v));

        holder.deleteMark.setOnClickListener(v -> PhotoAdapter.this.onDeleteClick(position, v));

        if (this.deleteMode) {
            holder.deleteMark.setVisibility(View.GONE);
        } else {
            holder.deleteMark.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView deleteMark;
    }

    public interface OnPhotoActionListener {
        void onPhotoClicked(int index);
        void onDeleteClicked(int index);
    }
}
