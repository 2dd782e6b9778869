/*
 * Holds uppercase file extensions, without dots, grouped into image and video lists.
 */
package com.rallatra.patrol;

public class FileSuffixes {

    public final static String[] IMAGE_SUFFIXES=new String[]{"JPG","JPEG","JPE","JFIF","PNG","BMP","DIB","GIF","WEBP","TIF","TIFF"};
    public final static String[] VIDEO_SUFFIXES=new String[]{"3GP","MP4","TS","WEBM"};
}
