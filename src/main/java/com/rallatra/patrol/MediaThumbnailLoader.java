/*
 * An abstract list adapter for PatrolMedia items that loads their thumbnails off the UI thread.
 * bindThumbnail tags an ImageView with its media, shows a placeholder and queues a ThumbnailTask
 * on a thread pool. The task builds an image or video thumbnail from a local file URL, then posts
 * the bitmap back to the view. The view's tag is checked before the work and again before the
 * bitmap is set, so a view recycled for another item keeps the right picture. The media type is
 * chosen by comparing the media's remote path against the two extension lists.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.apps.lifecycle.IteratorListAdapter;
import com.dranotix.android.patrol.R;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaThumbnailLoader extends IteratorListAdapter<PatrolMedia> {
	public static final String[] IMAGE_EXTENSIONS = { "JPG", "JPEG", "JPE", "JFIF", "PNG", "BMP", "DIB", "GIF", "WEBP", "TIF", "TIFF" };
	public static final String[] VIDEO_EXTENSIONS = { "3GP", "MP4", "TS", "WEBM" };
	/**
	 * The cached pool makes threads as needed, and every bindThumbnail call submits one task.
	 */
	public ExecutorService executor=Executors.newCachedThreadPool();
	public MediaThumbnailLoader(Iterator<PatrolMedia> requests, List<PatrolMedia> results) {
		super(requests,results);
	}
	private Bitmap loadImageThumbnail(URL url) {
		if (url==null) {
			return null;
		} else if (!"file".equals(url.getProtocol().toLowerCase())){
			return null; // Only local
		} else {
			String path=getFilePath(url);
			BitmapFactory.Options options=new BitmapFactory.Options();
			// The sample size shrinks the decode. For example, 4 yields a quarter of the width and
			// height, which saves memory for large photos.
			options.inSampleSize=BitmapSampler.calculateSampleSize(path);
			return BitmapFactory.decodeFile(path,options);
		}
	}
	public Bitmap getThumbnail(PatrolMedia media) {
		URL url=media.getUrl();
		if (isImage(media)) {
			return loadImageThumbnail(url);
		} else if (isVideo(media)) {
			return loadVideoThumbnail(url);
		} else {
			return null;
		}
	}
	public Bitmap loadVideoThumbnail(URL url) {
		Bitmap original;
		if (url==null) {
			return null;
		} else if (!"file".equals(url.getProtocol().toLowerCase())){
			return null; // Only local
		} else {
			String path=getFilePath(url);
			// A MICRO_KIND frame is then cropped to 200×200, and OPTIONS_RECYCLE_INPUT frees the
			// intermediate bitmap.
			original=ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MICRO_KIND);
		}
		return ThumbnailUtils.extractThumbnail(original,200,200,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	private class ThumbnailTask implements Runnable {
		private final MediaThumbnailLoader loader;
		private final ImageView view;
		private final PatrolMedia media;
		public ThumbnailTask(MediaThumbnailLoader loader, ImageView view, PatrolMedia media) {
			this.loader=loader;
			this.view=view;
			this.media=media;
		}
		@Override
		public void run() {
			// The check compares references, so only the exact PatrolMedia instance set in
			// bindThumbnail counts as a match.
			if (view.getTag()!=media) { // Maybe recycled
				return;
			}
			Bitmap bitmap=loader.getThumbnail(media);
			if (bitmap!=null) {
				// View.post runs the setter on the UI thread, because the bitmap is made on a pool
				// thread.
				view.post(new ThumbnailPostTask(this,bitmap));
			}
		}
		private class ThumbnailPostTask implements Runnable {
			private final ThumbnailTask task;
			private final Bitmap bitmap;
			public ThumbnailPostTask(ThumbnailTask task, Bitmap bitmap) {
				this.task=task;
				this.bitmap=bitmap;
			}
			@Override
			public void run() {
				// Skip if the view was rebound to another item meanwhile
				if (task.view.getTag()!=task.media) {
					return;
				}
				task.view.setImageBitmap(bitmap);
			}
		}
	}
	public void bindThumbnail(ImageView view, PatrolMedia media) {
		// The tag is set before the task is queued, since both checks in the task read it.
		view.setTag(media);
		view.setImageResource(R.drawable.patrol_alarm_menu);
		executor.execute(new ThumbnailTask(this,view,media));
	}
	public boolean hasExtension(PatrolMedia media, String[] extensions) {
		if (media==null) {
			return false;
		}
		String remotePath=media.getRemotePath();
		if (remotePath==null || remotePath.isEmpty()) {
			return false;
		}
		// The path is uppercased because every list entry is uppercase, so the compare ignores
		// case.
		String upperPath=remotePath.toUpperCase();
		for (String extension:extensions) {
			if (extension.equals(upperPath)) {
				return true;
			}
		}
		return false;
	}
	public String getFilePath(URL url) {
		// URL.getFile returns the path plus any query string.
		return url.getFile();
	}
	public boolean isImage(PatrolMedia media) {
		return hasExtension(media,IMAGE_EXTENSIONS);
	}
	public boolean isVideo(PatrolMedia media) {
		return hasExtension(media,VIDEO_EXTENSIONS);
	}
}
