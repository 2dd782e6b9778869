/*
 * Shows one sync task's status and its related tasks, and keeps them current while the view
 * exists. The task arrives through newInstance or is read back by id from the entity store in
 * onActivityCreated. That method also registers a listener on the record store for the same
 * redirect URI, and onDestroyView removes it. Status events are filtered by uri and id, copied
 * into the held task and posted to the main thread, where refreshStatus redraws the status text,
 * the retry button and the related-task list. Views are bound in onViewStateRestored, before
 * onResume first calls refreshStatus.
 */
package com.dranotix.android.hateoas;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eldatec.aars.hateoas.SyncStatusAdapter;
import com.eldatec.aars.hateoas.SyncTask;
import com.apps.lifecycle.EntitySyncStatusDetailsListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntitySyncStatusDetailsFragment extends BaseFragment {

    public final static String TAG = EntitySyncStatusDetailsFragment.class.getSimpleName();

    private Context context;

    /**
     * Created and registered in onActivityCreated only when every API lookup succeeds;
     * onDestroyView checks it for null to know whether there is anything to remove.
     */
    private SyncRecordStore.ApiCallbackListener statusListener;

    private SyncRecordStore taskSource;

    /**
     * Holds the SyncTask objects for the redirect URI; it restores the task by id and turns
     * dependency and parent ids into tasks for the list.
     */
    private EntityStore<SyncTask> taskCache;

    /**
     * The task on screen; status events overwrite its status and error in place, and refreshStatus
     * reads everything it draws from it.
     */
    private SyncTask task;

    private TextView statusText;

    /**
     * Shown by refreshStatus for any error other than SUCCEEDED, and hidden again as soon as it is
     * pressed.
     */
    private Button retryButton;

    private SyncStatusAdapter taskAdapter;

    private RecyclerView taskList;

    private TextView dependencyLabel;

    /**
     * Every call returns a new fragment holding the given task, so opening a related task
     * loads a separate fragment object and the previous one keeps its task.
     */
    public static EntitySyncStatusDetailsFragment newInstance(@NonNull SyncTask task) {
        EntitySyncStatusDetailsFragment fragment = new EntitySyncStatusDetailsFragment();
        fragment.setTask(task);
        // The id also goes into the arguments, which a fragment rebuilt by the system keeps.
        Bundle arguments = new Bundle();
        arguments.putLong("taskId", task.id);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showDetailFragment(SyncTask task) {
        loadFragment(EntitySyncStatusDetailsFragment.newInstance(task), true);
    }

    /**
     * Sets only the field; newInstance puts the id into the arguments separately.
     */
    private void setTask(SyncTask task) {
        this.task = task;
    }

    /**
     * Called by the record store listener when a sync record changes.
     */
    public static void onSyncRecordChanged(EntitySyncStatusDetailsFragment fragment, SyncRecord record) {
        // May run on the sync thread; onStatusEvent changes only the model there and posts the
        // view work to the main looper.
        fragment.onStatusEvent(record);
    }

    /**
     * Resolves AuthManager, StoreProvider and RecordStoreFactory in turn. If any is missing or the
     * redirect URI is null, it returns early and the listener is never registered, so no status
     * events reach this screen.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ApiImplContext apiContext = apiImplContext();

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

        // The entity store here and the record store below are both opened for the same redirect
        // URI.
        this.taskCache = storeProvider.getStore(dataUri, SyncTask.class);
        // Rebuilt after a rotation or a restore, the fragment has no task: it is read back by its id.
        if (task == null) {
            task = taskCache.get(getArguments().getLong("taskId"));
        }

        RecordStoreFactory storeFactory = apiContext.getApi(RecordStoreFactory.class);
        if (storeFactory == null) {
            return;
        }

        this.taskSource = storeFactory.getRecordStore(dataUri);

        this.statusListener =
                new EntitySyncStatusDetailsListener(EntitySyncStatusDetailsFragment.this);

        taskSource.addListener(this.statusListener);
        // The task came from the list, read before this listener was added; a change told meanwhile is read here.
        SyncTask stored = taskCache.get(task.id);
        // A null result means the store has no copy, and the task from newInstance is then shown
        // as it is.
        if (stored != null) {
            onStatusEvent(stored);
        }
    }


    /**
     * The context is kept for building the layout manager and adapter in onViewStateRestored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_status_details, container, false);
    }

    /**
     * Pairs with the addListener in onActivityCreated; clearing the field keeps a later
     * onDestroyView from removing the listener a second time.
     */
    @Override
    public void onDestroyView() {

        if (statusListener != null) {
            taskSource.removeListener(statusListener);
            statusListener = null;
        }

        super.onDestroyView();
    }

    /**
     * Redraws when the screen is shown again, reading the held task and the cached related tasks
     * afresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshStatus();
        }
    }

    /**
     * Each resume redraws from the held task, and this is the first refreshStatus call after the
     * views are bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    /**
     * Views are looked up here rather than in onCreateView, and refreshStatus uses all of them, so
     * it must not run before this.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        View view = getView();
        if (view == null) {
            return;
        }

        statusText = view.findViewById(R.id.task_details_name);

        retryButton = view.findViewById(R.id.task_details_retry);
        // Starts hidden; refreshStatus decides from the task's error whether to show it.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(v -> onRetryClick(v));

        dependencyLabel = view.findViewById(R.id.task_details_other_task);

        taskList = view.findViewById(R.id.task_details_rec);
        taskList.setLayoutManager(new LinearLayoutManager(context));
        taskAdapter = new SyncStatusAdapter(context);
        // The action listener opens another task's details in a new fragment.
        taskAdapter.setActionListener((item) -> showDetailFragment(item));
        taskAdapter.setClickListener((item) -> requestSync(item));
        taskList.setAdapter(taskAdapter);
    }

    private Set<Long> requests = new HashSet<>();

    /**
     * Bound to the main looper so that onStatusEvent, called from the sync thread, can hand view
     * updates to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Calls cancel on the record store for the clicked item's id. It does nothing when the store
     * was never obtained, and an SQLException reaches debug output only when debugging is on, so
     * the user sees nothing.
     */
    private void requestSync(@NonNull SyncTask task) {

        if (taskSource != null) {
            try {
                taskSource.cancel(task.id);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }

    }

    private Map<SyncTask, Runnable> changeTasks = new HashMap<>();

    /**
     * Cancels this screen's task through the record store. The button is hidden first so it cannot
     * be pressed twice, and it reappears only when cancel throws an SQLException; otherwise
     * refreshStatus sets its visibility on the next status event.
     */
    private void onRetryClick(View v) {

        retryButton.setVisibility(View.GONE);

        if (taskSource != null) {
            try {
                taskSource.cancel(task.id);
            } catch (SQLException e) {
                retryButton.setVisibility(View.VISIBLE);
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }
    }

    /**
     * Applies two filters: the record's uri must equal the held task's uri, and then its id must
     * equal the task's id. A record with the same uri but another id, such as a related task,
     * changes nothing here.
     */
    private void onStatusEvent(SyncRecord task) {

        String uri = task.getUri();

        // Only records of this screen's entity (getUri() is the entity name) concern it; all
        // others are ignored.
        if (!uri.equals(this.task.getUri())) {
            return;
        }

        Long id = task.getId();

        // equals compares by value whether this.task.id is long or Long, whereas == on two boxed
        // Longs would compare identity.
        if (id.equals(this.task.id)) {

            // The stored task is the object passed to newInstance (or, in a rebuilt fragment, the
            // one read back by id), so these updates change that object in place.
            this.task.setStatus(task.getStatus());
            this.task.setError(task.getError());

            handler.post(this::refreshStatus); // the event comes on the sync thread; views change on the main thread
        }

    }

    /**
     * Must run on the main thread after the views are bound, and reads only the held task and the
     * entity store.
     */
    private void refreshStatus() {

        String name = this.task.entityName;

        String status;
        // With error SUCCEEDED it shows the success text and hides retry; with UNKNOWN it shows
        // the loading text and still offers retry; any other error shows the failure text with
        // retry.
        switch (this.task.error) {
            case SUCCEEDED:
                status = getString(R.string.sync_load_success);
                retryButton.setVisibility(View.GONE);
                break;
            case UNKNOWN:
                status = getString(R.string.sync_loading);
                retryButton.setVisibility(View.VISIBLE);
                break;
            default:
                status = getString(R.string.sync_load_failed);
                retryButton.setVisibility(View.VISIBLE);
                break;
        }
        statusText.setText(status);

        List<Long> dependencies = this.task.dependencies;
        Long parent = this.task.parent;
        List<String> gpkgFields = this.task.getFields();

        // Dependencies take priority over the parent, so a task with both lists only its
        // dependencies. Ids missing from the entity store are dropped: three dependency ids with
        // one of them uncached give two rows.
        if (dependencies != null || parent != null) {
            List<SyncTask> taskItems = new ArrayList<>();

            if (dependencies != null) {
                dependencyLabel.setText(getString(R.string.dependent_tasks));
                for (Long id : dependencies) {
                    SyncTask currentTask = taskCache.get(id);
                    if (currentTask != null) {
                        taskItems.add(currentTask);
                    }
                }
                dependencyLabel.setVisibility(View.VISIBLE);
                taskList.setVisibility(View.VISIBLE);
            } else if (gpkgFields == null) {
                dependencyLabel.setText(getString(R.string.superior_tasks));
                SyncTask dependencyEntity = taskCache.get(parent);
                if (dependencyEntity != null) {
                    taskItems.add(dependencyEntity);
                }
                dependencyLabel.setVisibility(View.VISIBLE);
                taskList.setVisibility(View.VISIBLE);
            }

            taskAdapter.setItems(taskItems);
        } else {
            // With neither dependencies nor a parent, both the label and the list are hidden, and
            // the adapter keeps whatever items it had.
            dependencyLabel.setVisibility(View.GONE);
            taskList.setVisibility(View.GONE);
        }
    }
}
