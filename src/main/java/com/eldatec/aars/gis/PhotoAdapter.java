/*
 * Shows a list of ShapeMedia items as photo thumbnails in a RecyclerView and reports taps by
 * adapter position. Each bind chooses among three sources: a blank placeholder for a null entry, a
 * file loaded by Glide when the media has a URL, or a bitmap decoded by MediaUtils when it does
 * not. Taps go to the OnPhotoClickListener set through setListener.
 */
package com.eldatec.aars.gis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.apps.lifecycle.MediaUtils;
import com.bumptech.glide.Glide;
import com.dranotix.android.gis.R;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    /**
     * The list is kept by reference and read on each bind, so whoever owns it must notify the
     * adapter after changing it.
     */
    public List<ShapeMedia> photos;

    public Context context;
    /**
     * Must be set before the first tap, because the click handler calls it without a null check.
     */
    public OnPhotoClickListener listener;

    public PhotoAdapter(Context context, List<ShapeMedia> photos) {
        this.context = context;
        this.photos = photos;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_ic);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        ShapeMedia photo = photos.get(position);
        // A null entry gets the placeholder and returns early, before any click listener is
        // attached for this bind.
        if (photo == null) {
            holder.photoView.setImageResource(R.mipmap.ic_blank);
            return;
        } else {
            if (photo.getUrl() != null) {
                URL url = photo.getUrl();
                try {
                    // new File(URI) needs an absolute file: URI. If the file does not exist,
                    // the blank placeholder is shown.
                    holder.photoView.setImageResource(R.mipmap.ic_blank);
                    // url.toURI() can throw URISyntaxException. It is caught below, and because
                    // the placeholder was already set, the blank image stays in place.
                    File file = new File(url.toURI());
                    if (file.exists()) {
                        // Glide loads the file asynchronously into the view. Until it finishes,
                        // the placeholder set above stays visible.
                        Glide.with(context).load(file).into(holder.photoView);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else {
                // With no URL, the bitmap is decoded synchronously on the binding thread through
                // MediaUtils.
                holder.photoView.setImageBitmap(MediaUtils.loadBitmap(photos.get(position), true));
            }

        }
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, not the holder's current position.
                listener.onPhotoClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
