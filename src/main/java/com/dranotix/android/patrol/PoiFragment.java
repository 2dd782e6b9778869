/*
 * Lets the user record a point of interest. A location listener fills a PoiState with the latest
 * fix and an accuracy flag, and shows the coordinates and time on screen. The user can type a
 * comment and attach media files. On save, a chain of dialogs runs from onSave through
 * showSaveDialog to onSaveConfirmed, which calls savePoi. savePoi writes a location row, the media
 * rows and a POI row, each paired with a sync record whose ids are passed down the chain. Services
 * and repositories are fetched lazily by getters that cache them in public fields. Paths placed in
 * pendingFiles become media entries when the activity is created.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.MediaUtils;
import com.rallatra.patrol.PatrolLocation;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolPoi;
import com.rallatra.patrol.PatrolRanger;
import com.rallatra.patrol.PhotoAdapter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.PermissionHandler;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.sqlite.database.SQLException;

/**
 * 标示点Fragment
 * 功能：媒体选择、位置保存、定位
 */
public class PoiFragment extends BaseFragment implements FragmentHost.BackPressListener {

    // region Fields - 仓储与服务
    public AuthManager patrolService;                // 认证服务（获取用户信息/会话）
    /**
     * Supplies the configured accuracy shown in showAccuracyDialog and passed to
     * PatrolLocation.fromLocation; filled lazily by getAccuracySettings.
     */
    public LocationService accuracySettings;              // 定位设置服务（精度要求）
    /**
     * Formats the longitude, latitude and time text in onViewStateRestored and updateLocationView;
     * filled lazily by getCoordinateFormatter.
     */
    public ValueFormatter coordinateFormatter;                          // 坐标格式化工具

    // 实体仓储
    public EntityStore<PatrolPoi> patrolPoiRepository;     // 标示点数据仓储
    /**
     * These repository fields stay null until their private getters first run, so code in this
     * class should go through the getters rather than the fields.
     */
    public EntityStore<PatrolLocation> locationRepository;    // 位置数据仓储
    public EntityStore<PatrolMedia> mediaRepository;       // 媒体文件数据仓储
    public EntityStore<PatrolRanger> syncItemRepository;      // 同步项数据仓储
    /**
     * Sync records created or reused here have their ids stored in each entity's syncTaskId; the
     * POI record later receives the location and media ids.
     */
    public SyncRecordStore entitySync;               // 同步任务数据仓储
    // endregion

    // region Fields - 状态与标志
    public boolean saved;                // 当前是否已保存（规避重复保存/返回弹窗）
    /**
     * onDiscardConfirmed and onSaveConfirmed set this to false just before calling the activity's
     * back press, so onBackPressed lets that press through instead of catching it again.
     */
    public boolean backEnabled = true;   // 当前是否允许执行返回操作（默认允许）
    // endregion

    // region Fields - 数据状态
    public AuthRequestInfo trackSession;         // 当前巡查会话信息（包含用户ID、用户名等）
    // 定位监听器（获取设备当前位置）
    public LocationListenerBase locator = new LocationListenerBase() {
        // Runs for each fix the listener delivers; the latest fix overwrites the stored flag,
        // which onSave then tests to decide whether the accuracy dialog appears.
        @Override
        public void onLocation(Location location, boolean isAccuracy) {
            // 更新状态中的精度校验结果和位置信息
            getState().accuracyValid = isAccuracy;
            getState().location = location;
            // 更新UI上的经纬度和时间显示
            updateLocationView(location.getLongitude(), location.getLatitude(),
                    new Date(location.getTime()));
        }
    };
    /**
     * Handed to PermissionHandler.requestPermissions in onPickMedia; importPendingFiles drains it
     * into media and then empties it.
     */
    public final List<String> pendingFiles = new ArrayList<>();              // 待处理（待导入到gridview）的文件路径列表
    /**
     * Read through getState, which creates it on first use, so callers of getState never see null
     * even though this field can be.
     */
    public PoiState state;               // 标示点页面状态对象（存储当前位置、备注等临时数据）
    // endregion

    // region Fields - 媒体数据
    public final List<PatrolMedia> media = new ArrayList<>();  // 关联的媒体文件列表（与标示点绑定）
    // endregion

// region 生命周期方法重写
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 重置保存状态标志
        saved = false;
        // 初始化所有需要的服务实例
        getAccuracySettings();
        getPatrolService();
        // getTrackSession calls getPatrolService itself, so the session is filled only when the
        // AuthManager lookup succeeds; otherwise it stays null and is retried on the next call.
        getTrackSession();
        getCoordinateFormatter();
        // 将待处理的文件导入到媒体列表中
        importPendingFiles();
    }

    /**
     * 处理返回键按下事件
     * @return true表示已处理该事件，阻止继续返回操作；false表示允许默认返回行为
     */
    @Override
    public boolean onBackPressed() {
        // While backEnabled is true the press is always consumed: an unsaved page shows the cancel
        // dialog and a saved one does nothing, so leaving requires backEnabled to be false first.
        if (backEnabled) {
            // 如果未保存，弹出取消确认对话框
            if (!saved) {
                showCancelDialog();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean apply() {
        // onSave only shows a toast or opens a dialog; the actual write happens later in
        // onSaveConfirmed, independent of this return value.
        onSave();
        return false;
    }

    /**
     * 创建Fragment的视图
     * @param inflater 布局解释器
     * @param container 父容器
     * @param savedInstanceState 保存的状态
     * @return 创建的视图对象
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_poi,
                container, false);
    }

    /**
     * Fragment完全显示到前台时调用
     */
    @Override
    public void onResume() {
        // updateResource builds a fresh adapter over media each time, so items imported or removed
        // while the page was paused show up on return.
        super.onResume();
        // 更新资源列表UI
        updateResource();
    }

    /**
     * Fragment暂停时调用
     */
    @Override
    public void onPause() {
        super.onPause();
        View view = getView();
        // Without a view there is no text to copy, and the comment last stored in PoiState is kept
        // as it is.
        if (view == null) return;

        // 保存当前备注内容到状态对象（防止页面切换时数据丢失）
        TextView textView = (TextView) view.findViewById(R.id.poi_Comments);
        getState().comments = textView.getText().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fix that never settles leaves the locator listening; stop it with the page.
        locator.stop();
    }

    /**
     * Fragment视图状态恢复完成后调用
     * 用于初始化界面元素和状态
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View view = getView();
        assert view != null;

        // 设置标题栏显示用户名称
        com.dranotix.view.AppTitleBar titleBar =
                (com.dranotix.view.AppTitleBar) view.findViewById(R.id.title_bar);
        // The title is the POI label followed by the session user name in full-width parentheses.
        titleBar.setTitle(getString(R.string.main_menu_poi_label)+ " \uff08"+ getTrackSession().getUsername()+"\uff09");

        // 设置动作栏的媒体按钮点击事件（点击打开媒体文件选择）
        com.dranotix.view.AppActionBar actionBar =
                (com.dranotix.view.AppActionBar) view.findViewById(R.id.action_bar);
        // The media action leads through onMediaClick to onPickMedia, which asks the
        // PermissionHandler to fill pendingFiles.
        actionBar.addAction(R.string.patrol_poi_media, this::onMediaClick);

        // 设置位置刷新按钮点击事件
        view.findViewById(R.id.patrol_poi_location).setOnClickListener(this::onLocationClick);

        // 显示当前日期时间（格式化为yyyy-MM-dd HH:mm:ss.SS）
        TextView textView = (TextView) view.findViewById(R.id.poi_DateTime);
        Date date = new Date(System.currentTimeMillis());
        // "SS" pads milliseconds to at least two digits, so 7 ms shows as "07" and 345 ms as
        // "345"; each fix later replaces this text with the formatter's time in
        // updateLocationView.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault());
        textView.setText(sdf.format(date));

        // 恢复状态中的备注和位置信息
        if (getState() != null) {
            TextView commentsText = (TextView) view.findViewById(R.id.poi_Comments);
            commentsText.setText(getState().comments != null ? getState().comments : "");
            // Only the coordinates are restored here; the time field keeps the clock value set
            // above until the next fix arrives.
            Location location = getState().location;
            if (location != null) {
                TextView longitudeText = (TextView) view.findViewById(R.id.poi_Longitude);
                longitudeText.setText(getCoordinateFormatter().formatLongitude(location.getLongitude()));

                TextView latitudeText = (TextView) view.findViewById(R.id.poi_Latitude);
                latitudeText.setText(getCoordinateFormatter().formatLatitude(location.getLatitude()));
            }
        }
        // 启动定位
        refreshLocation();
    }
    // endregion

    // region 初始化与资源管理
    @Override
    public boolean stash() {
        return true;
    }

    /**
     * 将待处理的文件导入到媒体列表。
     */
    private void importPendingFiles() {
        // Each path becomes a PatrolMedia bound to the current session, with its timestamp set to
        // the moment of import and its URL built from the file.
        for (String filePath : pendingFiles) {
            try {
                // 创建新的媒体对象
                PatrolMedia mediaItem = new PatrolMedia();
                mediaItem.bindTo(apiImplContext(), getTrackSession());

                // 根据文件路径创建URL资源
                File file = new File(filePath);
                String fileName = file.getName();
                // The remote path holds the upper-cased extension, for example "img_01.jpg" gives
                // "JPG". A name with no dot gives lastIndexOf -1, so the whole name is used:
                // "note" gives "NOTE". onPhotoClicked later passes this value to
                // MediaUtils.getMimeType.
                mediaItem.setRemotePath(fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase());
                // Only the file name is stored as the local path; the full location is kept in the
                // URL set next.
                mediaItem.setLocalPath(fileName);
                mediaItem.timestamp = new Timestamp(System.currentTimeMillis());
                URL resourceUrl = file.toURI().toURL();
                mediaItem.setUrl(resourceUrl);
                media.add(mediaItem);
            } catch (MalformedURLException e) {
                // A path that cannot become a URL is skipped and the loop goes on with the rest.
                e.printStackTrace();
            }
        }
        // Clearing after the loop stops the same files from being imported again on a later
        // onActivityCreated.
        pendingFiles.clear();
    }

    /**
     * 更新资源列表UI。
     * 刷新媒体列表的GridView显示，处理媒体的打开与删除。
     */
    public void updateResource() {
        View view = getView();
        if (view == null) return;

        View poiGridView = view.findViewById(R.id.poi_gridView);
        // If the view with this id is not a GridView, no adapter is attached and taps do nothing.
        if (poiGridView instanceof GridView) {
            GridView allMediaGrid = (GridView) poiGridView;

            // 创建并设置适配器
            PhotoAdapter adapter = new PhotoAdapter(media, getContext());
            allMediaGrid.setAdapter(adapter);

            // 设置媒体操作监听器
            adapter.setListener(new PhotoAdapter.OnPhotoActionListener() {
                @Override
                public void onPhotoClicked(int position) {
                    // Adapter positions index media directly, so the adapter's items and this list
                    // must stay in the same order.
                    PatrolMedia mediaItem = media.get(position);

                    // The file is opened from its URL path, with the MIME type taken from the
                    // extension stored as the remote path.
                    MediaUtils.openFile(getContext(), new File(mediaItem.getUrl().getPath())
                            , MediaUtils.getMimeType(mediaItem.getRemotePath()));
                }

                @Override
                public void onDeleteClicked(int position) {
                    // 请求删除确认
                    requestDelete(PoiFragment.this, adapter, position);
                }
            });
        }
    }
    // endregion

    // region 业务逻辑方法
    /**
     * 处理保存操作。
     * 校验位置和精度，决定是否保存或提示弹窗。
     */
    public void onSave() {
        // 检查当前位置信息是否有效
        if (getState().location == null) {
            // With no fix yet, the user gets a toast and nothing is saved or shown in a dialog.
            Toast.makeText(getActivity(), getString(R.string.patrol_alarm_no_location_tips),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查定位精度是否达到要求
        if (!getState().accuracyValid) {
            // Low accuracy does not block saving: confirming this dialog goes on to showSaveDialog
            // through onAccuracyConfirmed.
            showAccuracyDialog();
            return;
        }
        showSaveDialog();
    }

    /**
     * 请求删除媒体项,显示确认对话框。
     * @param adapter 图片适配器
     * @param position 要删除的媒体项索引
     */
    private static void requestDelete(final PoiFragment fragment, final PhotoAdapter adapter,
                                      final int position) {
        // Forwards unchanged to the instance method, so the delete path can be reached from the
        // adapter listener.
        fragment.confirmDelete(adapter, position);
    }

    /**
     * 显示删除确认对话框。
     *
     * @param adapter  图片适配器
     * @param position 要删除的媒体项索引
     */
    private void confirmDelete(final PhotoAdapter adapter, final int position) {
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(getActivity());
        dialog.title = getString(R.string.DeleteTips);
        dialog.message = getString(R.string.SureToDelete);
        dialog.positiveText = getString(android.R.string.ok);
        // OK removes the item through onConfirmed; Cancel only closes the dialog.
        dialog.positiveListener = (dialog1, which) -> onConfirmed(adapter, position, dialog1, which);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (dialog12, which) -> onCancel(dialog12);
        dialog.show();
    }

    /**
     * 显示取消确认对话框。
     */
    @Override
    public void showCancelDialog() {
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(getActivity());
        dialog.title = getString(R.string.MessageTips);
        dialog.message = getString(R.string.CancelTips);
        dialog.positiveText = getString(android.R.string.ok);
        // OK leaves the page without saving through onDiscardConfirmed; Cancel keeps the user on
        // the page.
        dialog.positiveListener = (dialog1, which) -> onDiscardConfirmed(dialog1, which);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (dialog12, which) ->
                onCancel(dialog12);
        dialog.show();
    }

    /**
     * Shared negative handler for the delete and cancel dialogs; it only dismisses, so no state
     * changes.
     */
    private void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    private void onConfirmed(final PhotoAdapter adapter, final int position, DialogInterface dialog,
                             int which) {
        // If removeAt returns null, no toast is shown and only the dialog is closed.
        PatrolMedia removed = adapter.removeAt(position);
        if (removed != null) {
            String path = removed.getUrl().getPath();

            int message;
            // The toast text is chosen by PermissionHandler.hasPermission on the removed item's
            // path: true gives the success text and false gives the failure text.
            if (apiImplContext().getApi(PermissionHandler.class).hasPermission(path)) {
                //删除了
                message = R.string.hint_native_delete_succeed;
            } else {
                //没能删除掉
                message = R.string.hint_native_delete_fail;
            }
            Toast.makeText(getContext(), getString(message),
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed first, then back handling is disabled so the activity's back press
     * passes through onBackPressed and the page closes.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        backEnabled = false;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 显示精度不足的确认对话框。
     */
    public void showAccuracyDialog() {
        // getAccuracy is in meters. For example, 25.0 current and 10.0 required give the
        // current-accuracy text, "25.0", the required text, "10.0" and the question, in that
        // order. A null required value is concatenated as "null".
        float accuracy = getState().location.getAccuracy();
        Float required = getAccuracySettings().getConfiguredAccuracy();
        String message = "" + getString(R.string.patrol_poi_accuracy_current) + accuracy +
                getString(R.string.patrol_poi_accuracy_required) + required +
                getString(R.string.patrol_poi_accuracy_question);
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(getActivity());
        dialog.title = getString(R.string.patrol_alarm_accuracy_title);
        dialog.message = message;
        dialog.positiveText = getString(android.R.string.ok);
        dialog.positiveListener = (dialog1, which) -> onAccuracyConfirmed(dialog1, which);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (dialog1, which) -> {
            dialog1.dismiss();
        };
        dialog.show();
    }

    /**
     * After the low-accuracy warning, the user still has to confirm again in the save dialog.
     */
    private void onAccuracyConfirmed(DialogInterface dialog, int which) {
        //请求保存标示点
        dialog.dismiss();
        showSaveDialog();
    }

    /**
     * 显示保存确认对话框。
     */
    public void showSaveDialog() {
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(getActivity());
        dialog.title = getString(R.string.MessageTips);
        dialog.message = getString(R.string.SaveTips);
        dialog.positiveText = getString(android.R.string.ok);
        dialog.positiveListener = (dialog1, which) -> onSaveConfirmed(dialog1, which);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (dialog12, which) -> {
            dialog12.dismiss();
        };
        dialog.show();
    }

    private void onSaveConfirmed(DialogInterface dialog, int which) {
        // The dialog is closed before the write. When savePoi returns false the page stays open,
        // and this method shows no message.
        dialog.dismiss();
        //保存成功后关闭页面
        if(savePoi()) {
            // Back handling is disabled only on success, so the activity's back press then closes
            // the page instead of showing the cancel dialog.
            backEnabled = false;
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * 保存标示点
     * @return 是否已保存
     */
    private boolean savePoi() {
        // Returns false when the view is gone or a location or POI database write fails. Media
        // database errors are logged in debug mode and do not stop the save.
        View view = getView();
        if (view == null) {
            //没能显示
            return false;
        }

        // This loading dialog is closed again before any database write below, so it covers only
        // entity setup.
        showLoadingDialog(getString(R.string.patrol_saving));

        // 创建标示点实体对象
        PatrolPoi poi = getPoiRepository().newEntity();
        poi.initDefaults(apiImplContext(), getTrackSession());
        // 从视图中获取备注信息
        View comments = view.findViewById(R.id.poi_Comments);
        // The remark is read straight from the view here, not from PoiState.comments, which is
        // only refreshed in onPause.
        if (comments instanceof EditText) {
            poi.remark = ((EditText) comments).getText().toString();
        }
        // 关联巡查工作项信息
        RemoteEntity syncItem = getSyncItemRepository().findBy("syncId",getTrackSession().getUserId());
        if (syncItem != null) {
            poi.assignTo = syncItem.assignTo;
            poi.assignToPath = syncItem.assignToPath;
            poi.assignToLabel = syncItem.assignToLabel;
        }
        // 初始化同步任务ID列表（关联位置、媒体的同步任务）
        List<Long> syncTaskIds = new ArrayList<>();
        closeLoadingDialog();
        // 保存位置
        if (getState().location != null) {
            // Built from the fix stored by the listener, so the saved coordinates are the latest
            // delivered fix, not a new reading.
            PatrolLocation location = PatrolLocation
                    .fromLocation(apiImplContext(), getTrackSession(),
                            getAccuracySettings(), getState().location);
            //标示点的几何对象就是这个。
            Point geometry = location.point;
            // 关联标示点的几何信息（与位置对象的坐标一致）
            poi.setLocation(geometry);
            // 关联位置对象的uuid
            poi.setOwnerId(location.syncId);

            // 给媒体文件设置关联的属性（坐标、标签、备注）
            for (PatrolMedia item : media) {
                // Each media item gets the same Point object as the POI, plus its description and
                // remark; this happens only when a location exists.
                item.setGeometry(geometry);
                item.setLabel(poi.getDescription());
                item.note = poi.remark;
            }

            try {
                // 插入位置数据到数据库，获取位置ID
                location.id = getLocationRepository().insert(location);
                // 查询关联的位置同步记录
                Iterator<? extends SyncRecord> query =
                        getEntitySync().query("patrolLocations", location.id);
                // An existing sync record is reused when found; otherwise a POST record is
                // created. Either way, only the syncTaskId column is then updated.
                if (query!=null && query.hasNext()) {
                    // 若存在同步记录，关联到位置对象
                    SyncRecord record = query.next();
                    location.syncTaskId = record.getId();
                    // 更新位置的同步任务ID
                    getLocationRepository().update(location, "syncTaskId");
                } else {
                    // 否则创建新的同步记录并关联
                    location.syncTaskId =
                            getEntitySync().insert(getString(R.string.sync_tag_location)
                                    , null, null, HttpClient.HttpMethod2.POST,
                                    "patrolLocations", location.id);

                    getLocationRepository().update(location, "syncTaskId");
                }
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
                // A failed location write stops the save before any media or POI row is written.
                return false;
            }
            // 将位置同步任务ID添加到列表
            syncTaskIds.add(location.syncTaskId);
        }

        // saveMedia adds each media task id to syncTaskIds, and the POI sync record below is
        // created with that full list.
        if (!saveMedia(poi, syncTaskIds)) {
            return false;
        }

        // 插入标示点数据到数据库
        try {
            // Insert, then create the sync record with every collected task id, then write back
            // only syncTaskId; the row id must exist before its sync record can point to it.
            poi.id = getPoiRepository().insert(poi);
            // 创建标示点的同步记录并关联
            poi.syncTaskId = getEntitySync().insert(getString(R.string.sync_tag_patrol_poi),
                    null, syncTaskIds, HttpClient.HttpMethod2.POST, "patrolPois",
                    poi.id);

            getPoiRepository().update(poi, "syncTaskId");
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            return false;
        }

        //标记为保存成功
        saved = true;
        //直接回到上级菜单
        onBackPressed();

        return true;
    }


    /**
     * 封装媒体保存代码，保存完媒体后，把ID列表返回给标示点。
     * @return 是否继续保存标示点
     */
    private boolean saveMedia(PatrolPoi poi,List<Long> syncTaskIds){


        // Null entries are skipped. Only items with no id are inserted, so an item stored earlier
        // keeps its first sync record. At each call the list holds the ids gathered so far: with
        // location task 5 and two new items, the first insert gets [5] and the second gets [5,
        // t1].
        for (PatrolMedia item : media) {
            if (item == null) {
                //对非空的操作，只关心有效的。
                continue;
            }

            try {
                if (item.id == null) {
                    item.id = getMediaRepository().insert(item);
                    item.syncTaskId = getEntitySync().insert(getString(R.string.sync_tag_media), null, syncTaskIds,
                            HttpClient.HttpMethod2.POST, "patrolMedias", item.id);
                    getMediaRepository().update(item, "syncTaskId");
                }
                // The POI collects each item's syncId whether or not the item was inserted in this
                // call.
                poi.ensureLinkedIds().add(item.syncId);
                syncTaskIds.add(item.syncTaskId);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }
        return true;
    }

    /**
     * 启动定位。
     */
    private void onLocationClick(View view) {
        refreshLocation();
    }

    /**
     * 刷新定位。
     */
    public void refreshLocation() {
        // A listener that is already running is left alone, so repeated taps never start a second
        // one.
        if (locator.isListening()) {
            return;
        }

        locator.start(apiImplContext());
    }

    /**
     * 处理媒体按钮点击事件。
     */
    private void onMediaClick(View view) {
        onPickMedia();
    }

    /**
     * 获取位置仓储实例（懒加载）。
     */
    private EntityStore<PatrolLocation> getLocationRepository() {
        // Each repository getter creates its store on first use through BaseFragment.repository
        // and caches it in the public field.
        if (locationRepository == null) {
            locationRepository = BaseFragment.repository(apiImplContext(), PatrolLocation.class);
        }
        return locationRepository;
    }

    /**
     * 获取媒体文件仓储实例（懒加载）。
     */
    private EntityStore<PatrolMedia> getMediaRepository() {
        if (mediaRepository == null) {
            mediaRepository = BaseFragment.repository(apiImplContext(), PatrolMedia.class);
        }
        return mediaRepository;
    }

    /**
     * 获取标示点仓储实例（懒加载）。
     */
    private EntityStore<PatrolPoi> getPoiRepository() {
        if (patrolPoiRepository == null) {
            patrolPoiRepository = BaseFragment.repository(apiImplContext(), PatrolPoi.class);
        }
        return patrolPoiRepository;
    }
    /**
     * 获取同步项仓储实例（懒加载）。
     */
    private EntityStore<PatrolRanger> getSyncItemRepository() {
        if (syncItemRepository == null) {
            syncItemRepository = BaseFragment.repository(apiImplContext(), PatrolRanger.class);
        }

        return syncItemRepository;
    }

    /**
     * 获取同步任务仓储实例（懒加载）。
     */
    private SyncRecordStore getEntitySync() {
        if (entitySync == null) {
            // Created once through BaseFragment.entitySync and reused by every later save.
            entitySync = BaseFragment.entitySync(apiImplContext());
        }
        return entitySync;
    }

// endregion

    // region 媒体处理方法
    /**
     * 处理媒体文件选择逻辑。
     */
    public void onPickMedia() {
        Bundle args = getArguments();
        // A missing arguments bundle is replaced by an empty one that is not attached to the
        // fragment, unlike in updateLocationView.
        if (args == null) {
            //缺省位置参数
            args = new Bundle();
        }

        PermissionHandler permissionHandler = apiImplContext().getApi(PermissionHandler.class);
        if (permissionHandler != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            // The request goes ahead only when a PermissionHandler exists and the host activity is
            // a FragmentHost; pendingFiles is passed so the handler can add chosen paths to it.
            if (activity instanceof FragmentHost) {
                permissionHandler.requestPermissions((FragmentHost) activity, args,
                        pendingFiles, 0);
            }
        }
    }

    /**
     * 获取当前巡查会话信息（懒加载）。
     */
    private AuthRequestInfo getTrackSession() {
        // The session is read once the AuthManager is available and then cached; while the service
        // is missing, null is returned and the lookup is retried next time.
        if (getPatrolService() != null && trackSession == null) {
            trackSession = getPatrolService().getRequest();
        }

        return trackSession;
    }

    /**
     * 获取巡查服务实例（懒加载）。
     */
    private AuthManager getPatrolService() {
        // Looked up from apiImplContext only when the context exists and nothing is cached yet.
        if (apiImplContext() != null && patrolService == null) {
            patrolService = apiImplContext().getApi(AuthManager.class);
        }
        return patrolService;
    }

    /**
     * 获取定位设置服务实例（懒加载）。
     */
    private LocationService getAccuracySettings() {
        if (apiImplContext() != null && accuracySettings == null) {
            accuracySettings = apiImplContext().getApi(LocationService.class);
        }
        return accuracySettings;
    }
    // endregion

    // region 辅助方法
    /**
     * 获取标示点页面状态对象（懒加载）。
     */
    private PoiState getState() {
        if (state == null) {
            state = new PoiState();
        }

        //取出的已经保存状态。
        return this.state;
    }

    /**
     * 获取坐标格式化工具实例（懒加载）。
     */
    private ValueFormatter getCoordinateFormatter() {
        // Same pattern as the other service getters: returns null while apiImplContext is null.
        if (apiImplContext() != null && coordinateFormatter == null) {
            coordinateFormatter = apiImplContext().getApi(ValueFormatter.class);
        }
        return coordinateFormatter;
    }

    /**
     * 更新位置视图（显示经纬度和时间）。
     */
    public void updateLocationView(Double longitude, Double latitude, Date time) {
        // The coordinates are written into the arguments before the view check, so they are kept
        // even when the view is gone; setArguments attaches a newly created bundle.
        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
            //保存下比较好
            setArguments(args);
        }

        // A null value is stored as -1, so a missing latitude gives "LAT" = -1.0. The locator
        // always passes boxed doubles, so this case arises only for other callers.
        args.putDouble("LAT", latitude!=null? latitude.doubleValue() : -1);
        args.putDouble("LNG",longitude != null? longitude.doubleValue() : -1);


        View view = getView();
        if (view == null) return;

        // 更新经度显示
        View v = view.findViewById(R.id.poi_Longitude);
        if (v instanceof TextView) {
            ((TextView) v).setText(longitude != null?
                    getCoordinateFormatter().formatLongitude(longitude.doubleValue()):
                    "");
        }

        // 更新纬度显示
        v = view.findViewById(R.id.poi_Latitude);
        if (v instanceof TextView) {
            ((TextView) v).setText(latitude!=null?
                    getCoordinateFormatter().formatLatitude(latitude.doubleValue()):
                    "");
        }

        // 更新时间显示
        v = view.findViewById(R.id.poi_DateTime);
        // The time text from the formatter replaces the "yyyy-MM-dd HH:mm:ss.SS" text set in
        // onViewStateRestored.
        if (v instanceof TextView) {
            ((TextView) v).setText(time!=null?
                    getCoordinateFormatter().formatTime(time):
                    "");
        }
    }
    // endregion

    // region 内部类
    /**
     * 标示点页面状态类（用于存储临时数据）。
     */
    public static class PoiState {
        public Location location;   // 当前位置信息（缓存）
        /**
         * Set by the listener on each fix and read by onSave to choose between the save dialog and
         * the accuracy dialog.
         */
        public boolean accuracyValid; // 当前位置精度是否满足要求
        public String comments;      // 临时存储的备注内容（防止页面切换丢失）
    }
// endregion
}
