/*
 * Lists the signed-in user's saved polygon records and lets the user refresh, select, upload or
 * delete them. onCreateView runs initData, which opens the stores and starts the first load, and
 * then initViews, which wires the buttons and the adapter. Loading reads the store through
 * apiImplContext().execute, sets an upload-status title on each item from its sync record, and
 * swaps the results into records on the main thread. The records list is shared with the adapter,
 * so it is only cleared and refilled, never replaced. Pull-to-refresh queues a five-day sync
 * window whose id is kept in pendingSyncId, and a matching sync result triggers a reload through
 * messageHandler.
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

import com.eldatec.aars.gis.GeometryType;
import com.eldatec.aars.gis.ShapePolygonCardAdapter;
import com.eldatec.aars.gis.ShapeMedia;
import com.eldatec.aars.gis.ShapePolygon;
import com.eldatec.aars.gis.ShapePolylineListItem;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ShapePolygonRecordCallback;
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

public class ShapePolygonRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message payloads for messageHandler, which compares them by equals on the message's obj.
     */
    public static final String CANCEL_REFRESHING="cancel_refreshing";
    public static final String UPDATE_ADAPTER="update_adapter";
    public Context context;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Created once in initData and handed to the adapter, so every change made here is what the
     * adapter shows.
     */
    public List<ShapePolylineListItem> records;
    public ShapePolygonCardAdapter adapter;
    public AuthRequestInfo authInfo;
    /**
     * True while cards are being picked; set by a long click and cleared by back, upload or
     * delete.
     */
    public boolean selectMode;
    public LinearLayout bottomLayout;
    public Button selectAllButton;
    public EntityStore<ShapePolygon> repository;
    public EntityStore<ShapeMedia>  mediaRepository;
    public SyncRecordStore syncRecordStore;
    public SyncRecordStore.ApiCallbackListener listener;

    //避免foreach循环删除数据抛出的并发异常
    //倒序循环删除
    private void deleteSelected() {
        // Each removal also drops the item's pending sync task and deletes the stored polygon, and
        // the list is reloaded from the store at once afterwards.
        int size = records.size();
        for (int i = 0; i < size; i++) {
            ShapePolylineListItem record = records.get(size - 1 - i);
            // Items with no feature are skipped, so they stay in the list even when selected.
            if (record.isSelected()&&record.getFeature()!=null){
                Long version = record.getFeature().syncTaskId;
                if (version!=null){
                    syncRecordStore.delete(version);
                }
                EntityBase shapePolygon=record.getFeature();
                apiImplContext();
                shapePolygon.deleteFrom(repository);
                records.remove(size - 1 - i);
            }
        }
        updateAdapter(0);
    }

    /**
     * Id of the sync record from the last refresh, or 0 until one is inserted; handleSyncResult
     * compares incoming records against it.
     */
    public long pendingSyncId=0;

    private void syncRecentShapes(ApiImplContext api,View view) {

        long current = System.currentTimeMillis();
        Timestamp endTimestamp = new Timestamp(current);
        // records is sorted newest first, so its last item is the oldest loaded polygon, and the
        // next window ends at that item's timestamp.
        if (!records.isEmpty()){
            endTimestamp=records.get(records.size()-1).getFeature().timestamp;
            // 5*24*3600*1000 is five days, 432,000,000 ms. el is how far the oldest record lies
            // inside the last five days; e.g. now at day 10 and oldest at day 7 gives el of two
            // days, while an oldest record at day 4 gives el below zero and the refresh just
            // stops.
            long el = endTimestamp.getTime()-(current- 5*24*3600*1000);
            if (el<=0){
                postMessage(CANCEL_REFRESHING);
                return;
            }
        }
        // The window spans five days up to endTimestamp, start included and end excluded; with
        // endTimestamp at day 7 it covers day 2 to day 7.
        Timestamp start = new Timestamp(endTimestamp.getTime() - 5*24*3600*1000);
        Query query=api.getService(Query.class)
                .and("signature",Query.Condition.Operator.EQ,authInfo.getUserId())
                .and("deleted",Query.Condition.Operator.EQ,false)
                .and("timestamp",Query.Condition.Operator.GTE,start).and("timestamp",Query.Condition.Operator.LT,endTimestamp);


        try {
          // The query is stored as a sync record rather than run here; if the insert fails,
          // pendingSyncId keeps its old value.
          pendingSyncId=  syncRecordStore.insert(getString(R.string.sync_tag_shape_polygon), null, null, "shapePolygons", query.getCondition(), query.getSortOrder());

        }catch (SQLException e){
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
        ShapePolygonRecordFragment that=this;
        // The spinner is stopped after 5000 ms even if no matching sync result arrives.
        view.postDelayed(that::stopRefreshing,5000);
    }

    public void upload() {
        // Set when at least one item is queued, so the loading dialog is shown only then.
        boolean needWait=false;
        for (ShapePolylineListItem item : records) {
            // Items whose status already reads Uploaded are skipped.
            if (item.isSelected()&&!item.getStatus().equals(getResources().getString(R.string.Uploaded))) {
                needWait=true;
                ShapePolygon record=item.getFeature();
                try {
                    // An item with a sync task has that task passed to cancel; an item without one
                    // gets a PATCH task for its id, which is saved back to the store with only the
                    // syncTaskId column written.
                    if (record.syncTaskId!=null){
                        syncRecordStore.cancel(record.syncTaskId);
                    }else {
                        record.syncTaskId= syncRecordStore.insert(getString(R.string.sync_tag_shape_polygon), null, null, HttpClient.HttpMethod2.PATCH, "shapePolygons", record.id);
                        repository.update(record,"syncTaskId");
                    }
                }catch (SQLException e){
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(e);
                    }
                }
            }
        }
        if (needWait){
            showLoadingDialog(getString(R.string.set_upload));
        }
        // The reload is delayed 2000 ms, after which refreshUploadStatus reads the new sync tasks.
        updateAdapter(2000);
        this.closeLoadingDialog();
        adapter.exitSelectionMode();


    }

    /**
     * Checks run in order: a non-null sync field, then a missing task id, then a missing sync
     * record, then the task's state and error pair.
     */
    private void refreshUploadStatus(List<ShapePolylineListItem> PolylineRecords){
        for (int i=0;i<PolylineRecords.size();i++){
            ShapePolylineListItem ShapePolylineListItem=PolylineRecords.get(i);
            LabeledEntity shapePolygon=ShapePolylineListItem.getFeature();
            //已有标记的记录直接视为已上传
            if (shapePolygon.sync != null) {
                ShapePolylineListItem.setTitle(getResources().getString(R.string.Uploaded));
                continue;
            }

            //没有同步任务的记录不更新状态
            if (shapePolygon.syncTaskId==null){
                continue;
            }
            SyncRecord record=syncRecordStore.get(shapePolygon.syncTaskId);
            //同步记录不存在时视为已上传
            if (record==null){
                ShapePolylineListItem.setTitle(getResources().getString(R.string.Uploaded));
                continue;
            }
            SyncState status=record.getStatus();
            SyncError errorStatus=record.getError();
            // Both state and error are needed for the mapping below; if either is null, the
            // not_record title is used.
            if (status==null||errorStatus==null){
                ShapePolylineListItem.setTitle(getResources().getString(R.string.not_record));
                continue;
            }
            // SYNC with SUCCEEDED means uploaded, SYNC with any other error reads as still
            // uploading, WAIT reads as waiting, and every other state falls through to WaitUpload.
            if (status==SyncState.SYNC&&errorStatus==SyncError.SUCCEEDED){
                ShapePolylineListItem.setTitle(getResources().getString(R.string.Uploaded));
            }else if (status==SyncState.SYNC) {
                ShapePolylineListItem.setTitle(getResources().getString(R.string.Uploading));
            }else if (status==SyncState.WAIT){
                ShapePolylineListItem.setTitle(getResources().getString(R.string.UploadWait));
            }else {
                ShapePolylineListItem.setTitle(getResources().getString(R.string.WaitUpload));
            }
        }
    }

    /**
     * Static entry point so code holding a fragment reference can pass it a finished sync record.
     */
    public static void notifySyncRecord(ShapePolygonRecordFragment fragment, SyncRecord record) {
        fragment.handleSyncResult(record);
    }

    private void handleSyncResult(SyncRecord record){
        // Only the refresh query's own record counts; results for other tasks, such as uploads,
        // are ignored here.
        if (record.getId()==pendingSyncId){
            postMessage(UPDATE_ADAPTER);
            postMessage(CANCEL_REFRESHING);
        }
    }
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment; postMessage and the loaded-records swap both go through it.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler =new Handler(){

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // CANCEL_REFRESHING returns early, so one message never does both actions.
            if (message.obj.equals(CANCEL_REFRESHING)){
                refreshLayout.setRefreshing(false);
                return;
            }
            if (message.obj.equals(UPDATE_ADAPTER)){
                loadRecordsAsync();
            }
        }
    };

    /**
     * Does nothing once the view is gone; delay is in milliseconds, and the reload itself runs
     * through apiImplContext().execute.
     */
    public void updateAdapter(int delay){
        View view=this.getView();
        if (view!=null){
            ShapePolygonRecordFragment that=this;
            view.postDelayed(that::reloadRecords,delay);
        }
    }


    private void reloadRecords(){
        loadRecordsAsync();

    }

    private void  postMessage(String msg){
        android.os.Message message = new android.os.Message();
        message.obj = msg;
        messageHandler.sendMessage(message);
    }

    private void stopRefreshing(){
        postMessage(CANCEL_REFRESHING);
    }

    private void notifyRecordsChanged(){
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    private void showErrorToast() {

        Toast.makeText(context, R.string.shape_gon_error, Toast.LENGTH_SHORT).show();


    }

    private void loadRecordsAsync(){
        ShapePolygonRecordFragment that=this;
        this.apiImplContext().execute(that::loadRecords);
    }

    /**
     * synchronized so overlapping loads run one after another instead of interleaving their
     * results.
     */
    private synchronized void loadRecords() {

        try {
            // records is the same list the adapter holds, so a new list is built here and copied
            // into records on the main thread, one load at a time.
            // The adapter is notified afterwards through messageHandler.
            List<ShapePolylineListItem> loaded = new ArrayList<>();
            // Only the current user's records that are not marked deleted, newest first.
            Query query=apiImplContext().getService(Query.class)
                    .and("signature",Query.Condition.Operator.EQ,authInfo.getUserId())
                    .and("deleted",Query.Condition.Operator.EQ,false);
            Iterator<ShapePolygon> iterator=repository.get(query.orderBy("timestamp", Query.Order.Direction.DESC));
            while (iterator.hasNext()){
                ShapePolylineListItem item = new ShapePolylineListItem();
                item.setFeature(iterator.next());
                loaded.add(item);
            }
            // Titles are set on the new items before they reach the main thread.
            this.refreshUploadStatus(loaded);
            this.messageHandler.post(() -> {
                records.clear();
                records.addAll(loaded);
                notifyRecordsChanged();
            });
        }catch (SQLiteDiskIOException se){
            // A disk I/O failure is shown to the user through a toast; any other exception is
            // logged only when debug is enabled.
            apiImplContext().post(this::showErrorToast);
        }catch (Exception e){
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        // In selection mode, back clears every selection and hides the bottom bar, and returning
        // true keeps the fragment from being popped.
        if (selectMode) {
            adapter.selectItem(false, -1);
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.all_select));
            selectAllButton.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    private void initViews(View view) {
        ApiImplContext ai = apiImplContext();
        selectAllButton = view.findViewById(R.id.btn_select_all);
        RecyclerView recyclerView = view.findViewById(R.id.pois_rv);
        bottomLayout = view.findViewById(R.id.bottom);
        refreshLayout = view.findViewById(R.id.pois_refresh);
        Button upBtn = view.findViewById(R.id.btn_upload);
        Button deleteBtn = view.findViewById(R.id.btn_delete);
        // Pulling to refresh starts the five-day sync query off the main thread.
        refreshLayout.setOnRefreshListener(()->startSyncInBackground(ai,view));
        selectAllButton.setOnClickListener(this);
        upBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // The adapter gets the shared records list, so positions in the card callbacks index
        // straight into records.
        adapter = new ShapePolygonCardAdapter(apiImplContext(),context, records,mediaRepository);
        adapter.setListener(new ShapePolygonCardAdapter.ShapeCardListener() {

            @Override
            public void onCardClick(int position) {

                // In selection mode a tap toggles the card; otherwise it opens the record as a
                // polygon in RecordGisFragment.
                if (ShapePolygonRecordFragment.this.selectMode) {
                    ShapePolygonRecordFragment.this.adapter.toggleItem(position);
                } else {
                    RecordGisFragment fragment = new RecordGisFragment();
                    fragment.setRecord(ShapePolygonRecordFragment.this.authInfo, ShapePolygonRecordFragment.this.records.get(position),GeometryType.POLYGON);
                    ShapePolygonRecordFragment.this.loadFragment(fragment, true);

                }

            }

            @Override
            public void onCardLongClick(int position) {
                // A long click selects the pressed card, enters selection mode and shows the
                // bottom bar and the select-all button.
                ShapePolygonRecordFragment.this.adapter.selectItem(true, position);
                ShapePolygonRecordFragment.this.selectMode = true;
                ShapePolygonRecordFragment.this.bottomLayout
                        .setVisibility(View.VISIBLE);
                ShapePolygonRecordFragment.this.selectAllButton.setVisibility(View.VISIBLE);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            // The select-all button works only in selection mode, and its own label records
            // whether the next tap selects or clears all.
            if (!selectMode) {
                return;
            }
            if (selectAllButton.getText().equals(getString(R.string.all_select))) {
                adapter.selectAll();
                selectAllButton.setText(getString(R.string.all_select_not));


            } else {
                adapter.deselectAll();
                selectAllButton.setText(getString(R.string.all_select));

            }
        } else if (v.getId() == R.id.btn_upload) {
            upload();
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.all_select));
            selectAllButton.setVisibility(View.INVISIBLE);

            return;

        } else if (v.getId() == R.id.btn_delete) {
            // Selection mode is switched off in the adapter before deleteSelected reads the
            // selected flags and removes items.
            adapter.setSelectionMode(false);
            deleteSelected();

            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.INVISIBLE);
            selectAllButton.setText(getString(R.string.all_select));
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shapepolygon_record, container, false);
        // context must be set before initViews, which hands it to the adapter and layout manager.
        // initData runs first because the adapter wraps records and mediaRepository.
        context=this.getContext();
        initData();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed with the view and set to null, so the next onResume registers a
        // new one.
        if (listener!=null){
            syncRecordStore.removeListener(listener);
            listener=null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens only while listener is null, so repeated resumes never add it
        // twice.
        if (listener==null){
            listener=new ShapePolygonRecordCallback(this);
            syncRecordStore.addListener(listener);
        }
    }

    private void initData() {
        ApiImplContext api=apiImplContext();
        AuthManager session = api.getApi(AuthManager.class);
        authInfo = session.getRequest();
        syncRecordStore=BaseFragment.entitySync(api);
        repository=BaseFragment.repository(api,ShapePolygon.class);
        mediaRepository=BaseFragment.repository(api,ShapeMedia.class);
        // records must exist before loadRecordsAsync and initViews use it.
        records = new ArrayList<>();
        selectMode = false;
        loadRecordsAsync();
    }

    /**
     * Runs syncRecentShapes through apiImplContext().execute with the view kept for its delayed
     * spinner stop.
     */
    private void startSyncInBackground(ApiImplContext api, View view) {

        ShapePolygonRecordFragment that=this;
        apiImplContext().execute(()->that.syncRecentShapes(api,view));

    }

}
