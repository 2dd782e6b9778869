/*
 * Shows the signed-in user's polyline features as a card list, with pull-to-refresh sync requests
 * and batch upload or delete in a selection mode. onCreateView runs initData before initViews, so
 * the shared list, the stores and entitySync exist before the adapter and the resume listener use
 * them. Loads run on the context executor: loadRecords queries the store, sets each item's status
 * label, then refills the list on the main thread. Pull-to-refresh inserts a sync record and keeps
 * its id in pendingSyncId. The listener added in onResume reports finished syncs, and a matching
 * one triggers a reload and stops the spinner through the handler.
 */
package com.dranotix.android.gis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldatec.aars.gis.FeatureInfo;
import com.eldatec.aars.gis.GeometryType;
import com.eldatec.aars.gis.LengthFeatureItem;
import com.eldatec.aars.gis.ShapePolylineCardAdapter;
import com.eldatec.aars.gis.ShapeMedia;
import com.eldatec.aars.gis.ShapePolylineEntity;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ShapePolyLinesRecordListener;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.SQLException;
import org.sqlite.database.sqlite.SQLiteDiskIOException;

public class ShapePolyLinesRecordFragment extends BaseFragment implements View.OnClickListener {
    public Context context;
    /**
     * The adapter is built on this same instance, so loads refill it in place rather than
     * replacing it; replacing it would leave the adapter showing a stale list.
     */
    public List<LengthFeatureItem> records;
    public ShapePolylineCardAdapter adapter;
    /**
     * Set by a long press on a card and cleared by upload, delete or back; while true, a card
     * click toggles its selection instead of opening the feature.
     */
    public boolean selectMode;  // 是否处于选择模式
    public LinearLayout bottomLayout;
    public Button selectAllButton;
    public EntityStore<ShapePolylineEntity> polylineRepository;
    public EntityStore<ShapeMedia> mediaRepository;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Id of the last sync record inserted by pull-to-refresh; onSyncFinished ignores every record
     * whose id differs. It stays 0 until the first refresh inserts one.
     */
    public long pendingSyncId = 0;
    public SyncRecordStore entitySync;
    /**
     * The Record.
     */
    public AuthRequestInfo record;
    /**
     * Strings sent as Message.obj to the handler below, which tells the two requests apart by
     * equals.
     */
    public static final String CANCEL_REFRESHING = "cancel_refreshing";
    public static final String UPDATE_ADAPTER = "update_adapter";
    /**
     * Non-null only between onResume and onPause; the null check in onResume keeps one listener
     * from being registered twice.
     */
    public SyncRecordStore.ApiCallbackListener listener;

    /**
     * Routes both message kinds to the thread that owns this handler, so the spinner change and
     * the reload start there even when the request came from the executor or the sync listener.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj.equals(CANCEL_REFRESHING)) {
                refreshLayout.setRefreshing(false);
            } else if (msg.obj.equals(UPDATE_ADAPTER)) {
                loadRecordsAsync();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shapepolylines_record, container, false);
        //初始化数据
        context = getContext();
        // 数据源
        initData();
        //初始化视图
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the sync listener while the fragment is resumed.
        if (listener == null) {
            // A new listener is created on each resume, because onPause removes the old one and
            // sets the field to null.
            listener = new ShapePolyLinesRecordListener(this);
            entitySync.addListener(listener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            entitySync.removeListener(listener);
            listener = null;
        }
    }

    /**
     * The local context shadows the Context field; the user id from the auth request becomes the
     * signature filter for every query here.
     */
    private void initData() {
        ApiImplContext context = apiImplContext();
        this.record = context.getApi(AuthManager.class).getRequest();
        entitySync = BaseFragment.entitySync(context);
        polylineRepository = BaseFragment.repository(context, ShapePolylineEntity.class);
        mediaRepository = BaseFragment.repository(context, ShapeMedia.class);
        records = new ArrayList<>();
        selectMode = false;

        loadRecordsAsync();
    }

    // 由同步监听器在同步记录变化时调用
    public static void notifySyncFinished(ShapePolyLinesRecordFragment fragment, SyncRecord record) {
        fragment.onSyncFinished(record);
    }

    private void sendMessage(String obj) {
        Message msg = new Message();
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void sendCancelRefreshing() {
        sendMessage(CANCEL_REFRESHING);
    }

    private void loadRecordsAsync() {
        apiImplContext().execute(this::loadRecords);
    }

    /**
     * synchronized serializes loads started by initData, the handler and updateAdapter, so they do
     * not interleave their store reads and label lookups.
     */
    private synchronized void loadRecords() {
        try {
            // Runs on the executor, one load at a time. The items are built in a separate list and
            // the shared list is refilled in place on the main thread, because the adapter holds
            // this same instance.
            List<LengthFeatureItem> loaded = new ArrayList<>();
            // Only non-deleted entities whose signature matches the signed-in user id are shown,
            // newest first.
            Iterator<ShapePolylineEntity> iterator = polylineRepository
                    .get(apiImplContext().getService(Query.class)
                            .and("signature", Query.Condition.Operator.EQ, record.getUserId())
                            .and("deleted", Query.Condition.Operator.EQ, false)
                            .orderBy("timestamp", Query.Order.Direction.DESC));
            while (iterator.hasNext()) {
                LengthFeatureItem item = new LengthFeatureItem();
                item.setFeature(iterator.next());
                loaded.add(item);
            }
            // Labels are set on the new items before they reach the shared list, so the adapter
            // never sees the new items without labels.
            updateStatusText(loaded);
            handler.post(() -> {
                records.clear();
                records.addAll(loaded);
                notifyAdapterChanged();
            }); // 主线程更新UI
        } catch (SQLiteDiskIOException e) {
            // A disk I/O failure leaves the current list unchanged and shows a short toast, posted
            // through the context; any other failure is only logged in debug mode.
            apiImplContext().post(this::showGonError);
        } catch (Exception e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    private void notifyAdapterChanged() {
        //判空
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void showGonError() {
        Toast.makeText(context, R.string.shape_gon_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests records older than the oldest one shown, within a window of QUERY_TIME_SCOPE (5
     * days) that ends at that record. Because the list is sorted newest first, the last item is
     * the oldest. With an empty list, the window ends now.
     */
    private void refreshAndSync(View view) {
        apiImplContext().execute(() -> {
            long end = System.currentTimeMillis();
            Timestamp endInstant = new Timestamp(end);
            if (!records.isEmpty()) {
                endInstant = records.get(records.size() - 1).getFeature().timestamp;
                // This is the oldest shown timestamp minus the point 5 days before now. Example:
                // now is day 10 and the oldest item is from day 8, so 8 − 5 = 3 days > 0 and the
                // window becomes [day 3, day 8). If the oldest item is from day 4, 4 − 5 < 0, so
                // no sync is inserted and the spinner just stops.
                long hasNewInstant = endInstant.getTime() - (end - QUERY_TIME_SCOPE);
                if (hasNewInstant <= 0){
                    sendCancelRefreshing();
                    return;
                }
            }
            Timestamp startInstant = new Timestamp(endInstant.getTime() - QUERY_TIME_SCOPE);
            Query query = apiImplContext().getService(Query.class)
                    .and("signature", Query.Condition.Operator.EQ, record.getUserId())
                    .and("deleted", Query.Condition.Operator.EQ, false)
                    .and("timestamp", Query.Condition.Operator.GTE, startInstant)
                    .and("timestamp", Query.Condition.Operator.LT, endInstant);
            try {
                // The filter and sort order of the query are stored in the sync record. Its
                // returned id is kept so that onSyncFinished can recognise this request among all
                // reported sync records.
                pendingSyncId = entitySync.insert(
                        getString(R.string.sync_tag_shape_polyline),
                        null,
                        null,
                        "shapePolylines",
                        query.getCondition(),
                        query.getSortOrder()
                );
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }

            // Stops the spinner after 5 seconds whatever the outcome, including a failed insert or
            // a sync that has not yet finished.
            view.postDelayed(this::sendCancelRefreshing, 5000);
        });
    }

    private void onSyncFinished(SyncRecord record) {
        // Only the sync from the latest refresh counts; a match both reloads the list and stops
        // the spinner.
        if (record.getId() == pendingSyncId) {
            sendMessage(UPDATE_ADAPTER);
            sendCancelRefreshing();
        }
    }

    private void deleteSelectedRecords() {
        int count = records.size();
        // Walks from the end so that removing an item by position does not shift the positions
        // still to be visited. With 3 items, the positions visited are 2, 1, 0.
        for (int index = 0; index < count; index++) {
            LengthFeatureItem item = records.get(count - 1 - index);
            if (item.getSelected() && item.getFeature() != null) {
                ShapePolylineEntity feature = item.getFeature();
                Long version = feature.syncTaskId;
                // A pending sync task is deleted first, so no sync record stays behind for an
                // entity that is about to be removed from the store.
                if (version != null) {
                    try {
                        entitySync.delete(version);
                    } catch (SQLException e) {
                        if (apiImplContext().isDebugEnabled()) {
                            apiImplContext().debug(e);
                        }
                    }
                }
                apiImplContext();
                feature.deleteFrom(polylineRepository);
                records.remove(count - 1 - index);
            }
        }
        // 更新 RecyclerView 视图
        updateAdapter(0);
    }

    public void upload() {
        boolean needUpdate = false;
        for (int i = 0; i < records.size(); i++) {
            LengthFeatureItem record = records.get(i);
            // Items whose current label is the Uploaded string are skipped, so this depends on the
            // labels set by updateStatusText. Each other selected item counts as work for the
            // loading dialog, even if its sync call throws.
            if (record.getSelected() && !record.getText().equals(getResources().getString(R.string.Uploaded))) {
                ShapePolylineEntity polylineEntity = record.getFeature();
                try {
                    if (polylineEntity.syncTaskId != null){
                        entitySync.cancel(polylineEntity.syncTaskId);
                    }else {
                        // A PATCH sync record is created for the entity id. Saving its id in the
                        // entity's syncTaskId column lets later loads look up its state for the
                        // label.
                        polylineEntity.syncTaskId = entitySync.insert(
                                getString(R.string.sync_tag_shape_polyline),
                                null,
                                null,
                                HttpClient.HttpMethod2.PATCH,
                                "shapePolylines",
                                polylineEntity.id);
                        polylineRepository.update(polylineEntity,"syncTaskId");
                    }
                } catch (SQLException e) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(e);
                    }
                }
                needUpdate = true;
            }
        }
        if (needUpdate) {
            showLoadingDialog(getString(R.string.set_upload));
        }
        // The reload is posted 2 seconds later so that the sync records just inserted or cancelled
        // can show in the labels; the dialog is closed right after the reload is scheduled.
        updateAdapter(2000);
        closeLoadingDialog();
        adapter.exitSelectionMode();
    }

    /**
     * 更新适配器
     */
    public void updateAdapter(int delayMillis) {
        // getView() is null before the view is created and after it is destroyed; in that case no
        // reload is scheduled.
        View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecordsAsync();
                }
            }, delayMillis);
        }
    }

    /**
     * Runs on the executor from loadRecords. A non-null sync value, or a syncTaskId with no stored
     * sync record, gives Uploaded. Without either, the item keeps its default text. A record
     * missing state or error gives not_record. SYNC with SUCCEEDED gives Uploaded, any other SYNC
     * gives Uploading, WAIT gives UploadWait, and every other state gives WaitUpload.
     */
    private void updateStatusText(List<LengthFeatureItem> records) {
        for (int i = 0; i < records.size(); i++) {
            LengthFeatureItem record = records.get(i);
            String labelText;
            LabeledEntity feature = record.getFeature();
            if (feature.sync == null){
                if (feature.syncTaskId == null) {
                    continue;
                }
                SyncRecord syncRecord = entitySync.get(feature.syncTaskId);
                if (syncRecord != null) {
                    SyncState syncState = syncRecord.getStatus();
                    SyncError syncError = syncRecord.getError();
                    if (syncState != null && syncError != null) {
                        if (syncState == SyncState.SYNC && syncError == SyncError.SUCCEEDED) {
                            labelText = getResources().getString(R.string.Uploaded);
                        } else {
                            if (syncState == SyncState.SYNC) {
                                labelText = getResources().getString(R.string.Uploading);
                            } else if (syncState == SyncState.WAIT) {
                                labelText = getResources().getString(R.string.UploadWait);
                            } else {
                                labelText = getResources().getString(R.string.WaitUpload);
                            }
                        }
                    } else {
                        labelText = getResources().getString(R.string.not_record);
                    }
                } else {
                    labelText = getResources().getString(R.string.Uploaded);
                }
            } else {
                labelText = getResources().getString(R.string.Uploaded);
            }
            record.setText(labelText);
        }
    }

    private void initViews(View view) {
        selectAllButton = view.findViewById(R.id.btn_select_all);
        RecyclerView polyLinesRv = view.findViewById(R.id.pois_rv);
        bottomLayout = view.findViewById(R.id.bottom);
        Button btnUpload = view.findViewById(R.id.btn_upload);
        Button btnDelete = view.findViewById(R.id.btn_delete);
        refreshLayout = view.findViewById(R.id.pois_refresh);
        // The view is captured so that refreshAndSync can post the delayed spinner stop to it.
        refreshLayout.setOnRefreshListener(() -> refreshAndSync(view));

        selectAllButton.setOnClickListener(this);
        //批量上传、删除按钮点击事件
        btnUpload.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        adapter = new ShapePolylineCardAdapter(context, records, mediaRepository);
        adapter.setListener(new ShapePolylineCardAdapter.OnShapeCardClickListener() {
            @Override
            public void onCardClick(int position) {
                if (selectMode) {
                    adapter.toggleSelection(position);
                } else {
                    RecordGisFragment fragment = new RecordGisFragment();
                    // Passes the auth request along with the tapped item, and marks the geometry
                    // as a polyline.
                    fragment.setRecord(record, records.get(position), GeometryType.POLYLINE);
                    loadFragment(fragment, true);
                }
            }

            @Override
            public void onCardLongClick(int position) {
                // A long press both enters selection mode and selects the pressed card, then shows
                // the batch buttons.
                adapter.updateSelection(true, position);
                selectMode = true;
                bottomLayout.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }
        });
        polyLinesRv.setLayoutManager(new LinearLayoutManager(context));
        polyLinesRv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_select_all) {
            if (!selectMode) {
                return;
            }
            // The button's own text records which action comes next: select all when it shows
            // all_select, clear all otherwise.
            if (selectAllButton.getText().equals(getString(R.string.all_select))) {
                adapter.selectAll();
                selectAllButton.setText(getString(R.string.all_select_not));
            } else {
                adapter.deselectAll();
                selectAllButton.setText(getString(R.string.all_select));
            }
        } else if (view.getId() == R.id.btn_upload) {
            upload();
            // After the upload call, the selection UI is reset; the adapter leaves selection mode
            // inside upload.
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.all_select));
            selectAllButton.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.btn_delete) {
            // The adapter leaves selection mode before deleting; deleteSelectedRecords then reads
            // each item's selected flag.
            adapter.setSelectionMode(false);
            deleteSelectedRecords();
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.INVISIBLE);
            selectAllButton.setText(getString(R.string.all_select));
        }
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode, the back press is used up: it clears the selection and hides the
        // batch controls, so leaving the screen takes a second press.
        if (selectMode) {
            adapter.updateSelection(false, -1);
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.all_select));
            selectAllButton.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Five days in milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000.
     */
    private static final long QUERY_TIME_SCOPE = 5 * 24 * 60 * 60 * 1000L;// 同步时间范围
}
