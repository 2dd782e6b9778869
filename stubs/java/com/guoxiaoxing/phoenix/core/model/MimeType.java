// Stand-in for the Phoenix picker's file-type constants (library not served): the members the app calls.
package com.guoxiaoxing.phoenix.core.model;

public final class MimeType {
    private MimeType() {}

    public static int ofAll() { return 0; }
    public static int ofImage() { return 1; }
    public static int ofVideo() { return 2; }
    public static int ofAudio() { return 3; }

    /** File type of a MIME type such as "video/mp4"; images are the default. */
    public static int getFileType(String mimeType) {
        if (mimeType != null) {
            if (mimeType.startsWith("video")) return ofVideo();
            if (mimeType.startsWith("audio")) return ofAudio();
        }
        return ofImage();
    }

    /** MIME pattern handed to the system picker for a file type. */
    public static String toPattern(int fileType) {
        if (fileType == ofImage()) return "image/*";
        if (fileType == ofVideo()) return "video/*";
        if (fileType == ofAudio()) return "audio/*";
        return "*/*";
    }
}
