/*
 * Resolves and creates two app folders, one for images and one for files, under the root of
 * external storage. Both return null when storage is not mounted read-write, and getFile builds a
 * path inside the files folder.
 */
package com.eldatec.aars.worker;

import android.os.Environment;

import java.io.File;

public class ForestryStorage {

    /**
     * sd-card/forestryImages
     */
    public static File getImagesDir() {
        // Stays null, and null is returned, when external storage is unavailable.
        File dir = null;
        File private_sd_root = getExternalRoot();

        if (private_sd_root != null) {
            dir = new File(private_sd_root, "forestryImages");

            if (!dir.exists()) {
                // The result of mkdirs is not checked, so a folder that could not be created is
                // still returned as a File.
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * When getFilesDir returns null, Java's File(File, String) treats the null parent as absent,
     * and the result is the bare relative name.
     */
    public static File getFile(String fileName) {
        File dir = getFilesDir();
        return new File(dir, fileName);
    }

    public static File getFilesDir() {
        File dir = null;
        File private_sd_root = getExternalRoot();
        if (private_sd_root != null) {
            // Same pattern as the images folder: the directory is created on demand and is null
            // when storage is unmounted.
            dir = new File(private_sd_root, "forestryFiles");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static File getExternalRoot() {
        // Only MEDIA_MOUNTED counts, so read-only or missing storage yields null.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : null;
    }
}
