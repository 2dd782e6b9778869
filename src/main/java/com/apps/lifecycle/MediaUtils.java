/*
 * Helpers for previewing and opening media files attached to map shapes. loadBitmap picks between
 * decoding an image and building a video thumbnail by testing hasExtension against the
 * MediaExtensions lists, and it works only for file URLs. getMimeType and openFile hand a local
 * file to another app through an ACTION_VIEW intent.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.eldatec.aars.gis.ShapeMedia;

import java.io.File;
import java.net.URL;

public class MediaUtils {
    /**
     * These constants also serve as case labels in getMimeType, so they must stay compile-time
     * constants.
     */
    public static final String  JPG=("JPG");
    public static final String PNG=("PNG");
    public static final String  MP4=("MP4");
    /**
     * Bounds for the sample-size loop in loadBitmap; as mutable statics, a change affects every
     * later call.
     */
    public static int maxWidth = 240;
    public static int maxHeight = 480;

    public static Bitmap loadBitmap(ShapeMedia shapeMedia, boolean shouldScale) {
        Bitmap bitmap = null;
        if (shapeMedia == null) {
            return null;
        }
        URL url = shapeMedia.getUrl();
        // Image extensions are tested first. Both branches return null unless the URL uses the
        // file protocol.
        if (hasExtension(shapeMedia, MediaExtensions.IMAGE_EXTENSIONS)) {
            if (url != null && "file".equals(url.getProtocol().toLowerCase())) {
                String filePath = url.getFile();
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (shouldScale) {
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    boundsOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, boundsOptions);
                    int sampleSize = 1;
                    // Doubles the sample size until both scaled dimensions fall below the bounds.
                    // For a 1000×800 image with bounds 240×480 the loop stops at 8 (1000/8 = 125,
                    // 800/8 = 100).
                    while (boundsOptions.outWidth / sampleSize >= maxWidth || boundsOptions.outHeight / sampleSize >= maxHeight) {
                        sampleSize *= 2;
                    }
                    options.inSampleSize = sampleSize;
                } else {
                    options.inSampleSize = 1;
                }
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        } else if (hasExtension(shapeMedia, MediaExtensions.VIDEO_EXTENSIONS) && url != null && "file".equals(url.getProtocol().toLowerCase())) {
            bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(url.getFile(), MediaStore.Images.Thumbnails.MINI_KIND), 200, 200, 2);
        }
        return bitmap;
    }

    public static String getMimeType(String extension) {
        // The extension is upper-cased before matching, so "jpg" and "JPG" both give image/jpg.
        // Anything unlisted gives null, and a null extension throws NullPointerException.
        switch (extension.toUpperCase()) {
            case JPG:
                return "image/jpg";
            case PNG:
                return "image/png";
            case MP4:
                return "video/mp4";
            case "JPEG":
                return "image/jpeg";
            default:
                return null;
        }
    }
    public static void openFile(Context mContext, File file, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // From API 24 the file is shared through a FileProvider whose authority is the package
            // name plus ".fileprovider", with read permission granted; older versions pass a plain
            // file URI. Any exception, such as a missing provider or no app for the type, is
            // swallowed and nothing opens.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(mContext, new StringBuilder().append(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName).append(".fileprovider").toString(), file), mimeType);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimeType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * A match needs the whole upper-cased name to equal an entry. Null media and a null or empty
     * name give false.
     */
    public static boolean hasExtension(ShapeMedia shapeMedia, String[] extensions) {
        if (shapeMedia == null) {
            return false;
        }
        String filename = shapeMedia.getName();
        if (filename == null || filename.isEmpty()) {
            return false;
        }
        String upperFilename = filename.toUpperCase();
        for (String extension : extensions) {
            if (extension.equals(upperFilename)) {
                return true;
            }
        }
        return false;
    }
}
