/*
 * Shows a form for one removal record, with its location, remarks and three photo sections
 * (before, ongoing, after), and writes it back with its media through two entity stores.
 * onActivityCreated loads the record and the services named by the fragment arguments.
 * onViewStateRestored restores the location state and then calls bindViews, which fills the form
 * and the three photo lists. Photos come in through the Phoenix picker, and onActivityResult sends
 * each result to the section recorded in cameraType. Saving goes apply, then the accuracy and save
 * dialogs, then save, which calls syncMedia to add and remove media rows and collect their sync
 * ids before it inserts or updates the removal row.
 */
package com.dranotix.android.patrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.PatrolLocation;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolMediaAdapter;
import com.rallatra.patrol.PatrolMediaPicker;
import com.rallatra.patrol.PatrolRemoval;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ValueFormatter;
import com.bumptech.glide.Glide;
import com.dranotix.view.AppActionBar;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

/**
 * State passes between lifecycle callbacks through public fields. Each of the three photo sections
 * has a parallel set of fields: stored media rows, working list, original snapshot, adapter,
 * recycler and camera button.
 */
public class PatrolRemovalFragment extends BaseFragment {
    /**
     * Argument keys read back in onActivityCreated; an id of 0, which is also the default when the
     * key is absent, means a new record.
     */
    public static final String ARGUMENTS_ID = "arguments.removal.id";
    public static final String ARGUMENTS_EDIT = "arguments.removal.edit";

    /**
     * Section tags stored in cameraType and passed as the flag to findMediaEntity and
     * scrollToMedia; both return without effect for any other string.
     */
    public static final String CAMERA_BEFORE = "camera_before";
    public static final String CAMERA_ONGOING = "camera_ongoing";
    public static final String CAMERA_AFTER = "camera_after";

    /**
     * The id and edit flag go into the arguments bundle so they are still there when the framework
     * recreates the fragment; newInstance(0, true) opens an empty, editable form.
     */
    public static PatrolRemovalFragment newInstance(long removalId, boolean edit) {
        PatrolRemovalFragment fragment = new PatrolRemovalFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENTS_ID, removalId);
        arguments.putBoolean(ARGUMENTS_EDIT, edit);
        fragment.setArguments(arguments);
        return fragment;
    }

    // state
    public Context context;
    /**
     * Set in onActivityCreated from apiContext; none of these is usable before that callback.
     */
    public ApiImplContext apiContext;
    public LocationService locationService;
    public AuthRequestInfo authRequest;
    public ValueFormatter valueFormatter;
    public PatrolMediaPicker mediaPicker;

    /**
     * Removal rows are written only by save and media rows only by syncMedia.
     */
    public EntityStore<PatrolRemoval> removalRepository;
    public EntityStore<PatrolMedia> mediaRepository;

    /**
     * The loaded record, or null for a new one; bindViews, apply, save and syncMedia each pick the
     * create or edit path by this null check.
     */
    public PatrolRemoval removal = null;
    /**
     * Latest fix, set by onLocation or restored from saved state; save writes geometry and time
     * only when this is non-null.
     */
    public Location location = null;
    /**
     * Second argument of the last onLocation call; apply shows the accuracy dialog for a new
     * record while it is false.
     */
    public boolean locationQualified = false;

    /**
     * While true, onBackPressed intercepts the back press. The dialog handlers set it false just
     * before asking the activity to go back, so that second back press gets through.
     */
    public boolean leaveAllowed = true;
    /**
     * Set once save succeeds, which stops onBackPressed from showing the cancel dialog.
     */
    public boolean saved;

    // views
    public AppActionBar actionBar;
    public Button updateLocationButton;
    public TextView longitudeView;
    public TextView latitudeView;
    public TextView datetimeView;

    public EditText remarksInput;
    public TextView preventionTeamView;

    public RecyclerView beforeRecycler;
    public RecyclerView ongoingRecycler;
    public RecyclerView afterRecycler;

    public PatrolMediaAdapter beforeAdapter;
    public PatrolMediaAdapter ongoingAdapter;
    public PatrolMediaAdapter afterAdapter;

    /**
     * Stored media rows per section, filled as a side effect of findMediaEntity; syncMedia removes
     * any row whose file name no longer appears in the working list.
     */
    public final List<PatrolMedia> existingBefore = new ArrayList<>();
    public final List<PatrolMedia> existingOngoing = new ArrayList<>();
    public final List<PatrolMedia> existingAfter = new ArrayList<>();

    /**
     * Working lists of what each section holds now; onActivityResult replaces them with the picker
     * result, and apply reads them back from the adapters before saving.
     */
    public List<MediaEntity> beforePhotos = new ArrayList<>();
    public List<MediaEntity> ongoingPhotos = new ArrayList<>();
    public List<MediaEntity> afterPhotos = new ArrayList<>();

    public ImageView beforeCameraButton;
    public ImageView ongoingCameraButton;
    public ImageView afterCameraButton;

    /**
     * Snapshot of the entities loaded per section; syncMedia inserts only working entries whose
     * media name is absent here, so loaded photos are not stored a second time.
     */
    public final List<MediaEntity> originalBefore = new ArrayList<>();
    public final List<MediaEntity> originalOngoing = new ArrayList<>();
    public final List<MediaEntity> originalAfter = new ArrayList<>();

    /**
     * Request code used to launch the section picker; onActivityResult ignores results that carry
     * any other code.
     */
    public int requestCode = 65534;

    /**
     * Section of the last picker launch; while it is empty, the switches in onActivityResult and
     * onResume match nothing.
     */
    public String cameraType = "";

    // listeners
    public LocationListenerBase locationListener = new LocationListenerBase() {
        @Override
        public void onLocation(Location receivedLocation, boolean qualified) {
            PatrolRemovalFragment.updateFromLocation(PatrolRemovalFragment.this, receivedLocation, qualified);
        }
    };

    /**
     * Replaced by the argument in onActivityCreated. False hides the action bar and the location
     * button, disables remarks, blocks the picker and lets back presses pass through.
     */
    public boolean editMode = true;

    /**
     * 确认保存
     */
    private void onSaveConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // On failure save has already closed its loading dialog, and the form stays open with its
        // data.
        if (save()) {
            // With the flag cleared, the fragment's onBackPressed returns false, so the activity's
            // back press below leaves the form instead of showing the cancel dialog again.
            leaveAllowed = false;
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
                // The form was added over the removal list, which is therefore not resumed on
                // return: the saved record is handed on to the list now shown.
                android.support.v4.app.Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
                if (shown instanceof BaseFragment) {
                    ((BaseFragment) shown).updateList();
                }
            }
        }
    }

    /**
     * 取消操作
     */
    private void onCancelConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Same gate as after saving: the following back press is not intercepted, and the form is
        // left without writing anything.
        leaveAllowed = false;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 精准度确认
     */
    private void onAccuracyConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Accepting the weak accuracy goes straight on to the save confirmation, so save runs with
        // the unqualified fix.
        showSaveDialog();
    }

    /**
     * 将Media转为PatrolMedia
     */
    private PatrolMedia createMedia(MediaEntity mediaEntity) {
        // Turns a picked entity into an unsaved media row bound to the current session.
        PatrolMedia medialFile = null;
        try {
            medialFile = new PatrolMedia();
            medialFile.bindTo(apiContext,authRequest);

            File file = new File(mediaEntity.getLocalPath());

            URL url = file.toURI().toURL();
            medialFile.setUrl(url);

            // The MIME type is split at its first slash, so it must contain one. For example,
            // "image/jpeg" gives "image" in note and "jpeg" as the remote path, and
            // findMediaEntity joins them back as note + "/" + remotePath.
            String mimeType = mediaEntity.getMimeType();
            int index = mimeType.indexOf("/");
            String remotePath = mimeType.substring(index+1);
            String type = mimeType.substring(0, index);

            medialFile.setRemotePath(remotePath);
            medialFile.note = type;

            // Only the bare file name is kept as the local path; syncMedia matches stored rows to
            // picked entities by this name.
            medialFile.setLocalPath(file.getName());

            // The picker's creation time becomes the row timestamp, which findMediaEntity turns
            // back into the entity's creation time.
            medialFile.timestamp = new Timestamp(mediaEntity.getCreateTime());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        return medialFile;
    }

    /**
     * 显示取消弹窗
     */
    @Override
    public void showCancelDialog() {
        // Confirming leads to onCancelConfirm, which leaves without saving; the negative button
        // only closes the dialog.
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.CancelTips);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = this::onCancelConfirm;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.show();
    }

    /**
     * 显示保存弹窗
     */
    public void showSaveDialog() {
        // Reached from apply directly or after the accuracy dialog; confirming runs save through
        // onSaveConfirm.
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.SaveTip);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = this::onSaveConfirm;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.show();
    }

    /**
     * Looks up a stored media row by sync id and rebuilds a picker entity from it. The row is
     * added to the section's existing list before the URL check, so a row whose URL does not
     * resolve still counts as stored for syncMedia but yields null here and is not shown. An
     * unknown flag returns null and changes nothing.
     */
    private MediaEntity findMediaEntity(UUID selectedId, String flag) {
        List<PatrolMedia> existing;
        switch (flag) {
            case CAMERA_BEFORE: {
                existing = existingBefore;
                break;
            }
            case CAMERA_ONGOING: {
                existing = existingOngoing;
                break;
            }
            case CAMERA_AFTER: {
                existing = existingAfter;
                break;
            }
            default: {
                return null;
            }
        }

        PatrolMedia selectedMedia = (PatrolMedia) mediaPicker.findByUuid(selectedId);
        if (selectedMedia != null) {
            existing.add(selectedMedia);

            MediaEntity mediaEntity = new MediaEntity();

            URL mediaUrl = mediaPicker.resolveUrl(selectedMedia);
            if (mediaUrl != null) {
                // The path of the resolved URL becomes the entity's local path, which the picker
                // and adapters use to load the image.
                mediaEntity.setLocalPath(mediaUrl.getPath());

                String remotePath = selectedMedia.getRemotePath();
                mediaEntity.setMimeType(selectedMedia.note + "/" + remotePath);

                // The media name is set to the row's stored file name, which is the key that
                // syncMedia compares and that the original snapshots keep.
                mediaEntity.setMediaName(selectedMedia.getLocalPath());
                mediaEntity.setCreateTime(selectedMedia.timestamp.getTime());

                return mediaEntity;
            }
        }

        return null;
    }

    /**
     * Called from onViewStateRestored, after onActivityCreated has set removal, editMode and the
     * services; without a view it does nothing. It wires the click handlers and three horizontal
     * lists, then fills the form from the record or from defaults.
     */
    private void bindViews() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        actionBar = rootView.findViewById(R.id.action_bar);

        updateLocationButton = rootView.findViewById(R.id.removal_update_location);
        longitudeView = rootView.findViewById(R.id.removal_Longitude);
        latitudeView = rootView.findViewById(R.id.removal_Latitude);
        datetimeView = rootView.findViewById(R.id.removal_datetime);

        remarksInput = rootView.findViewById(R.id.removal_remarks);
        preventionTeamView = rootView.findViewById(R.id.removal_prevention_team);

        beforeRecycler = rootView.findViewById(R.id.removal_rec_before);
        ImageView beforeMoreButton = rootView.findViewById(R.id.removal_rec_before_more);
        beforeCameraButton = rootView.findViewById(R.id.removal_rec_before_camera);

        ongoingRecycler = rootView.findViewById(R.id.removal_rec_ongoing);
        ImageView ongoingMoreButton = rootView.findViewById(R.id.removal_rec_ongoing_more);
        ongoingCameraButton = rootView.findViewById(R.id.removal_rec_ongoing_camera);

        afterRecycler = rootView.findViewById(R.id.removal_rec_after);
        ImageView afterMoreButton = rootView.findViewById(R.id.removal_rec_after_more);
        afterCameraButton = rootView.findViewById(R.id.removal_rec_after_camera);

        updateLocationButton.setOnClickListener(this::onClick);
        beforeCameraButton.setOnClickListener(this::onClick);
        ongoingCameraButton.setOnClickListener(this::onClick);
        afterCameraButton.setOnClickListener(this::onClick);
        beforeMoreButton.setOnClickListener(this::onClick);
        ongoingMoreButton.setOnClickListener(this::onClick);
        afterMoreButton.setOnClickListener(this::onClick);

        // New adapters are made on each call, so restoreMedia at the end must run after them to
        // fill them.
        beforeAdapter = new PatrolMediaAdapter();
        ongoingAdapter = new PatrolMediaAdapter();
        afterAdapter = new PatrolMediaAdapter();

        // 点击图片预览
        beforeAdapter.setItemClickListener(this::pickBeforeMedia);
        ongoingAdapter.setItemClickListener(this::pickOngoingMedia);
        afterAdapter.setItemClickListener(this::pickAfterMedia);

        LinearLayoutManager beforeLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager ongoingLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager afterLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        beforeRecycler.setLayoutManager(beforeLayout);
        ongoingRecycler.setLayoutManager(ongoingLayout);
        afterRecycler.setLayoutManager(afterLayout);

        beforeRecycler.setAdapter(beforeAdapter);
        ongoingRecycler.setAdapter(ongoingAdapter);
        afterRecycler.setAdapter(afterAdapter);

        // Global picker setting: thumbnails inside the picker are loaded through Glide.
        Phoenix.config().imageLoader((pickerContext, imageView, url, type) ->
                Glide.with(pickerContext)
                        .load(url)
                        .into(imageView));

        View fragmentView = getView();
        if (fragmentView != null) {
            Set<UUID> removedMedia = new HashSet<>();
            Set<UUID> deletedMedia = new HashSet<>();
            Set<UUID> pendingMedia = new HashSet<>();

            String assignedTo;
            if (removal != null) {
                // Geometry X is longitude and Y is latitude, matching the order updateLocationView
                // expects.
                Point geom = removal.theGeom;
                double lat = geom.getY();
                double lng = geom.getX();
                Timestamp time = removal.timestamp;
                // The record keeps the remarks text in assignToLabel and the team label in
                // comments, the same fields save writes them to.
                String remarks = removal.assignToLabel;
                updateLocationView(lng,lat,time);
                assignedTo = removal.getComments();

                // Per-section sync id sets as syncMedia writes them: removed ids for before
                // photos, deleted ids for ongoing photos, pending ids for after photos.
                removedMedia = removal.getRemovedIds();
                deletedMedia = removal.getDeletedIds();
                pendingMedia = removal.getPendingIds();
                this.remarksInput.setText(remarks);
            } else {
                // For a new record the team label is the signed-in user and a fix is requested;
                // refreshLocation does nothing if onViewStateRestored has already started the
                // listener.
                assignedTo = authRequest.getUsername();
                refreshLocation();
                this.remarksInput.setText("");
            }

            // Both modes show the same team text; they differ only in the visibility of the
            // controls and whether remarks can be edited.
            if (editMode) {
                updateLocationButton.setVisibility(View.VISIBLE);
                remarksInput.setEnabled(true);

                preventionTeamView.setText(Html.fromHtml(getResources().getString(
                        R.string.removal_team_edit, assignedTo)));
                actionBar.setVisibility(View.VISIBLE);
            }else{
                updateLocationButton.setVisibility(View.GONE);
                remarksInput.setEnabled(false);
                preventionTeamView.setText(Html.fromHtml(getResources().getString(
                        R.string.removal_team_edit, assignedTo)));
                actionBar.setVisibility(View.GONE);
            }

            // For a new record the three sets are empty, so the sections start empty.
            restoreMedia(removedMedia,deletedMedia,pendingMedia);
        }
    }

    /**
     * Moves a section so that its last visible photo comes to the left edge. If that item is
     * attached, its child index is its position minus the first attached position, and the list
     * scrolls by that child's left offset. For example, first attached position 2, last visible 5
     * and left 480 px give child 3 and a 480 px scroll. Otherwise it scrolls to that position.
     */
    private void scrollToMedia(String flag) {
        RecyclerView recycler;
        switch (flag) {
            case CAMERA_BEFORE: {
                recycler = beforeRecycler;
                break;
            }
            case CAMERA_ONGOING: {
                recycler = ongoingRecycler;
                break;
            }
            case CAMERA_AFTER: {
                recycler = afterRecycler;
                break;
            }
            default: {
                return;
            }
        }

        // The recycler fields stay null until bindViews has run.
        if (recycler == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            int firstItemPosition = recycler.getChildLayoutPosition(recycler.getChildAt(0));
            int lastItemPosition = recycler.getChildLayoutPosition(recycler.getChildAt(recycler.getChildCount()-1));
            if(lastVisiblePosition >= firstItemPosition && lastVisiblePosition <= lastItemPosition) {
                int left = recycler.getChildAt(lastVisiblePosition - firstItemPosition).getLeft();
                recycler.smoothScrollBy(left, 0);
            } else {
                recycler.smoothScrollToPosition(lastVisiblePosition);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!editMode) {
            return false;
        }

        if (leaveAllowed) {
            if (!saved) {
                showCancelDialog();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean stash() {
        // Nothing needs stashing, so it reports success.
        return true;
    }

    @Override
    public boolean apply() {
        // The working lists are read back from the adapters so that save sees what each section
        // shows.
        beforePhotos = beforeAdapter.getMediaList();
        ongoingPhotos = ongoingAdapter.getMediaList();
        afterPhotos = afterAdapter.getMediaList();

        // Ongoing or after photos need before photos, and after photos need ongoing photos. With
        // counts before 2, ongoing 0, after 1, the second check fails; with 0, 0, 0 or 2, 1, 0,
        // both checks pass.
        if (beforePhotos.isEmpty() && (!ongoingPhotos.isEmpty() || !afterPhotos.isEmpty())) {
            showLoadingDialog(getString(R.string.removal_before_photo_not_null));
            return false;
        } else if (!beforePhotos.isEmpty() && ongoingPhotos.isEmpty() && !afterPhotos.isEmpty()) {
            showLoadingDialog(getString(R.string.removal_ongoing_photo_not_null));
            return false;
        } else {
            // Location checks apply only to new records; an edit goes straight to the save dialog.
            if (removal == null) {
                // Without a fix the user is told, a location is passed to onLocation as qualified,
                // and false is returned; the next apply then continues with that fix.
                if (location == null) {
                    Toast.makeText(getActivity(), getString(R.string.patrol_poi_no_location_tips), Toast.LENGTH_SHORT).show();
                    Location lastLocation = locationService.getLastKnownLocation();

                    if (lastLocation == null) {
                        lastLocation = new Location(LocationManager.GPS_PROVIDER);
                        lastLocation.setAccuracy((float) 1.0);
                        lastLocation.setAltitude(20D);
                        lastLocation.setBearing((float) 10.0);
                        lastLocation.setLongitude(116D + Math.random());
                        lastLocation.setLatitude(39D + Math.random());
                        lastLocation.setSpeed((float) 1.0);
                        lastLocation.setTime(System.currentTimeMillis());
                    }

                    onLocation(lastLocation,true);
                    return false;
                } else if (!locationQualified) {
                    showAccuracyDialog();
                    return false;
                }
            }

            showSaveDialog();
            return false;
        }
    }

    /**
     * Records the section in cameraType before launching, so onActivityResult knows where the
     * result belongs. The picker is seeded with the section's current list, so its result is the
     * whole new selection, not an addition. The ongoing and after checks read the working lists; a
     * type matching no case launches with a null seed list.
     */
    private void startCameraPick(String type) {
        if(!editMode){
            return;
        }
        cameraType = type;
        List<MediaEntity> mediaList = null;
        switch (type) {
            case CAMERA_BEFORE: {
                mediaList = beforeAdapter.getMediaList();
                break;
            }
            case CAMERA_ONGOING: {
                if (beforePhotos.isEmpty()) {
                    Toast.makeText(context, getString(R.string.removals_add_before_camera_photo),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mediaList = ongoingAdapter.getMediaList();
                }
                break;
            }
            case CAMERA_AFTER: {
                if (ongoingPhotos.isEmpty()) {
                    Toast.makeText(context, getString(R.string.removals_add_ongoing_camera_photo),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mediaList = afterAdapter.getMediaList();
                }
                break;
            }
        }

        Phoenix.with()
                .theme(PhoenixOption.THEME_DEFAULT)// 主题
                .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(9)// 最大选择数量
                .minPickNumber(0)// 最小选择数量
                .spanCount(4)// 每行显示个数
                .enablePreview(true)// 是否开启预览
                .enableCamera(true)// 是否开启拍照
                .enableAnimation(true)// 选择界面图片点击效果
                .enableCompress(true)// 是否开启压缩
                .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                .thumbnailHeight(160)// 选择界面图片高度
                .thumbnailWidth(160)// 选择界面图片宽度
                .enableClickSound(false)// 是否开启点击声音
                .pickedMediaList(mediaList) // 已选图片数据
                .videoFilterTime(30)//显示多少秒以内的视频
                .mediaFilterSize(10000)//显示多少kb以下的图片/视频
                .start(this, 1, requestCode);
    }

    @Override
    public boolean cancel() {
        // Nothing to undo here, so it reports success.
        return true;
    }

    /**
     * Needs a non-null location; apply calls it only after checking that. The message joins fixed
     * texts with both values, for example current 35.0 and required 20.0.
     */
    public void showAccuracyDialog() {
        float currentAccuracy = location.getAccuracy();
        // A boxed Float; if it is null, string concatenation prints "null" in the message.
        Float requiredAccuracy = locationService.getConfiguredAccuracy();

        String alarmMessage = getString(R.string.patrol_poi_accuracy_current) + currentAccuracy +
                getString(R.string.patrol_poi_accuracy_required)+ requiredAccuracy +
                getString(R.string.patrol_poi_accuracy_question);

        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.patrol_alarm_accuracy_title);
        builder.message = alarmMessage;
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = this::onAccuracyConfirm;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.show();
    }

    /**
     * Builds a fresh PatrolRemoval instead of editing the loaded one, then inserts or updates it.
     * Returns true when the view is gone, so the caller still leaves. Returns false when the
     * location cannot be converted, the media sync fails or the update fails.
     */
    private boolean save() {
        View rootView = getView();
        if (rootView == null) {
            return true;
        }

        // Every failure path below closes this loading dialog before returning false.
        showLoadingDialog(getString(R.string.patrol_saving));

        Set<String> assignedTo = new HashSet<>();

        // Only id and syncId are copied from the loaded record; every other field is set again
        // from the form.
        PatrolRemoval editRemoval = new PatrolRemoval();
        String remarks;
        if(removal != null){
            editRemoval.id = removal.id;
            editRemoval.syncId = removal.syncId;

            remarks = removal.getComments();
        }else{
            // A new record gets its keys from initializeFromWithKeys and starts with the undo
            // signature; the assign path set here is replaced by syncMedia according to the photo
            // sections.
            editRemoval.initializeFromWithKeys(apiContext,authRequest);

            //设置初始状态
            editRemoval.setSignature(getString(R.string.removals_status_undo));
            editRemoval.setAssignToPath(getString(R.string.removals_cut_status_before));

            remarks = authRequest.getUsername();
        }

        // The team label goes into comments: the loaded record's value, or the current username
        // for a new one, matching what bindViews shows.
        editRemoval.setComments(remarks);

        remarks = remarksInput.getText().toString();
        assignedTo.add("comments");

        // The remarks text typed by the user is stored in assignToLabel.
        editRemoval.assignToLabel = remarks;

        if (location != null) {
            // The conversion can return null, which ends save with failure before any media row is
            // written.
            PatrolLocation patrolLocation =
                    PatrolLocation.fromLocation(apiImplContext(), authRequest, locationService, location);

            if (patrolLocation == null) {
                closeLoadingDialog();
                return false;
            }

            assignedTo.add("theGeom");
            editRemoval.setTheGeom(patrolLocation.point);

            assignedTo.add("datetime");
            editRemoval.setTimestamp(patrolLocation.timestamp);
        }

        List<Long> deleteMedia = new ArrayList<Long>();

        // Media rows are written before the removal row, and syncMedia places the sync id sets and
        // the status on editRemoval.
        boolean syncFlag = syncMedia(editRemoval,deleteMedia);
        if(!syncFlag){
            closeLoadingDialog();
            return false;
        }

        if(removal == null){
            // insert returns the new row id, which is kept on editRemoval.
            editRemoval.id = removalRepository.insert(editRemoval);
        }else{
            if(removal.syncTaskId != null) {
                deleteMedia.add(removal.syncTaskId);
            }

            try {
                // A SQLException is logged only when debug is enabled, and save then reports
                // failure.
                removalRepository.update(editRemoval, new String[0]);
            }catch(SQLException e){
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
                closeLoadingDialog();
                return false;
            }
        }

        // saved is set before onBackPressed, so that call returns without showing the cancel
        // dialog.
        saved = true;
        closeLoadingDialog();
        onBackPressed();
        return true;
    }

    /**
     * For an edited record, each section matches stored rows to the working list by file name. A
     * stored row whose local path matches no media name is removed and its sync id dropped, and a
     * working entry whose name is not in the snapshot is inserted and its sync id added. For
     * example, originals a.jpg, b.jpg and working b.jpg, c.jpg remove a.jpg and insert c.jpg. For
     * a new record every working entry is inserted.
     */
    private boolean syncMedia(PatrolRemoval editRemoval, List<Long> deleteMedia){
        Set<UUID> removedIds;
        Set<UUID> deletedIds;
        Set<UUID> pendingIds;
        if(this.removal != null){
            // The set from the loaded record is changed in place; if it is null, the whole section
            // is skipped and null is set on editRemoval.
            removedIds = removal.getRemovedIds();
            //删除已删除前期照片
            if(removedIds != null) {
                for (PatrolMedia media : existingBefore) {
                    String localPath = media.getLocalPath();
                    boolean deleteFlag = true;
                    for (MediaEntity mediaEntity : beforePhotos) {
                        String name = mediaEntity.getMediaName();
                        // Picker entities may lack a media name; it is filled from the file name
                        // so that the insert pass below compares the same key.
                        if (name == null) {
                            name = new File(mediaEntity.getLocalPath()).getName();
                            mediaEntity.setMediaName(name);
                        }

                        if (localPath.equals(name)) {
                            deleteFlag = false;
                            break;
                        }
                    }

                    if (deleteFlag) {
                        mediaRepository.removeById(media.id);
                        removedIds.remove(media.syncId);
                    }
                }


                //新增前期照片
                for (MediaEntity mediaEntity : beforePhotos) {
                    String name = mediaEntity.getMediaName();
                    if (name == null) {
                        File file = new File(mediaEntity.getLocalPath());
                        try {
                            file.toURI().toURL();
                            name = file.getName();
                            mediaEntity.setMediaName(name);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean insertFlag = true;

                    for (MediaEntity originalBefor : originalBefore) {
                        String originalName = originalBefor.getMediaName();
                        if (name.equals(originalName)) {
                            insertFlag = false;
                            break;
                        }
                    }
                    if (insertFlag) {
                        PatrolMedia insertEntity = createMedia(mediaEntity);
                        if (insertEntity != null) {
                            insertEntity.bindTo(apiContext, authRequest);
                            mediaRepository.insert(insertEntity);
                            removedIds.add(insertEntity.syncId);
                        }
                    }
                }
            }

            deletedIds = removal.getDeletedIds();
            //删除已删除施工中照片
            if(deletedIds != null) {
                for (PatrolMedia media : existingOngoing) {
                    String localPath = media.getLocalPath();
                    boolean deleteFlag = true;
                    // Names are not filled before this comparison, so an entity without a media
                    // name matches no stored row.
                    for (MediaEntity mediaEntity : ongoingPhotos) {
                        String name = mediaEntity.getMediaName();

                        if (localPath.equals(name)) {
                            deleteFlag = false;
                            break;
                        }
                    }

                    if (deleteFlag) {
                        mediaRepository.removeById(media.id);
                        deletedIds.remove(media.syncId);
                    }
                }


                //新增施工中照片
                for (MediaEntity mediaEntity : ongoingPhotos) {
                    String name = mediaEntity.getMediaName();
                    if (name == null) {
                        File file = new File(mediaEntity.getLocalPath());
                        try {
                            file.toURI().toURL();
                            name = file.getName();
                            mediaEntity.setMediaName(name);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean insertFlag = true;

                    for (MediaEntity originalBefor : originalOngoing) {
                        String originalName = originalBefor.getMediaName();
                        if (name != null && name.equals(originalName)) {
                            insertFlag = false;
                            break;
                        }
                    }
                    if (insertFlag) {
                        PatrolMedia insertEntity = createMedia(mediaEntity);
                        if (insertEntity != null) {
                            insertEntity.bindTo(apiContext, authRequest);
                            mediaRepository.insert(insertEntity);
                            deletedIds.add(insertEntity.syncId);
                        }
                    }
                }
            }

            pendingIds = removal.getPendingIds();
            //删除已删除完工后照片
            if(pendingIds != null) {
                for (PatrolMedia media : existingAfter) {
                    String localPath = media.getLocalPath();
                    boolean deleteFlag = true;
                    for (MediaEntity mediaEntity : afterPhotos) {
                        String name = mediaEntity.getMediaName();

                        if (localPath.equals(name)) {
                            deleteFlag = false;
                            break;
                        }
                    }

                    if (deleteFlag) {
                        mediaRepository.removeById(media.id);
                        pendingIds.remove(media.syncId);
                    }
                }


                //新增完工后照片
                for (MediaEntity mediaEntity : afterPhotos) {
                    String name = mediaEntity.getMediaName();
                    if (name == null) {
                        File file = new File(mediaEntity.getLocalPath());
                        try {
                            file.toURI().toURL();
                            name = file.getName();
                            mediaEntity.setMediaName(name);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean insertFlag = true;

                    for (MediaEntity originalBefor : originalAfter) {
                        String originalName = originalBefor.getMediaName();
                        if (name != null && name.equals(originalName)) {
                            insertFlag = false;
                            break;
                        }
                    }
                    if (insertFlag) {
                        PatrolMedia insertEntity = createMedia(mediaEntity);
                        if (insertEntity != null) {
                            insertEntity.bindTo(apiContext, authRequest);
                            mediaRepository.insert(insertEntity);
                            pendingIds.add(insertEntity.syncId);
                        }
                    }
                }
            }
        }else{
            // Nothing is stored for a new record yet, so every entity is inserted into fresh sets
            // and nothing is removed.
            removedIds = new HashSet<>();
            deletedIds = new HashSet<>();
            pendingIds = new HashSet<>();
            for (MediaEntity mediaEntity : beforePhotos) {
                PatrolMedia insertEntity = createMedia(mediaEntity);
                if (insertEntity != null) {
                    insertEntity.bindTo(apiContext,authRequest);
                    mediaRepository.insert(insertEntity);
                    removedIds.add(insertEntity.syncId);
                }
            }

            for (MediaEntity mediaEntity : ongoingPhotos) {
                PatrolMedia insertEntity = createMedia(mediaEntity);
                if(insertEntity != null) {
                    insertEntity.bindTo(apiContext,authRequest);
                    mediaRepository.insert(insertEntity);
                    deletedIds.add(insertEntity.syncId);
                }
            }

            for (MediaEntity mediaEntity : afterPhotos) {
                PatrolMedia insertEntity = createMedia(mediaEntity);
                if(insertEntity != null) {
                    insertEntity.bindTo(apiContext,authRequest);
                    mediaRepository.insert(insertEntity);
                    pendingIds.add(insertEntity.syncId);
                }
            }
        }

        // The status follows the latest section that has ids: any after ids give the after status,
        // else any ongoing ids give the doing status, else before. For example, set sizes 2, 1, 0
        // give doing.
        int statusText;
        if(pendingIds != null && !pendingIds.isEmpty()){
            statusText = R.string.removals_cut_status_after;
        }else if(deletedIds != null && !deletedIds.isEmpty()){
            statusText = R.string.removals_cut_status_doing;
        }else{
            statusText = R.string.removals_cut_status_before;
        }
        editRemoval.setAssignToPath(getString(statusText));
        editRemoval.setRemovedIds(removedIds);
        editRemoval.setDeletedIds(deletedIds);
        editRemoval.setPendingIds(pendingIds);
        return true;
    }

    /**
     * Ids with no stored row or no resolvable URL are dropped, so the list can be shorter than the
     * set; its order follows the set's iteration.
     */
    private List<MediaEntity> loadMediaEntities(Set<UUID> mediaIds, String flag){
        List<MediaEntity> mediaList = new ArrayList<>();
        for(UUID mediaId : mediaIds){
            MediaEntity mediaEntity = findMediaEntity(mediaId, flag);
            if (mediaEntity != null) {
                mediaList.add(mediaEntity);
            }
        }
        return mediaList;
    }

    /**
     * The same loaded entities go into the working lists, the original snapshots and the adapters;
     * syncMedia later compares working against original to find new photos. editMode is passed on
     * to the adapters.
     */
    private void restoreMedia(Set<UUID> removedMedia, Set<UUID> deletedMedia, Set<UUID> pendingMedia) {
        List<MediaEntity> beforeList = loadMediaEntities(removedMedia,CAMERA_BEFORE);
        List<MediaEntity> ongoingList = loadMediaEntities(deletedMedia,CAMERA_ONGOING);
        List<MediaEntity> afterList = loadMediaEntities(pendingMedia,CAMERA_AFTER);

        beforePhotos.addAll(beforeList);
        originalBefore.addAll(beforeList);
        ongoingPhotos.addAll(ongoingList);
        originalOngoing.addAll(ongoingList);
        afterPhotos.addAll(afterList);
        originalAfter.addAll(afterList);

        beforeAdapter.setMediaList(beforeList,editMode);
        ongoingAdapter.setMediaList(ongoingList,editMode);
        afterAdapter.setMediaList(afterList,editMode);
    }

    /**
     * Dispatches the location, scroll and camera buttons wired in bindViews by view id; other ids
     * are ignored.
     */
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.removal_update_location) {
            refreshLocation();
        } else if (viewId == R.id.removal_rec_before_more) {
            scrollToMedia(CAMERA_BEFORE);
        } else if (viewId == R.id.removal_rec_before_camera) {
            startCameraPick(CAMERA_BEFORE);
        } else if (viewId == R.id.removal_rec_ongoing_more) {
            scrollToMedia(CAMERA_ONGOING);
        } else if (viewId == R.id.removal_rec_ongoing_camera) {
            startCameraPick(CAMERA_ONGOING);
        } else if (viewId == R.id.removal_rec_after_more) {
            scrollToMedia(CAMERA_AFTER);
        } else if (viewId == R.id.removal_rec_after_camera) {
            startCameraPick(CAMERA_AFTER);
        }
    }

    /**
     * Opens the picker on this section's list when it has items. The launch uses request code 0,
     * which onActivityResult does not act on, so nothing returned from it changes the section.
     */
    private void pickBeforeMedia(int position, View sharedElement) {
        List<MediaEntity> mediaList = beforeAdapter.getMediaList();
        if (mediaList.size() > 0) {
            Phoenix.with()
                    .pickedMediaList(beforeAdapter.getMediaList()) // 已选图片数据
                    .start(this, 3, 0);
        }
    }

    /**
     * Same as pickBeforeMedia, for the ongoing section.
     */
    private void pickOngoingMedia(int position, View sharedElement) {
        List<MediaEntity> mediaList = ongoingAdapter.getMediaList();
        if (mediaList.size() > 0) {
            Phoenix.with()
                    .pickedMediaList(ongoingAdapter.getMediaList()) // 已选图片数据
                    .start(this, 3, 0);
        }
    }

    /**
     * Same as pickBeforeMedia, for the after section.
     */
    private void pickAfterMedia(int position, View sharedElement) {
        List<MediaEntity> mediaList = afterAdapter.getMediaList();
        if (mediaList.size() > 0) {
            Phoenix.with()
                    .pickedMediaList(afterAdapter.getMediaList()) // 已选图片数据
                    .start(this, 3, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        saved = false;

        context = getContext();

        apiContext = apiImplContext();

        locationService = apiContext.getApi(LocationService.class);
        authRequest = apiContext.getApi(AuthManager.class).getRequest();
        valueFormatter = apiContext.getApi(ValueFormatter.class);

        removalRepository = BaseFragment.repository(apiContext, PatrolRemoval.class);
        mediaRepository = BaseFragment.repository(apiContext, PatrolMedia.class);
        mediaPicker = apiContext.getApi(PatrolMediaPicker.class);

        Bundle arguments = getArguments();
        if (arguments != null) {
            long removalId = arguments.getLong(ARGUMENTS_ID, 0L);
            if (removalId != 0L) {
                // If no row matches, removal is the result of get, and bindViews uses it as is.
                removal = removalRepository.get(removalId);
            }
            editMode = arguments.getBoolean(ARGUMENTS_EDIT, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                List<MediaEntity> resultMedia = Phoenix.result(data);

                switch (cameraType) {
                    case CAMERA_BEFORE: {
                        beforePhotos = resultMedia;
                        beforeAdapter.setMediaList(beforePhotos);
                        break;
                    }
                    case CAMERA_ONGOING: {
                        ongoingPhotos = resultMedia;
                        ongoingAdapter.setMediaList(ongoingPhotos);
                        break;
                    }
                    case CAMERA_AFTER: {
                        afterPhotos = resultMedia;
                        afterAdapter.setMediaList(afterPhotos);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that bindViews looks up.
        return inflater.inflate(R.layout.fragment_patrol_removal, container, false);
    }

    /**
     * Uses views set by bindViews and formats each value through valueFormatter.
     */
    public void updateLocationView(Double longitude, Double latitude, Date datetime) {
        longitudeView.setText(valueFormatter.formatLongitude(longitude));
        latitudeView.setText(valueFormatter.formatLatitude(latitude));
        datetimeView.setText(valueFormatter.formatTime(datetime));
    }

    /**
     * Static bridge used by the listener to reach the fragment instance.
     */
    public static void updateFromLocation(PatrolRemovalFragment fragment, Location receivedLocation, boolean qualified) {
        fragment.onLocation(receivedLocation,qualified);
    }

    /**
     * Called by the listener and by apply; stores the fix and its flag before showing them, so
     * apply and save see the same values as the screen.
     */
    public final void onLocation(Location receivedLocation, boolean qualified) {
        location = receivedLocation;
        locationQualified = qualified;

        updateLocationView(
                receivedLocation.getLongitude(),
                receivedLocation.getLatitude(),
                new Date(receivedLocation.getTime())
        );
    }

    /**
     * A listener that is already running is left alone rather than started a second time.
     */
    public void refreshLocation() {
        if (locationListener.isListening()){
            return;
        }

        locationListener.start(apiImplContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        switch (cameraType) {
            case CAMERA_BEFORE: {
                beforeAdapter.notifyDataSetChanged();
                break;
            }
            case CAMERA_ONGOING: {
                ongoingAdapter.notifyDataSetChanged();
                break;
            }
            case CAMERA_AFTER: {
                afterAdapter.notifyDataSetChanged();
                break;
            }
            default:break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Location is stored as a parcelable and the qualified flag is stored beside it.

        // maintain location
        try {
            outState.putBoolean("saved.state.location.qualified", locationQualified);
            if (location != null) {
                outState.putParcelable("saved.state.location", location);
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // maintain location
            Location savedLocation = savedInstanceState.getParcelable("saved.state.location");
            if (savedLocation != null) {
                location = savedLocation;
            }
            locationQualified = savedInstanceState.getBoolean("saved.state.location.qualified", false);
        }

        // The listener starts only for a new record that has no qualified fix; an edited record
        // keeps its stored geometry unless the update button is pressed.
        if (removal == null && !locationQualified && !locationListener.isListening()) {
            locationListener.start(apiContext);
        }

        // Bound last, once removal and the location state are known.
        bindViews();
    }
}
