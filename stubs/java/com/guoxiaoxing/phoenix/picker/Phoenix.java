// Stand-in for the Phoenix picker entry point (library not served): with() starts a pick, result() turns the
// returned intent into MediaEntity items backed by real files (content URIs are copied into the app's files dir).
package com.guoxiaoxing.phoenix.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Phoenix {
    private static final Phoenix INSTANCE = new Phoenix();
    private ImageLoader imageLoader;

    public static PhoenixOption with() {
        return new PhoenixOption();
    }

    public static Phoenix config() {
        return INSTANCE;
    }

    public Phoenix imageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    /** The full selection after a pick: the list handed in with pickedMediaList plus the files just picked. */
    public static List<MediaEntity> result(Intent data) {
        PhoenixOption option = PhoenixOption.current;
        List<MediaEntity> list = new ArrayList<>(option != null ? option.pickedMediaList : new ArrayList<>());
        if (data == null || option == null) {
            return list;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (option.maxPickNumber > 0 && list.size() >= option.maxPickNumber) {
                break;
            }
            MediaEntity media = toMedia(option.context, uri, data.getType());
            if (media == null) {
                continue;
            }
            if (option.mediaFilterSize > 0 && media.getSize() > option.mediaFilterSize * 1024L) {
                continue;
            }
            if (option.videoFilterTime > 0 && media.getDuration() > option.videoFilterTime * 1000L) {
                continue;
            }
            list.add(media);
        }
        return list;
    }

    private static MediaEntity toMedia(Context context, Uri uri, String type) {
        try {
            File file;
            String mime = type;
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                file = new File(uri.getPath());
            } else {
                ContentResolver resolver = context.getContentResolver();
                if (resolver.getType(uri) != null) {
                    mime = resolver.getType(uri);
                }
                String name = null;
                try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        name = c.getString(0);
                    }
                }
                if (name == null) {
                    name = uri.getLastPathSegment();
                }
                File dir = new File(context.getFilesDir(), "phoenix");
                dir.mkdirs();
                file = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
                try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            if (!file.isFile()) {
                return null;
            }
            if (mime == null || mime.endsWith("*")) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String guess = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                mime = guess != null ? guess : "image/" + ext.toLowerCase();
            }
            MediaEntity media = new MediaEntity();
            media.setLocalPath(file.getAbsolutePath());
            media.setMediaName(file.getName());
            media.setMimeType(mime);
            media.setSize(file.length());
            media.setCreateTime(file.lastModified() > 0 ? file.lastModified() : System.currentTimeMillis());
            if (mime.startsWith("video") || mime.startsWith("audio")) {
                media.setDuration(readDuration(file));
            }
            return media;
        } catch (Exception e) {
            Log.w("Phoenix", "cannot read " + uri, e);
            return null;
        }
    }

    private static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }
}
