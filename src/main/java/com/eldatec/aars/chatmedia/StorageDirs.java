/*
 * File-system helpers for chat media. One moves a file into a directory by renaming it. The others
 * resolve per-type media folders under the app's external or internal files directory and create
 * them on demand.
 */
package com.eldatec.aars.chatmedia;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
    public static File moveIntoDir(File file, File dir) {
        if (!dir.exists())
            dir.mkdirs();
        File des = new File(dir + File.separator + file.getName());
        // A file already in the target directory is returned as is.
        if (file.getAbsolutePath().equals(des.getAbsolutePath()))
            return file;

        try {
            // A failed or throwing rename returns the original file, so callers can tell whether
            // the move happened by comparing the result with the input.
            if (file.renameTo(des)) {
                return des;
            }
        } catch (Exception ignored) {
        }
        return file;
    }

    public static String getAudioDir(Context context) {
        return getMediaDir("Audio", context);
    }

    public static String getMediaDir(String folder, Context context) {
        String dir = "";
        try {
            String prefix = null;
            // External app storage is used only when the storage state is "mounted" and
            // getExternalFilesDir returns a directory; otherwise the internal files directory is
            // used. getAudioDir, for example, yields that prefix followed by /Audio.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File f = context.getExternalFilesDir(null);
                if (f != null)
                    prefix = f.getPath();
            }
            if (prefix == null)
                prefix = context.getFilesDir().getPath();
            dir = prefix + "/" + folder;
            File df = new File(dir);
            if (!df.exists()) {
                df.mkdirs();
            }
        } catch (Exception ignored) {
            // Any exception yields an empty string rather than a partial path.
            dir = "";
        }
        return dir;
    }

    public static String getCacheDir(Context context) {
        return getMediaDir("Cache", context);
    }

    public static String getImageDir(Context context) {
        return getMediaDir("Image", context);
    }

    public static String getVideoDir(Context context) {
        return getMediaDir("Video", context);
    }

}
