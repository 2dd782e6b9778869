/*
 * Shows a horizontal strip of media thumbnails with a larger preview of the selected entry, plays
 * it in place when it is a video, and can flag it as deleted. A caller passes the data in with
 * setAdapter before the fragment resumes. onResume then calls updateView, which rebuilds the strip
 * at the stored position. Selecting an entry stores it in currentItem, resPath and resType and
 * draws its preview, and a tap on the preview reads those same fields to start playback. A
 * confirmed delete flags currentItem, steps position back and calls updateView again, so the strip
 * is rebuilt from the same iterator and list.
 */
package com.dranotix.android.patrol;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rallatra.patrol.BitmapSampler;
import com.rallatra.patrol.ThumbnailAdapter;
import com.rallatra.patrol.PatrolMedia;
import com.apps.lifecycle.DefaultedEntity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.DialogBuilder;

import java.util.Iterator;
import java.util.List;

public class PatrolMediaGalleryFragment extends BaseFragment implements FragmentHost.BackPressListener {
    /**
     * Source and list for the thumbnail adapter; they are set only through setAdapter and read
     * each time updateView builds a new adapter.
     */
    public Iterator<PatrolMedia> iterator;
    public List<PatrolMedia> items;
    /**
     * Index of the selected entry, kept in step by the strip's selection listener and used to
     * restore the selection whenever updateView rebuilds the adapter.
     */
    public int position = 0;

    /**
     * Decides whether the delete button is shown when the activity is created and whether its
     * click opens the confirmation dialog; changing it after onActivityCreated leaves the button's
     * visibility as it was.
     */
    public boolean deletable = true;

    public ImageView imageView = null;
    public VideoView videoView = null;
    /**
     * Copied from the selected item's remote path and compared with the ResImage and ResVideo
     * strings to decide how to preview the item and whether a tap plays it.
     */
    public String resType = null;
    /**
     * Local file path from the selected item's URL, used both to decode the preview and as the
     * video source.
     */
    public String resPath = null;
    public PatrolMedia currentItem = null;

    /**
     * Created in onActivityCreated and attached to the video view on each playback.
     */
    public MediaController mediaController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        if (view == null) {
            return;
        }
        mediaController = new MediaController(view.getContext());
        View btn = view.findViewById(R.id.gallery_Del);
        if (btn instanceof Button) {
            Button button = (Button) btn;
            button.setVisibility(deletable ? View.VISIBLE : View.GONE);
            button.setOnClickListener(this::onDeleteClick);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here means that returning to the fragment reloads the strip at the last
        // stored position.
        updateView();
    }

    @Override
    public boolean cancel() {
        // Returns true without touching any of the fragment's state; stash and apply below do the
        // same.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public boolean apply() {
        return true;
    }

    /**
     * Stores the references as given. updateView hands them to a new ThumbnailAdapter, so this
     * must run before the fragment resumes.
     */
    public void setAdapter(Iterator<PatrolMedia> iterator, List<PatrolMedia> items, int current) {
        this.iterator = iterator;
        this.items = items;
        this.position = current;
    }

    public void updateView() {
        View view = getView();
        if (view == null) {
            return;
        }

        // The video and image views are looked up again on every call and kept in fields, because
        // the selection listener and playVideo read them later.
        View vv = view.findViewById(R.id.gallery_VideoView);
        if (vv instanceof VideoView) {
            videoView = (VideoView) vv;
        }

        View iv = view.findViewById(R.id.gallery_ImageView);
        if (iv instanceof ImageView) {
            imageView = (ImageView) iv;
            imageView.setOnClickListener(this::playVideo);
        }

        View gview = view.findViewById(R.id.gallery_Show);
        // The layout parameters are replaced before the type check, so the strip view is set to
        // fill its parent even when it is not a Gallery.
        gview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (!(gview instanceof Gallery)) {
            return;
        }
        final Gallery gallery = (Gallery) gview;
        // A new adapter on every call replaces the old one, and setSelection then restores
        // position, for example 2 after deleting the entry at 3.
        gallery.setAdapter(new ThumbnailAdapter(iterator, items));
        gallery.setSelection(position);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each new selection returns to the still preview and hides any video that was
                // showing.
                getImageView().setVisibility(View.VISIBLE);
                getVideoView().setVisibility(View.GONE);
                PatrolMediaGalleryFragment.this.position = position;
                PatrolMedia item = (PatrolMedia) parent.getItemAtPosition(position);
                // A null item keeps the previous currentItem, so the path and type below come from
                // the last non-null selection.
                if (item != null) {
                    setCurrentItem(item);
                }
                // The file part of the URL is the preview source, and the remote path field is
                // what gets compared as the media type.
                setResPath(getCurrentItem().getUrl().getFile());
                setResType(getCurrentItem().getRemotePath());
                //显示Icon
                if (getResPath() != null && getResType() != null) {
                    Bitmap bitmap = null;
                    if (getResType().equals(getString(R.string.ResImage))) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // An inSampleSize of n decodes at 1/n of the width and height, so 4 turns
                        // a 4000x3000 photo into 1000x750; BitmapSampler supplies the factor for
                        // this file.
                        options.inSampleSize = BitmapSampler.calculateSampleSize(getResPath());
                        bitmap = BitmapFactory.decodeFile(getResPath(), options);
                    } else if (getResType().equals(getString(R.string.ResVideo))) {
                        // The micro thumbnail is then scaled and cropped to 200x200, and
                        // OPTIONS_RECYCLE_INPUT frees the intermediate bitmap.
                        bitmap = ThumbnailUtils.createVideoThumbnail(getResPath(),
                                MediaStore.Images.Thumbnails.MICRO_KIND);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                    // When the type matches neither string, bitmap stays null and the preview is
                    // cleared.
                    getImageView().setImageBitmap(bitmap);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void playVideo(View view) {
        // Taps do nothing until a selection has set both type and path, and they do nothing again
        // after a delete has cleared them.
        if (resType == null || "".equals(resType)) {
            return;
        }
        if (resPath == null || "".equals(resPath)) {
            return;
        }
        if (resType.equals(getString(R.string.ResVideo))) {

            imageView.setVisibility(View.GONE);
            if (videoView == null) {
                return;
            }
            // The video view takes the preview's place, and the shared controller is bound in both
            // directions before playback starts.
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(resPath);
            videoView.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoView);
            videoView.requestFocus();
            // Exceptions from start are printed and otherwise ignored, and the video view stays
            // shown.
            try {
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void onDeleteClick(View view) {
        // Checked again here because deletable can change after the button was wired.
        if (deletable) {
            showDeleteDialog();
        }
    }

    public void showDeleteDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        builder.positiveText = getString(R.string.Sure);
        builder.positiveListener = this::onDeleteConfirmed;
        builder.negativeText = getString(R.string.Cancel);
        // Cancelling only closes the dialog and changes no state.
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        resetSelection();
        dialog.dismiss();
    }

    private void resetSelection() {
        // The flag lives on DefaultedEntity, to which PatrolMedia is assignable. The item stays in
        // items, so whether it still appears in the strip depends on ThumbnailAdapter.
        DefaultedEntity dbmediaOK = currentItem;
        if (dbmediaOK != null) {
            dbmediaOK.deleted = true;
            // Stepping back one keeps the selection on a neighbour: position 3 becomes 2, while 0
            // stays 0.
            if (position > 0) {
                position--;
            }
        }
        // Clearing the path and type makes playVideo ignore taps until the rebuilt strip selects
        // an item again.
        currentItem = null;
        resType = null;
        resPath = null;
        updateView();
    }

    private PatrolMedia getCurrentItem() {
        return currentItem;
    }

    /**
     * This setter and the ones below return the value they assign.
     */
    private PatrolMedia setCurrentItem(PatrolMedia item) {
        return this.currentItem = item;
    }

    private ImageView getImageView() {
        return this.imageView;
    }

    private VideoView getVideoView() {
        return this.videoView;
    }

    private String getResType() {
        return this.resType;
    }

    private String getResPath() {
        return this.resPath;
    }

    private String setResType(String type) {
        return this.resType = type;
    }

    private String setResPath(String path) {
        return this.resPath = path;
    }


}
