/*
 * Lists the enabled, undeleted checkpoints of the teams of the ranger matching the current user,
 * each with a summary of that user's entry records in the checkpoint's cycle around a chosen time.
 * syncCheckpoints finds the ranger, queries the checkpoints and then each one's records, folds
 * them into CheckpointRecord tallies with bindRecords and posts the list to RecordAdapter through
 * handler. Reloads are posted to PatrolCheckPointHandler on resume, after a date pick, after a
 * confirmed sync and when the list is back on top. The sync dialog queues SyncRecordStore entries,
 * tracked in pendingIds until a succeeded sync record or a delayed status check clears them.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.PatrolCheckPointHandler;
import com.rallatra.patrol.PatrolCheckpoint;
import com.rallatra.patrol.PatrolCheckpointRecord;
import com.rallatra.patrol.PatrolRanger;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.PatrolCheckpointRecordCallback;
import com.apps.lifecycle.PickerOptions;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.TimePickerImpl;
import com.apps.lifecycle.TimePickerView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class PatrolCheckpointRecordFragment extends BaseFragment {

    /**
     * Indeterminate, non-cancelable dialog from showWaitDialog; a new one replaces any still
     * showing, and it is closed by a delayed post on the root view or in onDestroy.
     */
    public ProgressDialog waitDialog;
    public RecyclerView recyclerView;
    /**
     * Built on the first updateList and reused afterwards, with only its list contents swapped
     * through setRecords.
     */
    public RecordAdapter adapter;

    /**
     * authManager and authInfo are filled lazily by getAuthManager and auth(); syncCheckpoints
     * also overwrites authInfo with a fresh request on every load.
     */
    public AuthManager authManager;
    /**
     * Assigned in syncCheckpoints before the per-checkpoint record queries, so it is null until
     * the first load runs.
     */
    public EntityStore<PatrolCheckpointRecord> checkpointRecordStore;
    public AuthRequestInfo authInfo;

    /**
     * Non-null only between syncRegisterObserver in onResume and syncUNRegisterObserver in
     * onPause, so the listener is attached to checkSync() only while the fragment is resumed.
     */
    public SyncRecordStore.ApiCallbackListener syncObserver;
    /**
     * Ids returned by SyncRecordStore.insert for syncs started here; an id leaves by value when
     * onSyncRecordChanged sees its succeeded record or checkSyncResult finds it synced.
     */
    public List<Long> pendingIds = new ArrayList<>();

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; list updates, toasts and the delayed sync check run through it, and onDestroy
     * drops whatever is still queued.
     */
    public Handler handler = new Handler();

    /**
     * Formats the date label, and through that label's text also the bracketed time in the tag of
     * a record download sync entry.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SS",
            Locale.getDefault()
    );

    public TextView dateValueView;
    /**
     * Reference time for every window: the month queried in onDownloadClick and each
     * CheckpointRecord's cycleWindow and periodWindow are derived from it; it defaults to now
     * wherever it is null before use.
     */
    public Timestamp selectedTime;

    /**
     * The detail screen is added over this one, which stays resumed: checkpoints are reloaded when
     * the list is on top again.
     */
    public final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        // Reloads only when the fragment in android.R.id.widget_frame is this one, so a back-stack
        // change that leaves another fragment on top does nothing here.
        if (getFragmentManager() != null && getFragmentManager().findFragmentById(android.R.id.widget_frame) == this) {
            PatrolCheckPointHandler.getInstance().post(this::syncCheckpoints);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingIds.clear();
        // Paired with the removal in onDestroy, so the listener stays registered for the
        // fragment's whole life.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_patrol_checkpoint_record,
                container,
                false
        );

        recyclerView = root.findViewById(R.id.recycle_checkpoint_record);
        dateValueView = root.findViewById(R.id.set_date_value);

        // The field lives on the instance, so a time picked earlier survives a view recreation and
        // is shown again instead of now.
        if (selectedTime == null) {
            selectedTime = new Timestamp(System.currentTimeMillis());
        }
        dateValueView.setText(dateFormat.format(selectedTime));

        // The set_date button opens the sync dialog, while tapping the date label itself opens the
        // picker.
        root.findViewById(R.id.set_date).setOnClickListener(this::onSetDateClick);
        root.findViewById(R.id.set_date_value).setOnClickListener(this::showDatePicker);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        PatrolCheckPointHandler.getInstance();

        return root;
    }

    /**
     * Static entry that forwards a sync record to the private onSyncRecordChanged, letting code
     * outside this class deliver sync events.
     */
    public static void dispatchSyncRecord(PatrolCheckpointRecordFragment fragment, SyncRecord record) {
        fragment.onSyncRecordChanged(record);
    }

    /**
     * Static bridge to loadFragment, used by RecordAdapter.onItemClick to open the detail screen.
     */
    public static void openFragment(PatrolCheckpointRecordFragment fragment, Fragment target, boolean addToBackStack) {
        fragment.loadFragment(target, addToBackStack);
    }

    /**
     * Seeds the picker with selectedTime, or now when none is set, shows all six fields from year
     * to second, and sends the chosen date to onDateSelected.
     */
    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = selectedTime == null
                ? System.currentTimeMillis()
                : selectedTime.getTime();
        calendar.setTimeInMillis(currentTimeMillis);

        PickerOptions option = new PickerOptions(2);
        option.context = view.getContext();
        option.listener = (date, v) -> onDateSelected(date, v);
        option.date = calendar;
        option.type = new boolean[]{true, true, true, true, true, true};

        String labelYear = getString(R.string.patrol_check_point_record_year);
        String labelMonth = getString(R.string.patrol_check_point_record_month);
        String labelDay = getString(R.string.patrol_check_point_record_day);
        String labelHour = getString(R.string.patrol_check_point_record_hours);
        String labelMin = getString(R.string.patrol_check_point_record_mins);
        String labelSecond = getString(R.string.patrol_check_point_record_seconds);

        option.labelYear = labelYear;
        option.labelMonth = labelMonth;
        option.labelDay = labelDay;
        option.labelHours = labelHour;
        option.labelMinutes = labelMin;
        option.labelSeconds = labelSecond;

        option.lineSpacing = 1.2f;
        option.startYear = 0;
        option.startMonth = 0;
        option.startDay = 0;
        option.startHour = 0;
        option.startMinute = 0;
        option.startSecond = 0;
        option.cyclic = false;
        option.textColor = -14373475;

        TimePickerView timePickerView = new TimePickerImpl(option);
        timePickerView.decorView = view;
        timePickerView.show();
    }

    private void onSetDateClick(View view) {
        showSyncDialog();
    }

    /**
     * Offers three choices: download the month's records through onDownloadClick, queue a ranger
     * sync through onChangeClick, or cancel. No dialog appears once the view is gone, because the
     * download handler needs the root view to read the date label.
     */
    private void showSyncDialog() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(
                this.getActivity()
        );
        dialogBuilder.title = getString(R.string.patrol_checkpoint_data);
        dialogBuilder.message = getString(R.string.patrol_checkpoint_download_data);
        dialogBuilder.positiveText = getString(R.string.patrol_checkpoint_sync);
        dialogBuilder.positiveListener =
                (dialog, which) -> PatrolCheckpointRecordFragment.this.onDownloadClick(
                        rootView,
                        dialog,
                        which
                );
        dialogBuilder.neutralText = getString(R.string.Change);
        dialogBuilder.neutralListener =
                (dialog, which) -> PatrolCheckpointRecordFragment.this.onChangeClick(
                        dialog,
                        which
                );
        dialogBuilder.negativeText = getString(R.string.Cancel);
        dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();

        dialogBuilder.create().show();
    }

    /**
     * Queues a sync entry for the current user's records in the calendar month of selectedTime,
     * tagged with the label text. When selectedTime is null it is set to now, the label is updated
     * and a toast is shown, and the method returns before queueing anything or dismissing the
     * dialog.
     */
    private void onDownloadClick(View root, DialogInterface dialog, int which) {
        if (selectedTime == null) {
            selectedTime = new Timestamp(System.currentTimeMillis());
            dateValueView = root.findViewById(R.id.set_date_value);
            dateValueView.setText(dateFormat.format(selectedTime));
            Toast.makeText(
                    getContext(),
                    getString(R.string.patrol_checkpoint_time_change),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The deprecated Timestamp constructor takes years since 1900 and a zero-based month, both
        // copied from selectedTime, so start is midnight on day 1 of that month; for end, month
        // index 10 (November) plus one with day 0 gives 30 November 23:59:59, and month index 11
        // plus one rolls into the next year before day 0 steps back to 31 December.
        Timestamp start = new Timestamp(
                selectedTime.getYear(),
                selectedTime.getMonth(),
                1,
                0,
                0,
                0,
                0
        );
        // 下个月的第 0 天即本月最后一天
        Timestamp end = new Timestamp(
                selectedTime.getYear(),
                selectedTime.getMonth() + 1,
                0,
                23,
                59,
                59,
                0
        );
        // Filters records by signature equal to the user id and timestamp between start and end,
        // inclusive at both ends.
        Query auth = apiImplContext().getService(Query.class)
                .and("signature", Query.Condition.Operator.EQ, auth().getUserId())
                .and("timestamp", Query.Condition.Operator.GTE, start)
                .and("timestamp", Query.Condition.Operator.LTE, end);

        // Rereads the label so the entry's tag shows exactly the text on screen, formatted with
        // dateFormat.
        TextView dateValueView = root.findViewById(R.id.set_date_value);
        uploadQuery(dateValueView.getText().toString(), auth);

        dialog.dismiss();
    }

    /**
     * Stores the pick, refreshes the label on the picker view and posts a reload so every
     * CheckpointRecord is rebuilt with windows from the new time.
     */
    private void onDateSelected(Date date, View view) {
        selectedTime = new Timestamp(date.getTime());
        if (dateValueView != null) {
            // Posted to the picker view so the text change runs on that view's thread.
            view.post(this::refreshDateText);
        }
        PatrolCheckPointHandler.getInstance().post(this::syncCheckpoints);
    }

    private void refreshDateText() {
        dateValueView.setText(dateFormat.format(selectedTime));
    }

    /**
     * Shows a toast, queues the ranger sync through uploadChange, then closes the dialog.
     */
    private void onChangeClick(DialogInterface dialog, int which) {
        Toast.makeText(
                getContext(),
                getString(R.string.patrol_checkpoint_change),
                Toast.LENGTH_SHORT
        ).show();
        uploadChange();
        dialog.dismiss();
    }

    /**
     * Counts only records whose error is SUCCEEDED, for the patrolRangers or
     * patrolCheckpointRecords tables, and whose id is still in pendingIds; removing the id means a
     * repeated notification for the same entry does nothing.
     */
    private void onSyncRecordChanged(SyncRecord record) {
        if (record == null) {
            return;
        }
        if (record.getError() != SyncError.SUCCEEDED) {
            return;
        }
        String tableName = record.getUri();
        if (tableName.equals("patrolRangers") || tableName.equals("patrolCheckpointRecords")) {
            Long id = record.getId();
            if (pendingIds.contains(id)) {
                pendingIds.remove(id);
                // Posted to handler so the success toast and reload start on the fragment's
                // thread.
                handler.post(this::updateView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued toasts, list updates and sync checks so none of them run after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the sync listener attached only while resumed; onResume attaches it again and
        // reloads.
        syncUNRegisterObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        syncRegisterObserver();
        PatrolCheckpointRecordFragment _self = this;
        // Reloads on every resume, including the first one after onCreateView.
        PatrolCheckPointHandler.getInstance().post(() -> _self.syncCheckpoints());
    }

    /**
     * Creates the callback when none exists and adds it to checkSync(); since
     * syncUNRegisterObserver nulls the field, each resume builds a new callback.
     */
    public void syncRegisterObserver() {
        if (syncObserver == null) {
            syncObserver = new PatrolCheckpointRecordCallback(this);
        }
        checkSync().addListener(syncObserver);
    }

    public void syncUNRegisterObserver() {
        if (syncObserver != null) {
            checkSync().removeListener(syncObserver);
            syncObserver = null;
        }
    }

    /**
     * Runs through handler after onSyncRecordChanged matches a pending id: toasts success and
     * posts a fresh load.
     */
    public final void updateView() {
        Toast.makeText(
                getContext(),
                getString(R.string.patrol_checkpoint_sync_success),
                Toast.LENGTH_SHORT
        ).show();
        PatrolCheckPointHandler.getInstance().post(this::syncCheckpoints);
    }

    /**
     * Caches the request from AuthManager in authInfo on first use and returns null when no
     * AuthManager is available; because syncCheckpoints refreshes authInfo on every load, later
     * calls return that newer request.
     */
    public AuthRequestInfo auth() {
        if (authInfo == null) {
            AuthManager authManager = getAuthManager();
            if (authManager == null) {
                return null;
            }
            authInfo = authManager.getRequest();
        }

        return authInfo;
    }

    /**
     * Looks up AuthManager through apiImplContext().getApi once and keeps it for later calls.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            authManager = apiImplContext().getApi(AuthManager.class);
        }

        return authManager;
    }

    /**
     * 这里取巡护端队伍列表，如果队伍列表为空的话则找不到
     * 这里会把队伍下所有启用且未删除的打卡点都查出来
     */
    private void syncCheckpoints() {
        // Each early return below leaves the list as it was; from the auth manager check onward
        // the loading dialog has already been posted and closes itself after its delay.
        ApiImplContext apiContext = apiImplContext();
        if (apiContext == null) {
            return;
        }

        View lastRoot = getView();
        if (lastRoot == null) {
            return;
        }
        // Posted to the root view so the dialog is built on the UI thread.
        lastRoot.post(() -> showLoading());

        AuthManager authManager = apiImplContext().getApi(AuthManager.class);
        if (authManager == null) {
            return;
        }
        authInfo = authManager.getRequest();
        if (authInfo == null) {
            return;
        }

        checkSync();

        EntityStore<PatrolCheckpoint> store = BaseFragment.repository(
                apiContext,
                PatrolCheckpoint.class
        );
        EntityStore<PatrolRanger> lastStore = BaseFragment.repository(apiContext, PatrolRanger.class);

        checkpointRecordStore = BaseFragment.repository(apiContext, PatrolCheckpointRecord.class);

        // The ranger is the one whose syncId equals the user id; its team ids decide which
        // checkpoints are listed.
        PatrolRanger ranger = lastStore.findBy("syncId", auth().getUserId());
        if (ranger == null) {
            return;
        }

        Set<UUID> rangerTeamIds = ranger.getTeamIds();
        // A null team set and an empty one show different toasts, each 2000 ms later, and neither
        // updates the list.
        if (rangerTeamIds == null) {
            handler.postDelayed(() -> showDownloadingToast(), 2_000);
            return;
        }
        /*
         * 增加多个 syncId 查询条件
         */
        Set<UUID> syncIds = rangerTeamIds;
        if (syncIds.size() == 0) {
            handler.postDelayed(() -> showNullToast(), 2_000);
            return;
        }

        if (selectedTime == null) {
            selectedTime = new Timestamp(System.currentTimeMillis());
        }

        // syncIdQueryExpression gathers one EQ condition per team id joined by or, and
        // queryExpression ANDs that group with the enabled and not-deleted group; two team ids t1
        // and t2 give (syncId = t1 or syncId = t2) and enabled = true and deleted = false.
        Query syncIdQueryExpression = apiContext.getService(Query.class);
        Query queryExpression = apiContext.getService(Query.class);

        for (UUID id : syncIds) {
            syncIdQueryExpression.or(
                    syncIdQueryExpression.condition("syncId", Query.Condition.Operator.EQ, id)
            );
        }
        queryExpression.and(syncIdQueryExpression.getCondition());
        Query conditionQuery = apiContext.getService(Query.class);
        conditionQuery.and("enabled", Query.Condition.Operator.EQ, true);
        conditionQuery.and("deleted", Query.Condition.Operator.EQ, false);
        queryExpression.and(conditionQuery.getCondition());
        assert store != null;

        Iterator<PatrolCheckpoint> iterator = store.get(queryExpression);
        // Stays true unless some checkpoint has at least one entry record in its cycle; then a
        // no-data toast follows 2000 ms later, while the list is still updated with the zero-count
        // rows.
        boolean empty = true;
        ArrayList<CheckpointRecord> lastInfo = new ArrayList<>();
        try {
            while (iterator.hasNext()) {
                PatrolCheckpoint checkpoint = iterator.next();

                // This is built from the same inputs as the record's own cycleWindow, so the fetched
                // records fall inside the range bindRecords slices.
                Timestamp[] cycleWindow = PatrolCheckpoint.CheckpointTimeWindow.rangeOf(
                        checkpoint.getCycle(),
                        selectedTime
                );

                // One query per checkpoint: the user's records for that checkpoint inside its
                // cycle window, newest first, so load time grows with the number of checkpoints.
                Query timeExpression = apiImplContext().getService(Query.class)
                        .and(
                                "signature",
                                Query.Condition.Operator.EQ,
                                auth().getUserId()
                        )
                        .and(
                                "checkpoint",
                                Query.Condition.Operator.EQ,
                                checkpoint.syncId
                        )
                        .and(
                                "timestamp",
                                Query.Condition.Operator.GTE,
                                cycleWindow[0]
                        )
                        .and(
                                "timestamp",
                                Query.Condition.Operator.LTE,
                                cycleWindow[1]
                        )
                        .orderBy("timestamp", Query.Order.Direction.DESC);
                Iterator<PatrolCheckpointRecord> rangeInfo
                        = checkpointRecordStore.get(timeExpression);

                // The constructor derives the windows from selectedTime, then bindRecords fills
                // labelStates and the counters from the iterator.
                CheckpointRecord record = new CheckpointRecord(checkpoint).bindRecords(rangeInfo);

                if (record.labelStates.size() != 0) {
                    empty = false;
                }

                lastInfo.add(record);
            }
        } catch (Exception e) {
            // Any failure inside the loop, including a store query, ends it early; the checkpoints
            // gathered so far are still posted to the list below, together with a toast.
            e.printStackTrace();
            lastRoot.post(() -> showSlowToast());
        }

        if (empty) {
            lastRoot.postDelayed(() -> showNoDataToast(), 2_000);
        }

        // Posted to handler so the adapter and RecyclerView are touched only on the fragment's
        // thread.
        handler.post(() -> updateList(lastInfo));
    }

    /**
     * Queues a sync entry for the patrolRangers table keyed by the user id and labelled with the
     * checkpoint_change string, then tracks it through authUpload. A null sync store gives a
     * network toast instead, and an SQLException from insert is only logged when debug is enabled.
     */
    private void uploadChange() {
        if (checkSync() == null) {
            Toast.makeText(
                    getContext(),
                    getString(R.string.network_disconnect_error),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        try {
            SyncRecordStore syncStore = checkSync();
            long authSyncId = syncStore.insert(
                    getString(R.string.checkpoint_change),
                    null,
                    null,
                    "patrolRangers",
                    auth().getUserId()
            );
            authUpload(authSyncId);
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    /**
     * Works like uploadChange but targets patrolCheckpointRecords and passes the query's condition
     * and sort order; the entry's label is the sync tag string followed by the time in brackets.
     */
    private void uploadQuery(String time, Query queryExpression) {
        SyncRecordStore syncStore = checkSync();
        if (syncStore == null) {
            Toast.makeText(
                    getContext(),
                    getString(R.string.network_disconnect_error),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        try {
            long authSyncId = syncStore.insert(
                    getString(R.string.sync_tag_patrol_checkpoint_record) + "[" + time + "]",
                    null,
                    null,
                    "patrolCheckpointRecords",
                    queryExpression.getCondition(),
                    queryExpression.getSortOrder()
            );
            authUpload(authSyncId);
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }

    /**
     * Does nothing without a root view; otherwise any dialog still showing is replaced, and the
     * dismissal is a fixed delay on the root view, unrelated to when loading ends.
     */
    private void showWaitDialog(long delayMillis) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        waitDialog = new ProgressDialog(getContext());
        waitDialog.setTitle(getString(R.string.app_wait));
        waitDialog.setMessage(getString(R.string.app_wait_msg));
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);

        waitDialog.show();

        rootView.postDelayed(() -> dismissWaitDialog(), delayMillis);
    }

    private void showLoading() {
        showWaitDialog(2_000);
    }

    private void showDownloadingToast() {
        Toast.makeText(
                getContext(),
                getString(R.string.patrol_checkpoint_is_downloading),
                Toast.LENGTH_SHORT
        ).show();
    }

    private void showNullToast() {
        Toast.makeText(
                getContext(),
                getString(R.string.patrol_checkpoint_is_null),
                Toast.LENGTH_SHORT
        ).show();
    }

    private void showSlowToast() {
        Toast.makeText(
                getContext(),
                R.string.init_is_slow,
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Checks the context because it runs 2000 ms later through the view, when the fragment may
     * already be detached.
     */
    private void showNoDataToast() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Toast.makeText(
                context,
                getString(R.string.patrol_checkpoint_this_month_noData),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * The first call builds the adapter from a copy of the list; later calls reattach the same
     * adapter, copy the new list into it and refresh every row.
     */
    private void updateList(List<CheckpointRecord> records) {
        if (adapter == null) {
            adapter = new RecordAdapter(getContext(), records);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Adds the id before the context check, so onSyncRecordChanged can still match it even when no
     * toast or delayed check is scheduled; with a context, checkSyncResult runs 3000 ms later.
     */
    public void authUpload(long id) {
        pendingIds.add(id);

        if (getContext() == null) {
            return;
        }

        Toast.makeText(
                getContext(),
                getString(R.string.patrol_checkpoint_syncing),
                Toast.LENGTH_SHORT
        ).show();

        handler.postDelayed(() -> checkSyncResult(id), 3_000);
    }

    /**
     * A single check with no retry: if the entry is not done by then, only the network-error toast
     * appears and the id stays in pendingIds for onSyncRecordChanged to clear later.
     */
    private void checkSyncResult(long id) {
        if (checkTaskStatusIsSync(id)) {
            pendingIds.remove(Long.valueOf(id));

            Toast.makeText(
                    getContext(),
                    getString(R.string.patrol_checkpoint_sync_success),
                    Toast.LENGTH_SHORT
            ).show();

            PatrolCheckPointHandler.getInstance().post(
                    PatrolCheckpointRecordFragment.this::syncCheckpoints
            );
        } else {
            Toast.makeText(
                    getContext(),
                    getString(R.string.patrol_checkpoint_net_error),
                    Toast.LENGTH_SHORT
            ).show();
        }

    }

    /**
     * A null id is false; a record no longer found in the sync store counts as done, otherwise
     * both status SYNC and error SUCCEEDED are required.
     */
    @Override
    public boolean checkTaskStatusIsSync(Long id) {
        if (id == null) {
            return false;
        }

        SyncRecord record = checkSync().get(id);
        if (record == null) {
            return true;
        }
        if (record.getStatus() != SyncState.SYNC || record.getError() != SyncError.SUCCEEDED) {
            return false;
        }
        return true;
    }

    /**
     * 打卡点记录汇总的只读信息，供详情页使用
     */
    public interface RecordInfo {
        int getSlotCount();

        boolean isInRange();

        int getUploadState();

        PatrolCheckpoint getCheckpoint();

        Map<PatrolCheckpointRecord, Boolean> getLabelStates();
    }

    /**
     * Built while the fragment's selectedTime has a given value and keeps those windows even if
     * selectedTime changes later; each load creates fresh instances.
     */
    public class CheckpointRecord {
        /**
         * Entry records mapped to whether their sync field is non-empty. The comparator looks only
         * at timestamp, so two records with an equal timestamp share one key and the later put
         * replaces the earlier.
         */
        public final Map<PatrolCheckpointRecord, Boolean> labelStates;
        public Timestamp[] cycleWindow;
        public Timestamp[] periodWindow;
        public PatrolCheckpoint checkpoint;
        /**
         * Number of distinct periodWindow-length slots of cycleWindow that hold at least one
         * labeled entry record.
         */
        public int slotCount;
        /**
         * inRange, totalInRange and labeledInRange describe entry records inside periodWindow:
         * whether any exist, how many, and how many of those are labeled.
         */
        public boolean inRange = false;
        public int totalInRange;
        public int labeledInRange;

        public CheckpointRecord(PatrolCheckpoint checkpoint) {
            this.checkpoint = checkpoint;
            this.cycleWindow = PatrolCheckpoint.CheckpointTimeWindow.rangeOf(
                    checkpoint.getCycle(),
                    selectedTime
            );
            this.periodWindow = PatrolCheckpoint.CheckpointTimeWindow.rangeOf(
                    checkpoint.getPeriod(),
                    selectedTime
            );
            //逆序排序，最新的 record 排在最上面
            this.labelStates = new TreeMap<>((o1, o2) -> o2.timestamp.compareTo(o1.timestamp));
        }

        /**
         * Example: totalInRange 3 with labeledInRange 3 gives 1, with 1 gives 0; totalInRange 0
         * forces labeledInRange 0 and gives -1.
         */
        public int getUploadState() {
            return totalInRange != 0 && totalInRange == labeledInRange ? 1 //全传
                    : (labeledInRange > 0 ? 0 /*部分传*/ : -1 /*未传*/);
        }

        /**
         * Resets all tallies first, so calling it again recounts from scratch; records that are
         * not entries are skipped entirely and appear nowhere.
         */
        public CheckpointRecord bindRecords(Iterator<PatrolCheckpointRecord> records) {
            reset();

            if (this.checkpoint == null) {
                return this;
            }

            // If rangeOf does not give a two-element pair, the record stays with zero counts
            // and an empty labelStates.
            if (this.cycleWindow.length != 2 || this.periodWindow.length != 2) {
                return this;
            }

            Long[] dayOffset1 = new Long[]{this.cycleWindow[0].getTime(), this.cycleWindow[1].getTime()};
            // If periodWindow starts and ends at the same instant, dayTime is zero and the first
            // labeled record makes the slot division throw ArithmeticException, which the catch in
            // syncCheckpoints turns into its toast.
            Long[] dayOffset2 = new Long[]{this.periodWindow[0].getTime(), this.periodWindow[1].getTime()};
            // periodWindow's length is the slot width used to cut cycleWindow into slots.
            long dayTime = dayOffset2[1] - dayOffset2[0];
            // 按打卡范围的长度分段，统计含有标注记录的段数
            SparseArray<Object> slotsCountByDay = new SparseArray<>();

            // slotsCountByDay is used as a set of slot indices; its size at the end becomes
            // slotCount.
            while (records.hasNext()) {
                PatrolCheckpointRecord record = records.next();
                if (!record.isEnter()) {
                    continue;
                }
                // A record counts as labeled when its sync field is non-empty, whether or not it
                // lies inside periodWindow.
                boolean labeled = !TextUtils.isEmpty(record.sync);
                labelStates.put(record, labeled);

                long time = record.timestamp.getTime();
                // periodWindow bounds are inclusive at both ends.
                if (time >= dayOffset2[0] && time <= dayOffset2[1]) {
                    inRange = true;
                    totalInRange++;
                    if (labeled) {
                        labeledInRange++;
                    }
                }

                if (labeled) {
                    // Slot index is the number of whole periodWindow lengths since cycleWindow starts. For
                    // example, if cycleWindow starts Monday 00:00 and periodWindow spans 24 hours, a
                    // labeled record on Wednesday 10:00 falls in slot 2. The record query is
                    // bounded by cycleWindow, so the offset is never negative.
                    int day = (int) ((time - dayOffset1[0]) / dayTime);
                    // The stored object is only a marker, so several labeled records in one slot
                    // count as one.
                    if (slotsCountByDay.get(day) == null) {
                        slotsCountByDay.put(day, new Object());
                    }
                }
            }

            slotCount = slotsCountByDay.size();
            return this;
        }

        /**
         * Clears the map and the counters but keeps checkpoint and both windows.
         */
        public void reset() {
            labelStates.clear();
            slotCount = 0;
            inRange = false;
            totalInRange = 0;
            labeledInRange = 0;
        }

    }

    /**
     * Holds its own copy of the list, so changes to the caller's list show only after setRecords
     * and a notify.
     */
    public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ItemHolder> {

        public Context context;
        public List<CheckpointRecord> records;

        public RecordAdapter(Context context, List<CheckpointRecord> records) {
            this.records = new ArrayList<>();
            this.records.addAll(records);

            this.context = context;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(
                    R.layout.item_patrol_checkpoint_record,
                    parent,
                    false
            );

            return new ItemHolder(root);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            CheckpointRecord record = records.get(position);

            PatrolCheckpoint checkpoint = record.checkpoint;
            if (checkpoint == null) {
                return;
            }
            holder.nameView.setText(checkpoint.name);
            //周期
            holder.cycleView.setText(
                    record.cycleWindow[0].toString() //前
                            + "<>"
                            + record.cycleWindow[1].toString() //后
            );

            //打卡范围
            holder.intervalView.setText(
                    record.periodWindow[0].toString() //前
                            + "<>"
                            + record.periodWindow[1].toString() //后
            );

            //打卡个数
            holder.daysView.setText(
                    record.slotCount + "/" + record.checkpoint.getEffectiveCount()
            );
            //根据是否数量满足设置颜色
            if (record.slotCount >= record.checkpoint.getEffectiveCount()) {
                holder.daysView.setTextColor(-16538840);
            } else {
                holder.daysView.setTextColor(-65536);
            }

            // The checkpoint's distance followed by the meter unit string.
            holder.bufferView.setText(
                    checkpoint.getDistance()
                            + getString(R.string.unit_meter)
            );

            //打卡状态
            //是否在范围内
            if (record.inRange) {
                holder.checkView.setText(getString(
                        R.string.app_patrol_checkpoint_record_today_check));
                holder.checkView.setTextColor(-16538840);
            } else {
                holder.checkView.setText(getString(
                        R.string.app_patrol_checkpoint_record_today_uncheck));
                holder.checkView.setTextColor(-65536);
            }

            // 上传状态
            if ((record).getUploadState() == 1) {
                holder.uploadView.setText(getString(
                        R.string.app_patrol_checkpoint_record_today_uploaded));
                holder.uploadView.setTextColor(-16538840);
            } else if ((record).getUploadState() == -1) {
                holder.uploadView.setText(getString(
                        R.string.app_patrol_checkpoint_record_today_disupload));
                holder.uploadView.setTextColor(-65536);
            } else {
                holder.uploadView.setText(getString(
                        R.string.app_patrol_checkpoint_record_today_upload_some));
                holder.uploadView.setTextColor(-16121);
            }

            // Opens the detail screen with a RecordInfoProvider wrapping this row's
            // CheckpointRecord; the provider reads that object directly rather than a snapshot.
            holder.root.setOnClickListener(
                    view -> onItemClick(record, view)
            );
        }

        private void onItemClick(CheckpointRecord info, View view) {
            openFragment(
                    PatrolCheckpointRecordFragment.this,
                    PatrolCheckpointRecordDetailFragment.newStance(new RecordInfoProvider(info)),
                    true
            );
        }

        /**
         * Copies into the adapter's own list; the caller must notify afterwards, as updateList
         * does.
         */
        public void setRecords(List<CheckpointRecord> records) {
            this.records.clear();
            this.records.addAll(records);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }


        /**
         * Looks up each row view once per holder, so binding only sets text and colors.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {

            public View root;
            public TextView nameView;
            public TextView daysView;
            public TextView bufferView;
            public TextView checkView;
            public TextView uploadView;
            public TextView cycleView;
            public TextView intervalView;

            public ItemHolder(View root) {
                super(root);
                this.root = root;
                nameView = root.findViewById(R.id.record_position_name);
                daysView = root.findViewById(R.id.plan_real_days);
                bufferView = root.findViewById(R.id.buffer);
                checkView = root.findViewById(R.id.check_point);
                uploadView = root.findViewById(R.id.check_point_upload);
                cycleView = root.findViewById(R.id.check_point_cycle);
                intervalView = root.findViewById(R.id.check_point_interval);
            }
        }
    }
}
