/*
 * Loads each picker thumbnail URL into its ImageView with Glide. WorkWorldFragment installs it
 * through Phoenix.config().
 */
package com.dranotix.android.worker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;

public class WorkWorldFragmentImageLoader implements ImageLoader {

    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl, int imageType) {
        Glide.with(context).load(imageUrl).into(imageView);
    }
}
