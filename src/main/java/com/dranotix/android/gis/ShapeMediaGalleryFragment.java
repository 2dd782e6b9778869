/*
 * Shows a set of ShapeMedia items in a Gallery strip with one large preview, and lets the user
 * mark the current item as deleted. The caller passes the items and the starting position through
 * setAdapter, and sets canDelete, before the fragment resumes. onActivityCreated builds the media
 * controller and the delete button. onResume calls updateView, which rebuilds the gallery adapter
 * and its selection. Selecting an item records it in currentItem, currentPath and currentType and
 * draws an image or video thumbnail. Tapping the preview plays a video item, and a confirmed
 * delete flags the item and redraws the gallery.
 */
package com.dranotix.android.gis;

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

import com.eldatec.aars.gis.BitmapSampler;
import com.eldatec.aars.gis.MediaThumbnailAdapter;
import com.eldatec.aars.gis.ShapeMedia;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.FragmentHost;

import java.util.Iterator;
import java.util.List;

/**
 * 查看媒体文件的界面
 */

public class ShapeMediaGalleryFragment extends com.apps.lifecycle.BaseFragment implements FragmentHost.BackPressListener {

    /**
     * Passed to MediaThumbnailAdapter together with mediaList each time updateView runs.
     */
    public Iterator<ShapeMedia> mediaIterator;
    public List<ShapeMedia> mediaList;
    /**
     * Index the gallery selects on the next updateView. It follows the user's selection and drops
     * by one after a delete.
     */
    public int position = 0;
    /**
     * Read in onActivityCreated to show or hide the delete button, and again on each click. A
     * change made after the view exists therefore only blocks the dialog; it does not hide the
     * button.
     */
    public boolean canDelete = true;
    public MediaController mediaController;
    public ImageView imageView = null;
    public VideoView videoView = null;
    /**
     * These three hold the last selected item's name, its file path and the item itself. playVideo
     * reads them, and removeCurrentItem clears all three.
     */
    public String currentType = null;
    public String currentPath = null;
    public ShapeMedia currentItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // With no view there is nothing to wire up, as in updateView.
        if (view == null) return;
        this.mediaController = new MediaController(view.getContext());
        View deleteImage = view.findViewById(R.id.gallery_Del);
        // The instanceof check covers an id that resolves to some other view type or to nothing;
        // in either case no button is set up.
        if (deleteImage instanceof Button) {
            Button button = (Button) deleteImage;
            button.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            button.setOnClickListener(v -> onDeleteClick(v));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume returns the gallery to the stored position.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only stores values. Call it before onResume so that updateView has data to show.
     */
    public void setAdapter(Iterator<ShapeMedia> mediaIterator, List<ShapeMedia> mediaList, int position) {
        this.mediaIterator = mediaIterator;
        this.mediaList = mediaList;
        this.position = position;
    }

    private void onDeleteClick(View view) {
        if (this.canDelete) {
            showDeleteDialog();
        }
    }

    /**
     * The item stays in the list with its deleted flag set, and only position moves back by one:
     * deleting the item at position 3 reopens the gallery at 2. With no current item, the state is
     * still cleared and the view redrawn.
     */
    private void removeCurrentItem() {
        if (currentItem != null) {
            currentItem.deleted = true;
            position--;
        }
        currentItem = null;
        currentType = null;
        currentPath = null;
        updateView();
    }

    public void showDeleteDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this.getActivity());
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        String positiveText = getString(R.string.Sure);
        // Confirming runs onDeleteConfirmed, which removes the item before dismissing the dialog.
        // Cancelling only dismisses it.
        DialogInterface.OnClickListener onPositiveButtonClickListener = (dialog, which) -> {
            onDeleteConfirmed(dialog, which);
        };
        builder.positiveText = positiveText;
        builder.positiveListener = onPositiveButtonClickListener;
        String negativeText = getString(R.string.Cancel);
        DialogInterface.OnClickListener onNegativeButtonClickListener = (dialog, which) -> {
            dialog.dismiss();
        };
        builder.negativeText = negativeText;
        builder.negativeListener = onNegativeButtonClickListener;
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        removeCurrentItem();
        dialog.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void updateView() {
        View galleryView;
        View view = getView();
        if (view == null) return;
        galleryView = view.findViewById(R.id.gallery_VideoView);
        if (galleryView instanceof VideoView) {
            videoView = (VideoView) galleryView;
        }
        galleryView = view.findViewById(R.id.gallery_ImageView);
        if (galleryView instanceof ImageView) {
            imageView = (ImageView) galleryView;
            imageView.setOnClickListener(v -> playVideo(v));
        }
        galleryView = view.findViewById(R.id.gallery_Show);
        // The gallery is stretched to fill its parent on every call.
        galleryView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (galleryView instanceof Gallery) {
            Gallery gallery = (Gallery) galleryView;
            // A new adapter on each call picks up any deleted flags set since the previous call.
            gallery.setAdapter(new MediaThumbnailAdapter(mediaIterator, mediaList));
            gallery.setSelection(position);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection returns to the still preview and hides the video view.
                    imageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    ShapeMedia item = (ShapeMedia) parent.getItemAtPosition(position);
                    Bitmap bitmap = null;
                    // A null item keeps the previous currentItem and position, and the preview is
                    // redrawn from that item.
                    if (item != null) {
                        currentItem = item;
                        ShapeMediaGalleryFragment.this.position = position;
                    }
                    currentPath = currentItem.getUrl().getFile();
                    currentType = currentItem.getName();
                    if (currentPath != null && currentType != null) {
                        // The media name is compared with the image and video resource strings to
                        // pick a decoder. Any other name leaves the bitmap null, which clears the
                        // preview.
                        if (currentType.equals(getString(R.string.ResImage))) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // BitmapSampler picks a sampling factor from the file, so a large
                            // photo decodes at reduced size.
                            options.inSampleSize = BitmapSampler.calculateInSampleSize(currentPath);
                            bitmap = BitmapFactory.decodeFile(currentPath, options);
                        } else if (currentType.equals(getString(R.string.ResVideo))) {
                            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(currentPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                            // The micro-size video frame is cropped and scaled to 200 by 200, and
                            // OPTIONS_RECYCLE_INPUT frees the source frame.
                            bitmap = ThumbnailUtils.extractThumbnail(videoBitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void playVideo(View view) {
        // Does nothing until a selection has set a non-empty type and path, and only video items
        // play.
        if (currentType != null && !"".equals(currentType) && currentPath != null && !"".equals(currentPath)) {
            if (currentType.equals(getString(R.string.ResVideo))) {
                imageView.setVisibility(View.GONE);
                if (videoView != null) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(currentPath);
                    // The controller and the video view are linked both ways, so the on-screen
                    // controls drive this player.
                    videoView.setMediaController(mediaController);
                    mediaController.setMediaPlayer(videoView);
                    videoView.requestFocus();
                    // A failure to start is printed and otherwise ignored, leaving the video view
                    // visible.
                    try {
                        videoView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * apply, cancel and stash each return true and change nothing.
     */
    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean stash() {
        return true;
    }
}
