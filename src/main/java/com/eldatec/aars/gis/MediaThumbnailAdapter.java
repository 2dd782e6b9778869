/*
 * Shows each ShapeMedia as a 200 by 200 pixel image in a list view. loadView supplies a reusable
 * ImageView, and updateView fills it from the media's file according to its type name.
 */
package com.eldatec.aars.gis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

public class MediaThumbnailAdapter extends MediaAdapterBase {
    public MediaThumbnailAdapter(Iterator<ShapeMedia> it, List<ShapeMedia> list) {
        super(it, list);
    }

    @Override
    public View loadView(int position, View view, ViewGroup viewGroup) {
        return view == null ? new ImageView(viewGroup.getContext()) : view;
    }

    @Override
    public View updateView(ShapeMedia shapeMedia, View view) {
        // A null item leaves the recycled view as it is, including any image it showed before.
        if (shapeMedia == null) {
            return view;
        }
        ImageView imageView = (ImageView) view;
        Bitmap bitmap = null;
        String file = shapeMedia.getUrl().getFile();
        String name = shapeMedia.getName();
        if (name != null && file != null) {
            // The type check is exact and case-sensitive, so "jpg" or any other name leaves bitmap
            // null, and setImageBitmap(null) then clears the view.
            if ("JPG".equals(name)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = BitmapSampler.calculateInSampleSize(file);
                bitmap = BitmapFactory.decodeFile(file, options);
            } else if ("MP4".equals(name)) {
                // The video frame is cropped and scaled to 200 by 200, and OPTIONS_RECYCLE_INPUT
                // frees the larger intermediate bitmap.
                bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND), 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            imageView.setImageBitmap(bitmap);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
        return view;
    }
}
