/*
 * Gallery adapter for PatrolMedia that shows each item as a 200 by 200 image. loadView only
 * supplies an ImageView, reusing the given view when there is one. updateView fills it, choosing
 * by the media's getRemotePath() value: it decodes a JPG file with downsampling or builds a video
 * thumbnail for an MP4.
 */
package com.rallatra.patrol;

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

/**
 * A thumbnail gallery adapter for patrol medium. Supports thumbnails for
 * images (JPG) and videos (MP4) only.
 */
public class ThumbnailAdapter extends MediaThumbnailLoader {
	
	// ...........................................................................

	/** Constructor */
	public ThumbnailAdapter(Iterator<PatrolMedia> taskLoader, List<PatrolMedia> widgetList) {
		super(taskLoader, widgetList);
	}

	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public View loadView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = new ImageView(parent.getContext());
		}

		return view;
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public View updateView(PatrolMedia value, View view) {
		if (value == null) {
			return view;
		}
		ImageView widget = (ImageView) view;
		String filePath = value.getUrl().getFile();
		String type = value.getRemotePath();
		if (type != null && filePath != null) {
			Bitmap bitmap = null;
			// The match is exact and case-sensitive; any other type leaves bitmap null, so
			// setImageBitmap clears whatever a reused view showed before.
			if ("JPG".equals(type)) {// image
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = BitmapSampler.calculateSampleSize(filePath);
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} else if ("MP4".equals(type)) {// video
				bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
				// extractThumbnail scales and crops the video frame to 200 by 200, and
				// OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			widget.setImageBitmap(bitmap);
		}
		widget.setScaleType(ImageView.ScaleType.FIT_XY);
		widget.setLayoutParams(new Gallery.LayoutParams(200, 200));
		return view;
	}

	// ...........................................................................
	
}
