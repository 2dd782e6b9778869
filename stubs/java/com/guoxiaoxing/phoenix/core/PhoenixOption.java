// Stand-in for the Phoenix picker's options/launcher (library not served): the members the app calls.
// Picking goes through the system picker intent (ACTION_GET_CONTENT); browsing opens the picked file in a viewer.
// Layout options of the library's own picker screen (span, thumbnails, animation, sound, compression) have no
// counterpart there and are only accepted.
package com.guoxiaoxing.phoenix.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoenixOption {
    public static final int THEME_DEFAULT = 0;
    public static final int TYPE_PICK_MEDIA = 1;
    public static final int TYPE_BROWSER_PICTURE = 3;

    /** The last started option: Phoenix.result adds the newly picked files to its picked list. */
    public static PhoenixOption current;

    public int theme = THEME_DEFAULT;
    public int fileType = MimeType.ofAll();
    public int maxPickNumber = 9;
    public int minPickNumber;
    public int videoFilterTime;
    public int mediaFilterSize;
    public List<MediaEntity> pickedMediaList = new ArrayList<>();
    public Context context;

    public PhoenixOption theme(int theme) { this.theme = theme; return this; }
    public PhoenixOption fileType(int fileType) { this.fileType = fileType; return this; }
    public PhoenixOption maxPickNumber(int n) { this.maxPickNumber = n; return this; }
    public PhoenixOption minPickNumber(int n) { this.minPickNumber = n; return this; }
    public PhoenixOption spanCount(int n) { return this; }
    public PhoenixOption enablePreview(boolean b) { return this; }
    public PhoenixOption enableCamera(boolean b) { return this; }
    public PhoenixOption enableAnimation(boolean b) { return this; }
    public PhoenixOption enableCompress(boolean b) { return this; }
    public PhoenixOption enableClickSound(boolean b) { return this; }
    public PhoenixOption compressPictureFilterSize(int kb) { return this; }
    public PhoenixOption compressVideoFilterSize(int kb) { return this; }
    public PhoenixOption thumbnailHeight(int px) { return this; }
    public PhoenixOption thumbnailWidth(int px) { return this; }
    /** Longest video kept, in seconds (0: any). */
    public PhoenixOption videoFilterTime(int seconds) { this.videoFilterTime = seconds; return this; }
    /** Largest file kept, in KB (0: any). */
    public PhoenixOption mediaFilterSize(int kb) { this.mediaFilterSize = kb; return this; }

    public PhoenixOption pickedMediaList(List<MediaEntity> list) {
        this.pickedMediaList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        return this;
    }

    public void start(Fragment fragment, int type, int requestCode) {
        Intent intent = prepare(fragment.getContext(), type);
        if (intent != null) {
            try {
                fragment.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void start(Activity activity, int type, int requestCode) {
        Intent intent = prepare(activity, type);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Intent prepare(Context ctx, int type) {
        this.context = ctx.getApplicationContext();
        current = this;
        if (type == TYPE_BROWSER_PICTURE) {
            // browse: show the first picked file in the system viewer
            if (pickedMediaList.isEmpty() || pickedMediaList.get(0).getFinalPath() == null) {
                return null;
            }
            MediaEntity media = pickedMediaList.get(0);
            Intent view = new Intent(Intent.ACTION_VIEW);
            File file = new File(media.getFinalPath());
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(file);
            }
            view.setDataAndType(uri, media.getMimeType());
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return view;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(MimeType.toPattern(fileType));
        if (fileType == MimeType.ofAll()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickNumber - pickedMediaList.size() > 1);
        return pick;
    }
}
