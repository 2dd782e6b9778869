/*
 * RecyclerView adapter that shows thumbnails of a PatrolMedia list, one item_photo view per entry.
 * A null entry gets a blank placeholder; an entry with a URL is loaded from the matching local
 * file through Glide; any other entry is decoded by MediaUtils.loadBitmap. Taps on non-null
 * entries report the position to the listener set with setListener.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranotix.android.patrol.R;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * 小图浏览
 */
public class PhotoAdapter2 extends RecyclerView.Adapter<PhotoAdapter2.PhotoViewHolder> {
    public Context context;

    /**
     * The caller's list is stored as given, and getItemCount reads its size on every call.
     */
    public List<PatrolMedia> items;
    public OnPhotoClickListener listener;

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }


    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    public PhotoAdapter2(Context context, List<PatrolMedia> mediaList) {
        this.context = context;
        this.items = mediaList;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        PatrolMedia media = items.get(position); // 获取照片对象

        // Null entries show the placeholder and get no click listener.
        if (media == null) {
            holder.imageView.setImageResource(R.mipmap.ic_blank);
        } else {
            if (media.getUrl() != null) { // 直接通过 URL 显示图片
                URL imageUrl = media.getUrl();
                try {
                    // The URL is turned into a URI and then a File, and Glide loads only when that
                    // file exists.
                    java.io.File file = new java.io.File(imageUrl.toURI());
                    if(file.exists()) {
                        Glide.with(context)
                                .load(file)
                                .into(holder.imageView);
                    }
                } catch (URISyntaxException e) {
                    // A malformed URI is only logged, so nothing is loaded for that entry.
                    e.printStackTrace();
                }
            } else {
                // 通过 Bitmap 显示图片
                holder.imageView.setImageBitmap(MediaUtils.loadBitmap(items.get(position), true));
            }
            // 设置图片点击监听
            holder.imageView.setOnClickListener(view -> listener.onPhotoClick(position));
        }
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.photo_ic);
        }
    }
}
