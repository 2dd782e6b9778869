/*
 * Lists unfinished sync tasks page by page and refreshes the list when sync records change.
 * onActivityCreated opens the entity store and the record store for the redirect URI and registers
 * a listener, which onDestroyView removes; the views and the adapter are bound in
 * onViewStateRestored. initData queries the store with a statusTime cursor, replacing the list for
 * page 1 and appending for later pages; resume, unhiding and the pull-to-refresh callbacks drive
 * it. Status events are posted to the view's thread and only make the adapter rebind, and tapping
 * a task opens its details fragment.
 */
package com.dranotix.android.hateoas;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldatec.aars.hateoas.MutableSyncStatusAdapter;
import com.eldatec.aars.hateoas.SyncTask;
import com.apps.lifecycle.EntitySyncStatusListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.BaseFragment;
import com.dranotix.custom.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class EntitySyncStatusFragment extends BaseFragment {

    public final static String TAG = EntitySyncStatusFragment.class.getSimpleName();

    private Context context;

    private SyncRecordStore.ApiCallbackListener statusListener;

    private SyncRecordStore taskSource;

    private EntityStore<SyncTask> taskCache;

    private PullRefreshLayout refreshLayout;

    /**
     * Page counter moved by the refresh callbacks; initData only checks whether it equals 1,
     * choosing between resetting the cursor and appending.
     */
    private Long pageNumber = 1L;

    /**
     * The cursor holds the statusTime of the last non-null task loaded, so the next page asks only
     * for later times; 0 means start from the beginning.
     */
    private Long lastStatusTime = 0L;

    private MutableSyncStatusAdapter listAdapter;

    private ApiImplContext apiContext;

    /**
     * Called by the record store listener when a sync record changes.
     */
    public static void onSyncRecordChanged(EntitySyncStatusFragment fragment, SyncRecord record) {
        // May arrive off the main thread; scheduleStatusUpdate posts onto the view before the
        // adapter is touched.
        fragment.scheduleStatusUpdate(record);
    }

    /**
     * A missing API or a null redirect URI ends setup early, leaving taskCache null, so initData
     * returns without loading.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.apiContext = apiImplContext();

        AuthManager authManager = apiContext.getApi(AuthManager.class);
        if (authManager == null) {
            return;
        }

        Uri dataUri = authManager.getRedirectUri();
        if (dataUri == null) {
            return;
        }

        StoreProvider storeProvider = apiContext.getApi(StoreProvider.class);
        if (storeProvider == null) {
            return;
        }

        this.taskCache = storeProvider.getStore(dataUri, SyncTask.class);

        RecordStoreFactory storeFactory = apiContext.getApi(RecordStoreFactory.class);
        if (storeFactory == null) {
            return;
        }

        this.taskSource = storeFactory.getRecordStore(dataUri);

        this.statusListener =
                new EntitySyncStatusListener(EntitySyncStatusFragment.this);

        taskSource.addListener(this.statusListener);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_status, container, false);
    }

    @Override
    public void onDestroyView() {

        if (this.statusListener != null && this.taskSource != null) {
            this.taskSource.removeListener(this.statusListener);
            this.statusListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the screen again reloads from the first page and resets the cursor, though the
        // pageNumber field keeps its value.
        if (!hidden) {
            initData(1L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the current page, so after loading more, a resume appends tasks past the cursor
        // instead of reloading page 1.
        initData(this.pageNumber);
    }

    public void initData(Long pageNumber) {

        // Page 1 starts over from statusTime 0, while later pages continue from the cursor left by
        // the previous call, so pages must be loaded in order.
        if (pageNumber == 1) {
            this.lastStatusTime = 0L;
        }

        // Unfinished tasks newer than the last loaded one, oldest first: the cursor is on statusTime,
        // so statusTime leads the sort, else a next page repeats some tasks and skips others
        Query query = apiContext.getService(Query.class)
                .and(
                        "statusTime",
                        Query.Condition.Operator.GT,
                        this.lastStatusTime)
                .and(
                        "error",
                        Query.Condition.Operator.NEQ,
                        SyncError.SUCCEEDED)
                .orderBy("statusTime", Query.Order.Direction.ASC)
                .orderBy("error", Query.Order.Direction.DESC)
                .orderBy("status", Query.Order.Direction.DESC)
                .setPageSize(11L);

        // Without a store from onActivityCreated there is nothing to load.
        if (this.taskCache == null || query == null) {
            return;
        }

        Iterator<SyncTask> iterator = this.taskCache.get(query);

        if (iterator == null) {
            return;
        }

        ArrayList<SyncTask> items = new ArrayList<>();

        // Each non-null item moves the cursor, so it ends at the last item's statusTime, which
        // with ascending order is the latest on the page. For example, items at times 5, 7 and 9
        // leave the cursor at 9, and the next page asks for statusTime greater than 9.
        while (iterator.hasNext()) {
            SyncTask item = iterator.next();
            if (item != null) {
                this.lastStatusTime = item.getStatusTime();
                items.add(item);
            }
        }

        // Page 1 replaces the list, and later pages are appended to it.
        if (pageNumber == 1) {
            this.listAdapter.setItems(items);
        } else {
            this.listAdapter.addItems(items);
        }

        // Both indicators are finished, whichever gesture started the load.
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        View view = getView();
        if (view == null) {
            return;
        }

        this.refreshLayout = view.findViewById(R.id.sync_status_refresh);
        this.refreshLayout.setRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore() {
                // Load more advances the page and continues from the cursor, while refresh goes
                // back to page 1.
                pageNumber += 1;
                initData(pageNumber);
            }

            @Override
            public void onRefresh() {
                pageNumber = 1L;
                initData(pageNumber);
            }
        });

        RecyclerView list = view.findViewById(R.id.sync_status_rec);
        list.setLayoutManager(new LinearLayoutManager(context));
        this.listAdapter = new MutableSyncStatusAdapter(context);
        // The action listener opens a task's details, and the click listener sends a cancel for
        // that task through requestSync.
        this.listAdapter.setActionListener((item) -> showDetailFragment(item));
        this.listAdapter.setClickListener((item) -> requestSync(item));
        list.setAdapter(this.listAdapter);

    }

    private void showDetailFragment(SyncTask task) {
        loadFragment(EntitySyncStatusDetailsFragment.newInstance(task), true);
    }

    /**
     * Cancels the tapped task's id in the record store. With no store it does nothing, and an
     * SQLException is reported through debug output only when debugging is on.
     */
    private void requestSync(@NonNull SyncTask task) {

        if (this.taskSource != null) {
            try {
                this.taskSource.cancel(task.id);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }

    }

    /**
     * Drops null records and events that arrive when no view exists, such as after onDestroyView.
     * postDelayed with 1 ms hands the update to the view's message queue on the main thread.
     */
    private void scheduleStatusUpdate(@Nullable SyncRecord task) {

        if (task == null) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        view.postDelayed(() -> onStatusEvent(task), 1);

    }

    private void onStatusEvent(SyncRecord task) {
        refreshAdapter(task);
    }

    /**
     * The record is not read: the adapter is told to rebind every row from the items it already
     * holds, without a new query.
     */
    private void refreshAdapter(SyncRecord task) {
        this.listAdapter.notifyDataSetChanged();
    }

}
