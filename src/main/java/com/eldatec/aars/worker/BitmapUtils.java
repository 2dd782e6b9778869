/*
 * Turns a MediaFile into a Bitmap for display. The extension picks the image or the video path,
 * and only file URLs are read. Images are decoded at a power-of-two downsample sized against
 * maxWidth and maxHeight, and videos yield a 200×200 center-cropped thumbnail. Any other
 * extension, a null file or a non-file URL gives null.
 */
package com.eldatec.aars.worker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.net.URL;

public class BitmapUtils {

    public static int maxWidth = 240;
    public static int maxHeight = 480;
    public static final String[] imageExtensions = {"JPG", "JPEG", "JPE", "JFIF", "PNG", "BMP", "DIB", "GIF", "WEBP", "TIF", "TIFF"};
    public static final String[] videoExtensions = {"3GP", "MP4", "TS", "WEBM"};

    public static int computeSampleSize(String file) {
        int inSampleSize = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // Doubles until both scaled dimensions fall below the limits; for example 1000×2000 at 4
        // gives 1000/4=250≥240, so 8 is tried, and then 125 and 250 are under 240 and 480, so 8 is
        // returned.
        while (options.outWidth / inSampleSize >= maxWidth || options.outHeight / inSampleSize >= maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }


    public static Bitmap loadBitmap(MediaFile mediaFile) {
        if (mediaFile == null) return null;
        URL url = mediaFile.getUrl();
        if (isImage(mediaFile)) {
            return decodeImage(url);
        } else if (isVideo(mediaFile)) {
            return decodeVideoThumbnail(url);
        } else {
            return null;
        }
    }

    public static Bitmap decodeImage(URL url) {
        if (url == null) return null;
        if (!"file".equals(url.getProtocol().toLowerCase())) return null;
        String path = getFilePath(url);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize(path);

        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeVideoThumbnail(URL url) {
        if (url == null) return null;
        if (!"file".equals(url.getProtocol().toLowerCase())) return null;

        String path = getFilePath(url);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // Center-crops the frame to 200×200; OPTIONS_RECYCLE_INPUT recycles the intermediate frame
        // bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static boolean isImage(MediaFile file) {
        return matchesExtension(file, imageExtensions);
    }

    public static boolean isVideo(MediaFile file) {
        return matchesExtension(file, videoExtensions);
    }

    public static boolean matchesExtension(MediaFile mediaFile, String[] ext) {
        if (mediaFile == null) return false;
        String extension = mediaFile.getExtension();
        if (extension == null || extension.isEmpty()) return false;
        // Uppercased and compared exactly, so "jpg" matches but ".jpg" with its dot does not.
        extension = extension.toUpperCase();
        for (String s : ext) {
            if (s.equals(extension)) return true;
        }
        return false;
    }

    public static String getFilePath(URL url) {
        // URL.getFile returns the path plus any query part.
        return url.getFile();
    }


}
