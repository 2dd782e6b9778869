/*
 * Shows one patrol checkpoint from a RecordInfo argument. The user can check in when the last
 * known GPS fix lies inside the checkpoint's buffer, and check-in records are queued for upload as
 * sync tasks. A check-in runs from onCheckClick through isWithinRange to createRecord, which
 * inserts the record into the entity store. It then goes into RecordAdapter and a success dialog;
 * confirming that dialog calls uploadRecord, and once a task id is stored the record is reread
 * five seconds later. onCreateView runs bindViews and then initRepository, and both need argument
 * already set by newStance. RecordAdapter lists entered records and drives per-row re-upload,
 * which rereads each record two seconds after its sync call succeeds to see whether sync has been
 * set.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.NetworkChecker;
import com.rallatra.patrol.PatrolCheckpoint;
import com.rallatra.patrol.PatrolCheckpointRecord;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationService;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.TrackingController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PatrolCheckpointRecordDetailFragment extends BaseFragment {

    /**
     * Resource key passed to isAuthorized with POST. When it is authorized, a check-in tap opens
     * the navigation fragment instead of recording here.
     */
    public static final String PATROL_CHECKPOINT_RECORD_FACE = "patrolCheckpointFaceRecords";

    /**
     * Last dialog made by buildDialog. showDialog dismisses and clears it before posting a new
     * one. Wait dialogs and the adapter's own dialogs are not tracked here.
     */
    public Dialog dialog;

    /**
     * Set only through newStance and never read from a Bundle. When it is null, onCreateView
     * inflates the layout but binds nothing and loads no stores.
     */
    public PatrolCheckpointRecordFragment.RecordInfo argument;

    /**
     * Request info taken from the AuthManager in initRepository and handed to initWithDefaults.
     * createRecord returns null while it is unset.
     */
    public AuthRequestInfo recordStore;
    /**
     * Entity store for check-in records, loaded in initRepository. Every read, insert and field
     * update of a record in this class goes through it.
     */
    public EntityStore<PatrolCheckpointRecord> patrolCheckpointRecordFragment;

    /**
     * Cached by getLocationService, so the API lookup repeats only while it yields null.
     */
    public AuthManager locationService;

    /**
     * Stays null when the argument has no label states. Then updateAdapter, uploadAllPending and
     * showUploadSuccessToast skip their list work.
     */
    public RecordAdapter adapter;

    /**
     * Rereads the record by id so its row picks up a sync state the store wrote after upload. The
     * adapter matches it against its newest entry by syncId.
     */
    private void reloadRecord(PatrolCheckpointRecord record){
        PatrolCheckpointRecord refreshed = patrolCheckpointRecordFragment.get(record.id);
        updateAdapter(refreshed);
    }

    /**
     * Builds, fills and inserts a new entered record at the given fix, and returns it with its
     * store id. It returns null when the API context, request info or store is missing.
     */
    private PatrolCheckpointRecord createRecord(Location location){
        ApiImplContext apis = apiImplContext();
        if(apis == null) return null;
        if(recordStore == null) return null;
        if(patrolCheckpointRecordFragment == null) return null;
        ApiImplContext ctx = apiImplContext();
        PatrolCheckpoint checkpoint = argument.getCheckpoint();
        PatrolCheckpointRecord record = patrolCheckpointRecordFragment.newEntity();
        record.initWithDefaults(ctx, recordStore);

        record.setEnter(true);

        LocationService ls = ctx.getApi(LocationService.class);
        // The point is built as (longitude, latitude), so getX is longitude. isWithinRange and the
        // row binding rely on that order.
        record.theGeom = ls.getSpatialReference().createPoint(new Coordinate(location.getLongitude(), location.getLatitude()));

        record.setLabel(checkpoint.name);
        record.setCheckpoint(checkpoint.syncId);

        // The id returned by insert is the key uploadRecord uses to find or create this record's
        // sync task.
        record.id = patrolCheckpointRecordFragment.insert(record);
        return record;
    }

    /**
     * Loads the request info (only if not yet set) and the record store. It runs after bindViews,
     * which only reads argument and registers listeners, so both are in place before any click
     * handler needs them.
     */
    private void initRepository() {
        ApiImplContext apis = apiImplContext();
        if (apis == null) return;
        // Both calls return the same cached AuthManager once the lookup succeeds.
        getLocationService();
        AuthManager locationService = getLocationService();

        if(recordStore == null && locationService != null) {
            recordStore = locationService.getRequest();
        }

        patrolCheckpointRecordFragment = BaseFragment.repository(apis, PatrolCheckpointRecord.class);
    }

    /**
     * Used by the bulk upload of pending rows. A record that already has a task id gets
     * cancelSyncTask on that id; otherwise uploadRecord finds or creates its task. No callback is
     * passed, so no delayed reread follows.
     */
    public void autoUpload(PatrolCheckpointRecord record){
        SyncRecordStore syncTaskStore = checkSync();
        if(syncTaskStore == null) return;
        if(record.syncTaskId != null){
            cancelSyncTask(record, null);
        }else{
            uploadRecord(record, null);
        }
    }
    /**
     * Looks up a sync task already filed under the "patrolCheckpointRecords" uri and this record
     * id. If one exists, its id is written to the record and cancel is called on it. Otherwise a
     * POST task titled with the patrol string is inserted. Both branches persist the task id with
     * update(record, "syncTaskId") before the callback runs, so later reads see it.
     */
    private void uploadRecord(PatrolCheckpointRecord record, SyncCallback callback) {
        SyncRecordStore syncTaskStore = checkSync();
        if (syncTaskStore == null) return;

        Iterator<? extends SyncRecord> taskIterator = syncTaskStore.query(
                "patrolCheckpointRecords", record.id);
        if (taskIterator.hasNext()) {
            try {
                record.syncTaskId = taskIterator.next().getId();
                patrolCheckpointRecordFragment.update(record, "syncTaskId");
                syncTaskStore.cancel(record.syncTaskId);
                if (callback != null) {
                    callback.onComplete();
                }
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        } else {
            try {
                String taskTitle = getString(R.string.sync_tag_patrol_checkpoint_record);
                record.syncTaskId = syncTaskStore.insert(taskTitle, null, null, HttpClient.HttpMethod2.POST,
                        "patrolCheckpointRecords", record.id);
                patrolCheckpointRecordFragment.update(record, "syncTaskId");
                if (callback != null) {
                    callback.onComplete();
                }
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }
    }

    /**
     * Fills the header from argument and wires the buttons. Each lookup is checked with
     * instanceof, so a layout lacking a view just skips that part.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        View name = view.findViewById(R.id.checkpoint_name);
        if (name instanceof TextView) {
            ((TextView) name).setText(argument.getCheckpoint().name);
        }

        View buffer = view.findViewById(R.id.checkpoint_buffer);
        if (buffer instanceof TextView) {
            ((TextView) buffer).setText(argument.getCheckpoint().getDistance() + "");
        }

        View plan = view.findViewById(R.id.checkpoint_plan);
        if(plan instanceof TextView){
            ((TextView) plan).setText(argument.getSlotCount() + "/" + argument.getCheckpoint().getEffectiveCount());
            // Green once the slot count reaches the effective count: 3/3 or 4/3 is green, and 2/3
            // is red.
            if(argument.getSlotCount() >= argument.getCheckpoint().getEffectiveCount()){
                ((TextView) plan).setTextColor( 0xFF03A328);
            }else{
                ((TextView) plan).setTextColor( 0xFFFF0000);
            }
        }

        View today = view.findViewById(R.id.checkpoint_today_statue);
        if (today instanceof TextView) {
            TextView todayView = (TextView) today;
            if (argument.isInRange()) {
                todayView.setText(getString(R.string.app_patrol_checkpoint_record_today_check));
                todayView.setTextColor(0xFF03A328);
            } else {
                todayView.setText(getString(R.string.app_patrol_checkpoint_record_today_uncheck));
                todayView.setTextColor(0xFFFF0000);
            }
        }
        View todayUploaded = view.findViewById(R.id.checkpoint_today_upload_statue);
        if(todayUploaded instanceof TextView){
            TextView todayUploadedStatue = (TextView) todayUploaded;
            int statue = argument.getUploadState();
            // Upload state 1 shows the uploaded string in green, and -1 shows the not-uploaded
            // string in red. Any other value shows the third string in amber.
            if(statue == 1){
                todayUploadedStatue.setText(getString(R.string.app_patrol_checkpoint_record_today_uploaded));
                todayUploadedStatue.setTextColor(0xFF03A328);
            }else if(statue == -1){
                todayUploadedStatue.setText(getString(R.string.app_patrol_checkpoint_record_today_disupload));
                todayUploadedStatue.setTextColor(0xFFFF0000);
            }else{
                todayUploadedStatue.setText(getString(R.string.app_patrol_checkpoint_record_today_upload_some));
                todayUploadedStatue.setTextColor(0xFFFFC107);
            }
        }

        View recycle = view.findViewById(R.id.recycle_checkpoint_record_detail);
        if (recycle instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) recycle;
            // With no label states the list is hidden and adapter stays null. Check-ins made later
            // are then stored but not listed on this screen.
            if (argument.getLabelStates().size() != 0) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                if (argument.getLabelStates() != null) {
                    adapter = new RecordAdapter(getContext(), argument.getLabelStates());
                    recyclerView.setAdapter(adapter);
                }
            }else{
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }

        View btnCheck = view.findViewById(R.id.checkpoint_check);
        if (btnCheck instanceof Button) {
            ((Button) btnCheck).setOnClickListener(v -> onCheckClick(v));
        }

        View btnUpload = view.findViewById(R.id.checkpoint_upload);
        if (btnUpload instanceof Button) {
            ((Button) btnUpload).setOnClickListener(v -> onUploadClick(v));
        }

        // The navigator icon is made visible only when a TrackingController API is registered.
        View entityNavigator = view.findViewById(R.id.entity_navigator);
        if (entityNavigator instanceof ImageView) {
            TrackingController trackingController = apiImplContext().getApi(TrackingController.class);
            if (trackingController != null) {
                entityNavigator.setVisibility(View.VISIBLE);
                entityNavigator.setOnClickListener(v -> startNavigation(trackingController, v));
            }
        }
    }

    /**
     * Calls cancel on the record's current task id without looking the task up. The callback runs
     * only if cancel throws no SQLException.
     */
    private void cancelSyncTask( final PatrolCheckpointRecord record, final SyncCallback callback) {
        SyncRecordStore syncTaskStore = checkSync();
        if (syncTaskStore == null) return;
        try {
            syncTaskStore.cancel(record.syncTaskId);
            if (callback != null) {
                callback.onComplete();
            }
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    /**
     * Needs a checkpoint with a point geometry; otherwise it returns silently. A controller whose
     * status is neither 0 nor 1 is stopped before it is reconfigured and started. The toast is
     * posted through the API context after start returns.
     */
    private void startNavigation(TrackingController t, View view) {
        PatrolCheckpoint checkpoint = argument.getCheckpoint();
        if (checkpoint == null) return;
        Point geom = checkpoint.geometry;
        if (geom == null) {
            return;
        }
        try {
            int status = t.getStatus();
            if (status != 0 && status != 1) {
                t.stop();
            }
            t.configure(0, 1, "", geom, 6f);
            t.start();
            ApiImplContext apiImplContext = apiImplContext();
            apiImplContext.post(() -> dismissLoadingAndUpdate());
        } catch (IllegalStateException e) {
            // the controller rejected the request in its current state; ignore
        }
    }

    /**
     * The positive button passes null to the callback and then dismisses. A cancel button exists
     * only when showCancel is set. The built dialog is kept in the dialog field so showDialog can
     * replace it.
     */
    private void buildDialog(String title, String msg, final ResultCallback finalListener, boolean showCancel) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = title;
        builder.message = msg;
        builder.positiveText = getString(R.string.Sure);
        builder.positiveListener = (dialog1, which) -> {
            if (finalListener != null) {
                finalListener.onResult(null);
            }
            dialog1.dismiss();
        };
        if (showCancel) {
            builder.negativeText = getString(R.string.Cancel);
            builder.negativeListener = (dialog1, which) -> dialog1.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Assumes the checkpoint and its geometry are non-null, with X as longitude and Y as latitude.
     * Location.distanceBetween writes the distance in metres into distance[0].
     */
    private boolean isWithinRange(Location loc){
        double curLat = loc.getLatitude();
        double curLng = loc.getLongitude();

        PatrolCheckpoint checkpoint = argument.getCheckpoint();
        double checkpointLng = checkpoint.geometry.getX();
        double checkpointLat = checkpoint.geometry.getY();

        float[] distance = new float[]{0};
        Location.distanceBetween(checkpointLat, checkpointLng, curLat, curLng, distance);
        // The boundary is inclusive. With a buffer of 15, a fix 12.4 m or exactly 15 m away counts
        // as inside, and 15.1 m does not. A checkpoint without a buffer is never in range.
        return checkpoint.getDistance() != null && distance[0] <= checkpoint.getDistance();
    }

    /**
     * Returns null when no AuthManager API is registered, and then the lookup is tried again on
     * the next call.
     */
    private AuthManager getLocationService(){
        if(locationService == null) {
            locationService = apiImplContext().getApi(AuthManager.class);
        }
        return locationService;
    }

    /**
     * Shows a non-cancelable spinner that closes itself after duration milliseconds through the
     * root view's message queue. It is not stored in the dialog field, so showDialog never
     * dismisses it. Without a view, nothing is shown.
     */
    private void showWaitDialog(long duration){
        View rootView = getView();
        if(rootView == null) return;

        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle(getString(R.string.app_wait));
        dialog.setMessage(getString(R.string.app_wait_msg));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        rootView.postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, duration);
    }

    /**
     * Checks run in this order: GPS provider on, face-record authorization, a last known fix, then
     * distance. Failure dialogs have no cancel button except the out-of-range one, whose confirm
     * opens navigation. Success uses the four-argument showDialog, so it has a cancel button, and
     * only confirming uploads.
     */
    private void onCheckClick(View view) {
        String title = null;
        String msg = null;
        boolean showCancel = false;
        ResultCallback listener = null;
        Location loc;
        if (isGpsEnabled()) {
            // Authorized users are sent to the navigation fragment for this checkpoint, and no
            // record is made here.
            if(isAuthorized(PATROL_CHECKPOINT_RECORD_FACE, AuthChecker.HttpMethod.POST)){
                Fragment nextFragment = PatrolCheckpointRecordNavigationFragment.newStance(argument.getCheckpoint());
                loadFragment(nextFragment, true);
                return;
            }
            loc = getLastLocation();
            if (loc != null) {
                if(!isWithinRange(loc)){
                    title = getString(R.string.app_check_fail);
                    msg = getString(R.string.app_check_fail_msg3);
                    showCancel = true;
                    listener = s -> openNavigation(s);
                }else {
                    // A null result means the API context, request info or store was missing,
                    // which reports the second failure message.
                    final PatrolCheckpointRecord record = createRecord(loc);
                    if (record != null) {
                        // The row is added before the dialog appears, so it is listed even if the
                        // user cancels the upload.
                        updateAdapter(record);
                        showDialog(getString(R.string.app_check_success), getString(R.string.app_check_success_msg1), view, s -> {
                            onRecordUploaded(record, view, s);
                        });
                        return;
                    } else {
                        title = getString(R.string.app_check_fail);
                        msg = getString(R.string.app_check_fail_msg2);
                    }
                }
            } else {
                title = getString(R.string.app_check_fail);
                msg = getString(R.string.app_check_fail_msg);
            }
        } else {
            title = getString(R.string.app_check_gps_title);
            msg = getString(R.string.app_check_gps_msg);
        }
        showDialog(title, msg, showCancel, view, listener);
    }

    /**
     * Five seconds after a successful upload call, rereads the record so the row shows whatever
     * sync state the store holds by then.
     */
    private void postReload(View view, PatrolCheckpointRecord record){
        view.postDelayed(()->{
            reloadRecord(record);
        }, 5000);
    }

    /**
     * Queues every row not yet marked uploaded, then posts a refresh and toast. refreshAll
     * recomputes each row from the in-memory record's sync field rather than rereading the store.
     */
    private void uploadAllPending(View view, String s){
        showWaitDialog(1_000L);
        final RecordAdapter adapter = this.adapter;
        if(adapter != null) {
            for(RecordHolderItem item : adapter.items){
                if(item.uploaded) continue;
                final PatrolCheckpointRecord record = item.record;
                autoUpload(record);
            }
        }
        view.post(()-> showUploadSuccessToast());
    }

    /**
     * The five-second wait dialog spans the five-second delay in postReload. That delay starts
     * only once uploadRecord succeeds and runs the callback.
     */
    private void onRecordUploaded(PatrolCheckpointRecord record, View view, String s) {
        showWaitDialog(5000L);
        uploadRecord(record, () -> {
            postReload(view, record);
        });
    }

    /**
     * Null when no fix is known, which onCheckClick reports as a failure.
     */
    private Location getLastLocation() {
        LocationService locationService = apiImplContext().getApi(LocationService.class);
        return locationService.getLastKnownLocation();
    }
    private void updateAdapter(PatrolCheckpointRecord record) {
        final RecordAdapter adapter = this.adapter;
        if(adapter == null) return;
        adapter.addOrUpdateRecord(record);
    }

    /**
     * When online, confirming uploads all pending rows. When offline, the dialog only informs, and
     * its listener does nothing.
     */
    private void onUploadClick(final View view) {
        String title = null;
        String msg = null;
        ResultCallback listener = null;
        if (isNetworkAvailable()) {
            title = getString(R.string.app_record_upload);
            msg = getString(R.string.app_record_upload_msg);
            listener = s -> uploadAllPending(view, s);
        } else {
            title = getString(R.string.app_net_title);
            msg = getString(R.string.app_net_title_msg);
            listener = s ->{};
        }
        showDialog(title, msg, view, listener);
    }

    private void openNavigation(String result) {
        Fragment nextFragment = PatrolCheckpointRecordNavigationFragment.newStance(argument.getCheckpoint());
        loadFragment(nextFragment, true);
    }

    /**
     * Checks only the GPS provider, so a device with only network location on counts as disabled.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isNetworkAvailable() {
        NetworkChecker networkChecker = new NetworkChecker(apiImplContext().getContext());
        return networkChecker.isNetworkAvailable();
    }

    /**
     * This is the only place argument is set. A fragment built any other way shows an unbound
     * layout.
     */
    public static PatrolCheckpointRecordDetailFragment newStance(PatrolCheckpointRecordFragment.RecordInfo argument){
        PatrolCheckpointRecordDetailFragment fragment = new PatrolCheckpointRecordDetailFragment();
        fragment.argument = argument;
        return fragment;
    }

    /**
     * Only shows the navigation toast. startNavigation posts it after the tracker starts.
     */
    private void dismissLoadingAndUpdate(){
        Toast.makeText(getContext(), R.string.navigator_toast, Toast.LENGTH_SHORT).show();
    }

    private void showUploadSuccessToast(){
        if(adapter != null){
            adapter.refreshAll();
        }
        Toast.makeText(getContext(), getString(R.string.app_record_upload_msg2), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol_checkpoint_record_detail, container, false);
        if (argument != null) {
            bindViews(view);
            initRepository();
        }
        return view;
    }

    /**
     * Convenience form that always includes a cancel button.
     */
    public void showDialog(String title, String msg, final View view, final ResultCallback listener) {
        showDialog(title, msg, true, view, listener);
    }

    /**
     * Dismisses and drops the previous tracked dialog right away. The new one is built on the
     * view's queue, so the current click handling finishes first.
     */
    public void showDialog(final String title, final String msg, boolean showCancel, final View view, final ResultCallback listener) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        view.post(() -> buildDialog(title, msg, listener, showCancel));
    }


    /**
     * Dialog confirmation callback. buildDialog always passes null as the result.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Run by uploadRecord and cancelSyncTask only after their store call succeeds.
     */
    public interface SyncCallback{
        void onComplete();
    }

    /**
     * Row state for one record. uploaded mirrors whether record.sync is set each time
     * refreshUploadState runs. hasPhoto is fixed at construction, and setRecord does not recompute
     * it.
     */
    public static class RecordHolderItem {
        public PatrolCheckpointRecord record;
        public Boolean uploaded;
        public Boolean hasPhoto;

        public RecordHolderItem(PatrolCheckpointRecord record, Boolean uploaded) {
            this.record = record;
            this.uploaded = uploaded;
            hasPhoto = record.getPhoto() != null;
        }

        public void setRecord(PatrolCheckpointRecord record){
            this.record = record;
            refreshUploadState();
        }

        public void refreshUploadState(){
            uploaded = record.sync != null;
        }
    }

    /**
     * A raw RecyclerView.Adapter: the typed onBindViewHolder does the work and the override casts
     * to it. The cast holds because onCreateViewHolder only creates ItemHolder.
     */
    public class RecordAdapter extends RecyclerView.Adapter {
        public List<RecordHolderItem> items = new ArrayList<>();
        public Context context;
        public class ItemHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView timestamp;
            public TextView location;
            public TextView inside;
            public TextView uploadStatus;
            public ImageView photo;
            public ItemHolder(View itemView) {
                super(itemView);
                root = itemView;
                timestamp = itemView.findViewById(R.id.cpr_timestamp);
                location = itemView.findViewById(R.id.cpr_location);
                inside = itemView.findViewById(R.id.cpr_inside);
                uploadStatus = itemView.findViewById(R.id.cpr_upload_statue);
                photo = itemView.findViewById(R.id.cpr_timestamp_photo);
            }
        }

        public void refreshAll(){
            for(RecordHolderItem item : items){
                item.refreshUploadState();
            }
            notifyDataSetChanged();
        }
        public void addOrUpdateRecord(PatrolCheckpointRecord record){

            // Only the newest entry (index 0) is compared by uuid. A match replaces that entry's
            // record, and anything else is inserted at the top, including when the list is empty.
            // bindViews only creates the adapter when records exist, so updateAdapter does nothing
            // before that.
            final RecordHolderItem firstItem = items.isEmpty() ? null : items.get(0);
            if(firstItem != null && firstItem.record.syncId.equals(record.syncId)){
                firstItem.setRecord(record);
            }else{
                items.add(0, new RecordHolderItem(record, record.sync != null));
            }
            notifyDataSetChanged();
        }

        /**
         * Keeps only entered records. Not-uploaded ones are inserted at the front and uploaded
         * ones appended, so a map iterated as A (false), B (true), C (false) gives C, A, B. Order
         * within each group follows the map's iteration order.
         */
        public RecordAdapter(Context context, Map<PatrolCheckpointRecord, Boolean> records)  {
            for(Map.Entry<PatrolCheckpointRecord, Boolean> itr : records.entrySet()) {
                if (itr.getKey().isEnter()) {
                    if(!itr.getValue()){
                        items.add(0, new RecordHolderItem(itr.getKey(), false));
                    }else{
                        items.add(new RecordHolderItem(itr.getKey(), true));
                    }
                }
            }
            this.context = context;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the context given to the constructor.
            View view = LayoutInflater.from(context).inflate(R.layout.item_patrol_checkpoint_record_detail, parent, false);
            return new ItemHolder(view);
        }

        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(ItemHolder holder, int position) {
            final RecordHolderItem item = items.get(position);
            // Each coordinate keeps at most the first six characters of its string form:
            // 116.397128 shows as 116.39, and 39.9 stays whole.
            String lng = item.record.theGeom.getX()+"";
            String lat = item.record.theGeom.getY()+"";
            holder.timestamp.setText(item.record.timestamp.toString());
            holder.location.setText(lng.substring(0, lng.length() < 7 ? lng.length() : 6) + "," +
                    lat.substring(0, lat.length() < 7 ? lat.length() : 6));
            if(item.record.isEnter()){
                holder.inside.setText(getString(R.string.inside));
            }else{
                holder.inside.setText(getString(R.string.outside));
            }
            if(item.hasPhoto){
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setOnClickListener( view -> {
                    openRecordDeal(item, view);
                });
            }else{
                holder.photo.setVisibility(View.INVISIBLE);
            }
            // Uploaded rows disable the status view so it takes no taps. Only unuploaded rows get
            // the re-upload tap listener.
            if(item.uploaded){
                holder.uploadStatus.setText(getString(R.string.app_uploaden));
                holder.uploadStatus.setTextColor(0xFFFFFFFF);
                holder.uploadStatus.setEnabled(false);
            }else{
                holder.uploadStatus.setText(getString(R.string.app_unuploaden));
                holder.uploadStatus.setTextColor(0xFFFF0000);
                holder.uploadStatus.setEnabled(true);
                bindReuploadClick(item, holder.uploadStatus);
            }
            // Every row, uploaded or not, offers the long-press re-upload dialog.
            bindLongClick(item, holder.root);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder((ItemHolder) holder, position);
        }

        private void bindReuploadClick(final RecordHolderItem item, final TextView uploadStatus) {
            if (item == null || uploadStatus == null) return;
            uploadStatus.setOnClickListener(v -> showReuploadChoice(uploadStatus,item, v));
        }

        /**
         * Opens a RecordDealFragment on this row's record. It is reachable only from rows whose
         * photo icon is visible.
         */
        private void openRecordDeal(RecordHolderItem item, View view) {
            final RecordDealFragment fragment = new RecordDealFragment();
            fragment.setData(item.record);
            loadFragment(fragment, true);
        }

        private void bindLongClick(final RecordHolderItem item, final View button) {
            if (item == null || button == null) return;
            button.setOnLongClickListener(view -> {
                onRecordLongClick(item, button, view);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Asks the user to confirm a forced re-upload of the row; confirming runs retryUploadTask.
         */
        private void onRecordLongClick(final RecordHolderItem item, final View rootView, View view) {

            DialogBuilder.Builder builder =new DialogBuilder.Builder(getContext());
            builder.title = getString(R.string.app_reupload_record);
            builder.message = getString(R.string.app_reupload_record_msg);

            builder.setPositiveButton(R.string.Sure, (dialog, which) -> retryUploadTask(item, rootView, dialog, which));

            builder.negativeText = getString(R.string.Cancel);
            builder.negativeListener = (dialog, which) -> {
                dialog.dismiss();
            };
            builder.create().show();
        }

        /**
         * Clears the record's sync mark and saves it first, so the record counts as not uploaded
         * even when it has no task id and the method stops there. If the stored task is gone, or
         * is not a POST to "patrolCheckpointRecords", the id is cleared and uploadRecord runs;
         * that call can still find another task filed under the same record id. A matching task
         * gets cancelSyncTask. In every case the callback checks the stored record two seconds
         * later.
         */
        private void retryUploadTask( final RecordHolderItem item,  final View button, DialogInterface dialog, int which) {
            dialog.dismiss();

            // Without a store, nothing is changed, not even sync.
            if (patrolCheckpointRecordFragment == null) {
                return;
            }
            item.record.sync = null;
            patrolCheckpointRecordFragment.update(item.record, "sync");
            if (item.record.syncTaskId == null) {
                return;
            }
            SyncRecordStore syncTaskStore = checkSync();
            if (syncTaskStore == null) return;
            SyncRecord task = syncTaskStore.get(item.record.syncTaskId);
            SyncCallback callback = () -> scheduleReuploadItem(button, item);
            if (task == null) {
                item.record.syncTaskId = null;
                patrolCheckpointRecordFragment.update(item.record, "syncTaskId");
                uploadRecord(item.record, callback);
                Toast.makeText(context, R.string.is_create_task, Toast.LENGTH_SHORT).show();
            } else {
                String url = task.getUri();
                HttpClient.HttpMethod2 method = task.getDirection();
                if (url.equals("patrolCheckpointRecords") && method.equals(HttpClient.HttpMethod2.POST)) {
                    cancelSyncTask(item.record, callback);
                    Toast.makeText(context, R.string.is_trying_upload, Toast.LENGTH_SHORT).show();
                } else {
                    // the existing task does not upload this record, so create a new one
                    item.record.syncTaskId = null;
                    patrolCheckpointRecordFragment.update(item.record, "syncTaskId");
                    uploadRecord(item.record, callback);
                    Toast.makeText(context, R.string.is_create_task, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Tap handler for an unuploaded row's status view; confirming runs onReuploadConfirmed.
         */
        private void showReuploadChoice(final TextView uploadStatus, final RecordHolderItem item, View view) {

            DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
            builder.title = getString(R.string.app_patrol_checkpoint_record_reupload);
            builder.message = getString(R.string.app_patrol_checkpoint_record_reupload_select);
            builder.setPositiveButton(R.string.Sure, (dialog, which) -> onReuploadConfirmed(uploadStatus,item,dialog,which));
            builder.negativeText = getString(R.string.Cancel);
            builder.negativeListener = (dialog, which) -> {
                dialog.dismiss();
            };
            builder.create().show();
        }

        /**
         * onReuploadItem rereads the record two seconds after the sync call succeeded, posting
         * through the row's root view.
         */
        private void scheduleReuploadItem(View view, RecordHolderItem item){
            view.postDelayed(()->{
                onReuploadItem(item, view);
            }, 2000);
        }

        private void scheduleReuploadResult(TextView uploadStatus, RecordHolderItem item){
            uploadStatus.postDelayed(()->{
                onReuploadResult(item, uploadStatus);
            }, 2000);
        }

        /**
         * Rereads the record by id, and a missing record or null sync counts as failure. On
         * success it finds the status view inside the row root and updates its text and color.
         * item.record itself is not replaced.
         */
        private void onReuploadItem(RecordHolderItem item, View view){
            PatrolCheckpointRecord refreshed = patrolCheckpointRecordFragment.get(item.record.id);
            boolean uploaded = refreshed != null && refreshed.sync != null;
            if (uploaded) {
                item.uploaded = true;
                final TextView uploadStatusView = view.findViewById(R.id.cpr_upload_statue);
                uploadStatusView.setTextColor(0xFFFFFFFF);
                uploadStatusView.setText(getString(R.string.app_uploaden));
                Toast.makeText(getContext(), getString(R.string.app_patrol_checkpoint_record_reupload_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.app_patrol_checkpoint_record_reupload_error), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same check as onReuploadItem, but it updates the status view it was given directly.
         */
        private void onReuploadResult(RecordHolderItem item, TextView uploadStatus){
            PatrolCheckpointRecord refreshed = patrolCheckpointRecordFragment.get(item.record.id);
            boolean uploaded = refreshed != null && refreshed.sync != null;
            if (uploaded) {
                item.uploaded = true;
                uploadStatus.setTextColor(0xFFFFFFFF);
                uploadStatus.setText(getString(R.string.app_uploaden));
                Toast.makeText(getContext(), getString(R.string.app_patrol_checkpoint_record_reupload_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.app_patrol_checkpoint_record_reupload_error), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A record with no task id gets uploadRecord; one with a task id has that task passed to
         * cancelSyncTask. Unlike retryUploadTask, record.sync is left unchanged.
         */
        private void onReuploadConfirmed(final TextView uploadStatus, final RecordHolderItem item, DialogInterface dialog,int which) {
            showWaitDialog(1_000L);
            SyncCallback callback = () -> scheduleReuploadResult(uploadStatus, item);
            if(item.record.syncTaskId == null){
                uploadRecord(item.record, callback);
            }else {
                cancelSyncTask(item.record, callback);
            }
            dialog.dismiss();
        }

    }

}
