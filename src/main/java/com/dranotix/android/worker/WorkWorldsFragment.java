/*
 * Lists the stored work entries newest first and pulls fresh data from the server on
 * pull-to-refresh. onRefresh queues one sync record for entries and one for media and keeps their
 * ids in pendingTaskIds. postRefresh hands each sync result to handleSyncResult on the view's
 * queue, and the list reloads from the local store only after every pending record succeeds. A
 * shared-preference flag shows a new-data icon in the title bar. Its listener is registered on
 * resume or when the fragment is shown, and dropped when it is hidden or destroyed.
 */
package com.dranotix.android.worker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eldatec.aars.worker.MediaFile;
import com.eldatec.aars.worker.ReportListAdapter;
import com.eldatec.aars.worker.SpUtils;
import com.eldatec.aars.worker.WorkWorld;
import com.eldatec.aars.worker.WorkWorldHelper;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.WorkWorldsBinder;
import com.dranotix.view.AppActionBar;
import com.dranotix.view.AppTitleBar;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkWorldsFragment extends BaseFragment {
    public SwipeRefreshLayout refreshLayout = null;
    public ReportListAdapter workAdapter = null;
    public EntityStore<WorkWorld> workRepository;
    public EntityStore<MediaFile> mediaRepository;
    public ApiImplContext appContext;
    public SyncRecordStore entitySync;
    public SyncRecordStore.ApiCallbackListener syncListener;
    /**
     * Ids of the sync records from the latest refresh. It is guarded by its own lock because both
     * onRefresh and result handling change it.
     */
    public final Set<Long> pendingTaskIds = new HashSet<>();
    public AppTitleBar titleBar;
    public SharedPreferences preferences;
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Stops the pull-to-refresh spinner before the base cancel runs.
     */
    @Override
    public boolean cancel() {
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        return super.cancel();
    }

    /**
     * Reads all entries ordered by timestamp descending, so element 0 is the newest. Its sync
     * stamp, when non-empty, is saved as "master_new_data_sync". Also closes the loading dialog
     * that onRefresh opened.
     */
    public void initData() {
        List data = WorkWorldHelper.toList(workRepository.get(apiImplContext().getService(Query.class)
                .orderBy("timestamp", Query.Order.Direction.DESC)));
        if (!data.isEmpty()) {
            WorkWorld newest = (WorkWorld) data.get(0);
            String syncStamp = newest.sync;
            if (syncStamp != null && !syncStamp.isEmpty()) {
                SpUtils.putString("master_new_data_sync", syncStamp);
            }
        }
        workAdapter.setData(data);
        closeLoadingDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApiImplContext context = apiImplContext();
        this.appContext = context;
        AuthManager manager = context.getApi(AuthManager.class);
        manager.getRequest();
        entitySync = BaseFragment.entitySync(appContext);

        workRepository = BaseFragment.repository(context, WorkWorld.class);
        mediaRepository = BaseFragment.repository(context, MediaFile.class);

        View view = getView();
        if (view == null) return;
        // The image loader and the sync listener are installed only when a view exists.
        Phoenix.config().imageLoader(new WorkWorldsFragmentImageLoader());
        this.syncListener = new WorkWorldsBinder(this, view);
        this.entitySync.addListener(this.syncListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_worlds, container, false);
    }

    @Override
    public void onDestroyView() {
        if (this.syncListener != null) {
            entitySync.removeListener(this.syncListener);
            this.syncListener = null;
        }
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferences = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-registers the preference listener and reloads the list.
        // Hiding it unregisters the listener, so the title icon reacts only while the list is
        // visible.
        if (!hidden) {
            registerPreferences();
            initData();
        } else {
            if (preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
                preferences = null;
            }
        }
    }

    /**
     * Clears the ids of any earlier refresh, then queues two sync records tagged with each store's
     * schema name. The loading dialog stays open until handleSyncResult or initData closes it.
     */
    public void onRefresh() {
        synchronized (pendingTaskIds) {
            showLoadingDialog(getString(R.string.loading));
            pendingTaskIds.clear();
            String workTag = workRepository.getSchema().name();
            pendingTaskIds.add(entitySync.insert(appContext.getString(R.string.sync_tag_worker), null, null, workTag, null, null));
            String mediaTag = mediaRepository.getSchema().name();
            pendingTaskIds.add(entitySync.insert(appContext.getString(R.string.sync_tag_worker_media), null, null, mediaTag, null, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPreferences();
        initData();
    }

    /**
     * Views are bound here, after onActivityCreated. The adapter and refreshLayout that initData
     * and cancel use are created here, before onResume calls initData.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View view = this.getView();
        if (view == null) return;
        View addButton = view.findViewById(R.id.work_worlds_add);
        addButton.setOnClickListener(this::onAddClick);
        titleBar = view.findViewById(R.id.title_bar);
        titleBar.setIcon(0);
        AppActionBar bar = view.findViewById(R.id.action_bar);
        bar.setVisibility(View.GONE);

        refreshLayout = view.findViewById(R.id.wokers_swipe);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        RecyclerView rec = view.findViewById(R.id.wokers_rec);
        rec.setLayoutManager(new LinearLayoutManager(mContext));
        workAdapter = new ReportListAdapter(mContext, R.layout.item_worker_msg);
        workAdapter.injectServices(apiImplContext());
        rec.setAdapter(workAdapter);
    }

    /**
     * The null check prevents a second registration when both onResume and onHiddenChanged run.
     */
    private void registerPreferences() {
        if (preferences == null) {
            preferences = SpUtils.getPreferences(appContext.getContext());
            preferenceListener = this::onPreferenceChanged;
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Only a true value sets the new-data icon. A false value leaves the icon in place, and
     * handleSyncResult clears it.
     */
    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals("has_more_work_friends_data")) {
            if (this.preferences.getBoolean(key, false)) {
                titleBar.setIcon(R.drawable.work_world_new);
            }
        }
    }

    public static void postRefresh(WorkWorldsFragment activity, View view, SyncRecord sr) {
        activity.refreshLater(view, sr);
    }

    private void refreshLater(View view, SyncRecord sr) {
        // Posting moves the handling onto the view's thread. The 1 ms delay only defers it.
        view.postDelayed(() -> this.onSyncResult(sr), 1);
    }

    private void onSyncResult(SyncRecord sr) {
        handleSyncResult(sr);
    }

    /**
     * Results for records not in pendingTaskIds are ignored. WAIT counts as a failure: a toast is
     * shown and the id stays in the set. A succeeded SYNC removes its id, and while other ids
     * remain the method returns early, leaving the spinner and dialog up. When the last one
     * succeeds, the list reloads, the flag is cleared and a success toast is shown. Any other
     * state only stops the spinner and closes the dialog.
     */
    private void handleSyncResult(SyncRecord sr) {
        if (sr == null) return;
        synchronized (pendingTaskIds) {
            if (!pendingTaskIds.contains(sr.getId())) return;
        }
        titleBar.setIcon(0);
        SyncState status = sr.getStatus();
        SyncError error = sr.getError();
        if (status == SyncState.WAIT) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.data_sync_failed), Toast.LENGTH_SHORT).show();
        } else if (status == SyncState.SYNC) {
            if (error == SyncError.SUCCEEDED) {
                synchronized (pendingTaskIds) {
                    pendingTaskIds.remove(sr.getId());
                    if (!pendingTaskIds.isEmpty()) return;
                }
                initData();
                SpUtils.putBoolean("has_more_work_friends_data", false);
                Toast.makeText(getActivity(), getString(R.string.data_sync_success), Toast.LENGTH_SHORT).show();
            }
        }
        refreshLayout.setRefreshing(false);
        closeLoadingDialog();
    }

    private void onAddClick(View view) {
        // The editor receives no id argument, so it creates a new entry.
        loadFragment(new WorkWorldFragment(), true);
    }

}
