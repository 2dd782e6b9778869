/*
 * Turns PatrolMedia into preview bitmaps and opens files in other apps. loadBitmap classifies the
 * media by its remote path through matchesType, then either loadImage decodes the local file,
 * optionally downsampled, or loadVideoThumbnail builds a 200 by 200 thumbnail. Non-file URLs yield
 * null. getMimeType maps four suffixes to MIME types.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.net.URL;

public class MediaUtils {

    /**
     * Image is tested before video, so a path matching both tables is decoded as an image. Null
     * media or an unmatched path returns null.
     */
    public static Bitmap loadBitmap(PatrolMedia media, boolean sample) {
        if (media == null) {
            return null;
        }
        URL url = media.getUrl();
        if (isImage(media)) {
            return loadImage(url, sample);
        } else if (isVideo(media)) {
            return loadVideoThumbnail(url);
        }
        return null;
    }


    public static Bitmap loadVideoThumbnail(URL url) {
        if (url == null) {
            return null;
        }
        String protocol = url.getProtocol().toLowerCase();
        // Only local files are read, and the scheme comparison ignores case, so http or content
        // URLs give null.
        if (!("file".equals(protocol))) {
            return null;
        }
        String file = getFilePath(url);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MICRO_KIND);
        // Crops and scales the micro thumbnail to 200 by 200 and recycles the intermediate bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static Bitmap loadImage(URL url, boolean sample) {
        if (url == null) {
            return null;
        }
        String protocol = url.getProtocol().toLowerCase();
        if (!("file".equals(protocol))) {
            return null;
        }
        String file = getFilePath(url);
        // With sample false the image is decoded at full size. An inSampleSize of 4 would give a
        // bitmap a quarter as wide and a quarter as high.
        int sampleSize = sample ? BitmapSampler.calculateSampleSize(file) : 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file, options);
    }

    public static String getFilePath(URL url) {
        // Returns the path plus any query part, without decoding, so file:/sdcard/a.jpg gives
        // /sdcard/a.jpg.
        return url.getFile();
    }

    /**
     * Any failure, such as no app that can view the file, is caught and ignored, so the caller
     * gets no signal.
     */
    public static void openFile(Context context, File file, String mime) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // From Android N on, the intent uses a FileProvider content URI with authority
            // packageName + ".fileprovider" and grants read access. Older versions pass a raw file
            // URI, and there setFlags replaces the flags, leaving only FLAG_ACTIVITY_NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                Uri contentUri = FileProvider.getUriForFile(context, packageInfo.packageName + ".fileprovider", file);
                intent.setDataAndType(contentUri, mime);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static boolean isImage(PatrolMedia media) {
        return matchesType(media, FileSuffixes.IMAGE_SUFFIXES);
    }

    public static boolean isVideo(PatrolMedia media) {
        return matchesType(media, FileSuffixes.VIDEO_SUFFIXES);
    }

    /**
     * The whole remote path, upper-cased, must equal one table entry. A null or empty path returns
     * false.
     */
    public static boolean matchesType(PatrolMedia media, String[] types) {
        if (media == null) {
            return false;
        }
        String remotePath = media.getRemotePath();
        if ((remotePath == null) || (remotePath.isEmpty())) {
            return false;
        }
        String suffix = remotePath.toUpperCase();
        for (String type : types) {
            if (type.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching ignores case, so "jpeg" gives image/jpeg. Unknown suffixes return null, and a null
     * suffix throws.
     */
    public static String getMimeType(String suffix) {
        String type = suffix.toUpperCase();
        switch (type) {
            case "PNG": {
                return "image/png";
            }
            case "JPG": {
                return "image/jpg";
            }
            case "JPEG": {
                return "image/jpeg";
            }
            case "MP4": {
                return "video/mp4";
            }
        }
        return null;
    }
}
