/*
 * Upper-case extension lists that MediaUtils.hasExtension matches names against; 3GP, MP4 and TS
 * appear in both the audio and video lists.
 */
package com.apps.lifecycle;

public class MediaExtensions {

    public static final String[] AUDIO_EXTENSIONS = {"3GP", "MP4", "M4A", "AAC", "TS", "FLAC", "MP3", "MID", "XMF", "MXMF", "RTX", "OTA", "IMY", "OGG", "WAV"};
    public static final String[] IMAGE_EXTENSIONS = {"JPG", "JPEG", "JPE", "JFIF", "PNG", "BMP", "DIB", "GIF", "WEBP", "TIF", "TIFF"};
    public static final String[] VIDEO_EXTENSIONS = {"3GP", "MP4", "TS", "WEBM"};
}
