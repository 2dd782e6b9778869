/*
 * Lets the user write or edit one work entry, made of free text, a located place, mentioned people
 * and picked images, then stores it locally and queues its server sync. onActivityCreated wires up
 * the services and, when ARGUMENTS_WORK_ID is nonzero, loads the entry to edit.
 * onViewStateRestored runs next and starts location listening only for a new entry. Location
 * readings arrive through locationListener into onLocation, people through selectHumans, and media
 * through the Phoenix picker into selectedMedia and the adapter. Saving goes through apply, a
 * confirm dialog and then saveWork, which queues the location and media sync records before the
 * entry's own record so their ids become its dependencies.
 */
package com.dranotix.android.worker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatec.aars.worker.AddressLookup;
import com.eldatec.aars.worker.MediaAdapter;
import com.eldatec.aars.worker.MediaFile;
import com.eldatec.aars.worker.WorkWorld;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.PatrolTask;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.UrlResolver;
import com.apps.lifecycle.ValuedSyncItem;
import com.apps.lifecycle.WorkWorldBinder;
import com.dranotix.view.AppActionBar;
import com.dranotix.view.LimitedNumberEdit;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WorkWorldFragment extends BaseFragment implements MediaAdapter.Listener {
    public static final String TAG = WorkWorldFragment.class.getSimpleName();
    public static final String ARGUMENTS_WORK_ID = "arguments.workworld.id";
    public static final String WORK_MEDIA_IMAGE = "work_media_image";
    public static final String WORK_MEDIA_VIDEO = "work_media_video";
    /**
     * Latest location reading. saveWork stores a place only when this is non-null, and the reading
     * survives recreation through onSaveInstanceState.
     */
    public Location location = null;
    /**
     * True once a reading passed the listener's quality test. While it is false, a new entry
     * restarts listening when its view is restored.
     */
    public boolean locationQualified = false;
    public TextView locationText;
    public TextView humanText;
    public LimitedNumberEdit contentEdit;
    public PatrolTask locationManager;
    public LocationService locationProvider;
    public PopupWindow categoryPopup;
    public PopupWindow pickerPopup;
    public WorkWorld workWorld;
    public EntityStore<WorkWorld> workRepository;
    public EntityStore<MediaFile> mediaRepository;
    /**
     * Rebuilt by buildMediaList on each save from the adapter's current list, then walked by
     * syncMedia.
     */
    public List<MediaFile> pendingMedia;
    public AuthRequestInfo user;
    /**
     * While true, back presses open the cancel dialog. It is set false just before backHome so
     * that the navigation away is not intercepted again.
     */
    public boolean allowBack = true;
    public SyncRecordStore entitySync;
    public SyncRecordStore.ApiCallbackListener syncListener;
    // request code used for the media picker result
    public int requestCode = 0xFFFE;
    /**
     * Forwards each reading to onLocation. refreshLocation or onViewStateRestored starts it, and
     * onDestroyView stops it.
     */
    public LocationListenerBase locationListener = new LocationListenerBase() {
        @Override
        public void onLocation(Location location, boolean qualified) {
            WorkWorldFragment.this.onLocation(location, qualified);
        }
    };

    /**
     * Static entry point that defers an adapter redraw onto the given view's message queue. The
     * SyncRecord is not used.
     */
    public static void postRefresh(WorkWorldFragment activity, View view, SyncRecord sr) {
        activity.refreshMediaLater(view, sr);
    }

    // accessor used by the human selection callback
    public static Map<UUID, LabeledSyncItem> getSelectedHumans(WorkWorldFragment fragment) {
        return fragment.selectedHumans;
    }

    /**
     * Picker result, passed to the adapter in onActivityResult and again in onResume.
     */
    public List<MediaEntity> selectedMedia = new ArrayList<>();
    /**
     * Mentioned people keyed by sync id, so picking the same person twice keeps one entry. On save
     * the keys are added to the entry's reminds.
     */
    public Map<UUID, LabeledSyncItem> selectedHumans = new HashMap<>();
    public StringBuffer mentionText;
    public MediaAdapter mediaAdapter = null;

    /**
     * Opens the picker's preview of the current picks, and does nothing when the list is empty.
     */
    private void onMediaItemClick(int position, View view) {
        if (mediaAdapter.getMediaList().size() > 0) {
            Phoenix.with().
                    pickedMediaList(mediaAdapter.getMediaList())
                    .start(this, 3, 0);
        }
    }

    /**
     * OK leads to onCancelConfirmed. Cancel only closes the dialog and keeps the form as it is.
     */
    @Override
    public void showCancelDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(mContext);
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.CancelTips);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = this::onCancelConfirmed;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        };
        builder.show();
    }

    /**
     * allowBack is cleared before backHome so that onBackPressed does not reopen this dialog
     * during the exit.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        allowBack = false;
        this.backHome();
    }

    /**
     * Called from onCreateView, so contentEdit and mediaAdapter exist before onActivityCreated
     * writes the loaded text. The grid shows 4 items per row. The location and people buttons
     * share onCategoryClick, which tells them apart by view id.
     */
    private void initViews(View view) {
        AppActionBar actionBar = view.findViewById(R.id.action_bar);
        contentEdit = view.findViewById(R.id.worker_edit);
        LinearLayout locationBtn = view.findViewById(R.id.worker_btn_location_layout);
        locationText = view.findViewById(R.id.worker_text_location);
        LinearLayout humanBtn = view.findViewById(R.id.worker_btn_human_layout);
        humanText = view.findViewById(R.id.worker_text_human);
        View.OnClickListener listener = this::onCategoryClick;
        RecyclerView recyclerView = view.findViewById(R.id.worker_rec);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        mediaAdapter = new MediaAdapter(this);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setListener(this::onMediaItemClick);
        Phoenix.config().imageLoader(new WorkWorldFragmentImageLoader());
        locationBtn.setOnClickListener(listener);
        humanBtn.setOnClickListener(listener);
    }

    private void refreshMediaLater(View view, SyncRecord sr) {
        view.post(this::refreshAdapter);
    }

    private void refreshAdapter() {
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * In debug mode useFakeLocation injects a reading at once, and listening is still started
     * afterwards. refreshLocation does nothing if the listener is already running.
     */
    private void onCategoryClick(View view) {
        int id = view.getId();
        if (id == R.id.worker_btn_location_layout) {
            if (apiImplContext().isDebugEnabled()) {
                useFakeLocation();
            }
            refreshLocation();
        } else if (id == R.id.worker_btn_human_layout) {
            selectHumans();
        }
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean stash() {
        return true;
    }

    /**
     * Without a signed-in user only a message is shown and nothing is saved.
     */
    private void checkAndSave() {
        if (user == null) {
            showLoadingDialog(getString(R.string.please_login_auth));
        } else {
            showSaveDialog();
        }
    }

    /**
     * Always returns false. The screen is left only from onSaveConfirmed, once saveWork succeeds.
     */
    @Override
    public boolean apply() {
        checkAndSave();
        return false;
    }

    /**
     * If the save fails, the form stays open with its contents and allowBack stays true.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (saveWork()) {
            allowBack = false;
            this.backHome();
        }
    }

    public void showSaveDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(mContext);
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.SaveTips);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = this::onSaveConfirmed;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        };
        builder.show();
    }

    /**
     * Builds a fresh WorkWorld from the form (an edit keeps the loaded entry's people and media).
     * Location and media records are queued first so their sync ids can go into depends for the
     * entry's own sync record.
     */
    private boolean saveWork() {
        showLoadingDialog(getString(R.string.data_save_ing));

        WorkWorld work = new WorkWorld();
        // Editing keeps id and uuid so the update hits the same row and server entity, and keeps the
        // people and media the form does not show (picks are added to them). The text comes from
        // the form, which shows the loaded text; a new fix replaces the place, else it stays.
        if (workWorld != null) {
            work.id = workWorld.id;
            work.syncId = workWorld.syncId;
            work.setMedium(workWorld.getMedium());
            work.setReminds(workWorld.getReminds());
            work.setHumans(workWorld.getHumans());
        } else {
            work.initialize(apiImplContext(), user);
        }
        work.comments = contentEdit.getEditTextStr();

        // Worked example: a new location and two picks give depends = [location version, media 1
        // task id, media 2 task id]. An edit whose earlier record is still pending adds that id as
        // well.
        List<Long> depends = new ArrayList<>();
        if (location != null) {
            String locationName = locationText.getText().toString();
            // The location is queued as its own record before the entry. A null result aborts the
            // save before any media row or entry row is written.
            ValuedSyncItem position = locationManager.add(location, locationName);
            if (position == null) {
                closeLoadingDialog();
                return false;
            }
            work.theGeom = (Point) position.getValues();
            work.setVisibility(position.getVisibility());
            depends.add(position.getVersion());
        }
        // Picked people are added to reminds. On an edit they join the reminds copied from the
        // loaded entry.
        Set<UUID> humanUUIDs = selectedHumans.keySet();
        work.ensureReminds().addAll(humanUUIDs);
        work.ensureHumans();
        work.ensureMedium();
        // syncMedia returns false when a media row or its sync record cannot be written. It
        // appends one media version per pick to depends.
        if (!syncMedia(work, depends)) {
            closeLoadingDialog();
            return false;
        }

        // A new entry is inserted first so its generated id can go into the POST sync record, and
        // the record id is then written back to the syncTaskId column. An edit updates the row and
        // queues a PATCH instead.
        try {
            if (workWorld == null) {
                work.id = workRepository.insert(work);
                work.syncTaskId = entitySync.insert(getString(R.string.sync_tag_worker), null, depends, HttpClient.HttpMethod2.POST, "workWorlds", work.id);
                workRepository.update(work, "syncTaskId");
            } else {
                // Making the PATCH depend on the earlier pending record keeps the server updates
                // in the order they were made.
                if (workWorld.syncTaskId != null) {
                    depends.add(workWorld.syncTaskId);
                }
                workRepository.update(work);
                work.syncTaskId = entitySync.insert(getString(R.string.sync_tag_worker), null, depends, HttpClient.HttpMethod2.PATCH, "workWorlds", work.id);
                workRepository.update(work, "syncTaskId");
            }
        } catch (Exception e) {
            // Failures are only logged in debug mode. The method then returns false, and the form
            // stays open.
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e.toString());
            }
            closeLoadingDialog();
            return false;
        }
        closeLoadingDialog();
        return true;
    }

    /**
     * Turns the adapter's picks into MediaFile rows. Each row without an id is stored together
     * with its own POST sync record, and every row is linked to the entry by syncId. With no picks
     * it returns true and adds nothing to depends.
     */
    private boolean syncMedia(WorkWorld revision, List<Long> depends) {
        this.buildMediaList(mediaAdapter.getMediaList());
        if (pendingMedia.isEmpty()) return true;
        for (MediaFile media : pendingMedia) {
            if (media == null) continue;
            if (media.id == null) {
                try {
                    media.id = mediaRepository.insert(media);
                    media.syncTaskId = entitySync.insert(getString(R.string.sync_tag_worker_media), null, null, HttpClient.HttpMethod2.POST, "workMedias", media.id);
                    mediaRepository.update(media, "syncTaskId");
                } catch (Exception e) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(e.toString());
                    }
                    return false;
                }
            }
            revision.ensureMedium().add(media.syncId);
            depends.add(media.syncTaskId);
        }
        return true;
    }

    /**
     * Each picked item becomes a MediaFile whose URL points at its local file. The mime type is
     * split at the first slash, so "image/jpeg" gives mediaType "image" and subtype "jpeg". An
     * item whose path cannot become a URL is skipped after its stack trace is printed.
     */
    private void buildMediaList(List<MediaEntity> mediaList) {
        pendingMedia = new ArrayList<>();
        for (MediaEntity media : mediaList) {
            try {
                MediaFile proxy = new MediaFile();
                proxy.initializeFromWithKeys(apiImplContext(), user);
                File file = new File(media.getLocalPath());
                URL url = file.toURI().toURL();
                proxy.setUrl(url);
                String mimeType = media.getMimeType();
                int index = mimeType.indexOf("/");
                String subtype = mimeType.substring(index + 1);
                String mediaType = mimeType.substring(0, index);
                proxy.setSubtype(subtype);
                proxy.mediaType = mediaType;
                proxy.setName(file.getName());
                proxy.timestamp = new Timestamp(media.getCreateTime());
                pendingMedia.add(proxy);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the shared people picker, and does nothing when the fragment has no activity. Toggles
     * collect in a local list and take effect only on dismiss, where the fragment's map is cleared
     * and refilled. The result is therefore exactly the people chosen in this session.
     */
    private void selectHumans() {
        if (getActivity() != null) {
            UrlResolver worker = apiImplContext().getApi(UrlResolver.class);
            List<LabeledSyncItem> selectedHumans = new ArrayList<>();
            worker.requestSync((FragmentHost) getActivity(), new SyncHelper.SelectionListener() {
                @Override
                public void onItemChanged(LabeledSyncItem sk, boolean selected) {
                    if (selected) {
                        selectedHumans.add(sk);
                    } else {
                        selectedHumans.remove(sk);
                    }
                }

                @Override
                public void onDismiss() {
                    Map<UUID, LabeledSyncItem> selecteds = WorkWorldFragment.getSelectedHumans(WorkWorldFragment.this);
                    selecteds.clear();
                    Iterator it = selectedHumans.iterator();
                    while (it.hasNext()) {
                        LabeledSyncItem su = (LabeledSyncItem) it.next();
                        // Keying by sync id collapses duplicates.
                        selecteds.put(su.getSyncId(), su);
                    }
                    selectedHumans.clear();
                    showMentions();
                }

                @Override
                public boolean shouldSkip(LabeledSyncItem sk) {
                    return false;
                }

            }, true);
        }
    }

    /**
     * Services and stores are fetched before the view check, so they are set even when there is no
     * view. The sync listener and the loaded entry need the view. The entry is loaded before
     * onViewStateRestored runs, and that method checks workWorld to decide whether to start
     * listening.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApiImplContext context = apiImplContext();
        locationProvider = context.getApi(LocationService.class);
        locationManager = context.getApi(PatrolTask.class);
        AuthManager auther = context.getApi(AuthManager.class);
        user = auther.getRequest();
        entitySync = BaseFragment.entitySync(context);
        workRepository = BaseFragment.repository(context, WorkWorld.class);
        mediaRepository = BaseFragment.repository(context, MediaFile.class);

        View view = getView();
        if (view == null) return;
        this.syncListener = new WorkWorldBinder(this, view);
        entitySync.addListener(this.syncListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or zero id means a new entry.
            long id = bundle.getLong(ARGUMENTS_WORK_ID);
            if (id != 0L) {
                workWorld = workRepository.get(id);
                // The loaded text is shown for editing; saveWork keeps the rest of the entry.
                if (workWorld != null) contentEdit.mEditText.setText(workWorld.comments);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != this.requestCode)
            return;
        // selectedMedia is replaced, not extended, by the returned list. onaddMedia passes the
        // current picks to the picker as preselected.
        if (resultCode == Activity.RESULT_OK) {
            List<MediaEntity> list = Phoenix.result(data);
            selectedMedia.clear();
            selectedMedia.addAll(list);
            mediaAdapter.setMediaList(selectedMedia);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, consuming the press, while allowBack is set.
        if (allowBack) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_world, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        locationListener.stop(); // no fix reaches a closed screen
        if (syncListener != null) {
            entitySync.removeListener(syncListener);
            syncListener = null;
        }
        super.onDestroyView();
        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
            categoryPopup = null;
        }
        if (pickerPopup != null && pickerPopup.isShowing()) {
            pickerPopup.dismiss();
            pickerPopup = null;
        }
    }

    /**
     * Stores the reading and asks AddressLookup for addresses at latitude, longitude. Only the
     * first address is shown. With no address the label keeps its previous text, and saveWork then
     * saves that text as the place name.
     */
    public void onLocation(Location location, boolean qualified) {
        this.location = location;
        this.locationQualified = qualified;
        double longitude = this.location.getLongitude();
        double latitude = this.location.getLatitude();
        AddressLookup lookup = new AddressLookup(mContext);
        List<String> address = lookup.getAddresses(latitude, longitude);
        if (!address.isEmpty()) {
            String detail = address.get(0);
            locationText.setText(detail);
        }
    }

    @Override
    public void onResume() {
        // Rebinds the media list and redraws the mention line so the form matches the state kept
        // across a pause.
        super.onResume();
        mediaAdapter.setMediaList(selectedMedia);
        showMentions();
    }

    /** The line of picked people, each as "@label". */
    private void showMentions() {
        Set<UUID> keys = selectedHumans.keySet();
        Iterator<UUID> it = keys.iterator();
        mentionText = new StringBuffer();
        while (it.hasNext()) {
            LabeledSyncItem selectedHuman = selectedHumans.get(it.next());
            if (selectedHuman != null) {
                // No separator is added, so labels ops and lead give "@ops@lead". The order
                // follows the HashMap and is not fixed.
                mentionText.append("@").append(selectedHuman.getLabel());
            }
        }
        humanText.setText(mentionText.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the location state is saved here. Any exception while writing it is swallowed.
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("saved.state.location.qualified", locationQualified);
            if (location != null) {
                outState.putParcelable("saved.state.location", location);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores the saved reading. Listening then starts only for a new entry that has no
        // qualified reading and is not already listening.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Location savedLocation = savedInstanceState.getParcelable("saved.state.location");
            if (savedLocation != null) {
                location = savedLocation;
            }
            locationQualified = savedInstanceState.getBoolean("saved.state.location.qualified", false);
        }
        if (workWorld == null) {
            if (!locationQualified && !locationListener.isListening()) {
                locationListener.start(apiImplContext());
            }
        }
    }

    /**
     * Debug path. It uses the provider's last known location, or else builds a GPS reading at a
     * random point with longitude in [116, 117) and latitude in [39, 40). The reading is always
     * passed on as qualified.
     */
    private void useFakeLocation() {
        Toast.makeText(getActivity(), getString(R.string.bug_notify_text), Toast.LENGTH_SHORT).show();
        Location lastKnownLocation = locationProvider.getLastKnownLocation();
        if (lastKnownLocation == null) {
            lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);
            lastKnownLocation.setAccuracy(1);
            lastKnownLocation.setAltitude(20D);
            lastKnownLocation.setBearing(10);
            lastKnownLocation.setLongitude(116 + Math.random());
            lastKnownLocation.setLatitude(39 + Math.random());
            lastKnownLocation.setSpeed(1);
            lastKnownLocation.setTime(System.currentTimeMillis());
        }
        this.onLocation(lastKnownLocation, true);
    }

    @Override
    public void onaddMedia() {
        // Offers images only, at most 9, with the current adapter list preselected. The result
        // comes back to onActivityResult under requestCode.
        Phoenix.with()
                .theme(PhoenixOption.THEME_DEFAULT)// 主题
                .fileType(MimeType.ofImage())// 显示的文件类型图片、视频、图片和视频
                .maxPickNumber(9)// 最大选择数量
                .minPickNumber(0)// 最小选择数量
                .spanCount(4)// 每行显示个数
                .enablePreview(true)// 是否开启预览
                .enableCamera(true)// 是否开启拍照
                .enableAnimation(true)// 是否开启动画
                .enableCompress(true)// 是否开启压缩
                .compressPictureFilterSize(1024)// 多少kb以下的图片不压缩
                .compressVideoFilterSize(2018)// 多少kb以下的视频不压缩
                .thumbnailHeight(160)// 选择界面图片高度
                .thumbnailWidth(160)// 选择界面的图片宽度
                .enableClickSound(false)// 是否开启点击声音
                .pickedMediaList(mediaAdapter.getMediaList())// 已选图片数据
                .videoFilterTime(30)//显示多少秒以内的视频
                .mediaFilterSize(10000)//显示多少kb以内的图片或视频
                .start(this, 1, requestCode);
    }

    public void refreshLocation() {
        // The guard prevents a second start while a listener is already active.
        if (locationListener.isListening()) return;
        locationListener.start(apiImplContext());
    }

}
