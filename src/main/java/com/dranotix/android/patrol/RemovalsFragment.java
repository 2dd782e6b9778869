/*
 * Shows the stored patrol removal records newest first in a RecyclerView, and lets the user open
 * one, multi-select by long press, and delete or queue records for upload. loadRemovals clears and
 * refills the one removals list that the adapter was given at construction, so every reload path
 * (resume, updateList, delete, single upload) works on that shared instance. refreshStatus then
 * writes each record's upload status text into its signature. The click and upload handlers
 * compare that text against string resources to decide whether a record may be edited or uploaded.
 * The selectMode flag, the bottom bar and the select-all button are reset together by each path
 * that leaves selection mode.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolRemoval;
import com.rallatra.patrol.RemovalsAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.sqlite.database.SQLException;

/**
 * 移除记录界面，负责显示移除记录列表
 */
public class RemovalsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Store of PatrolRemoval rows; loadRemovals reads it newest first, deleteSelected removes from
     * it, and uploadRemovalFor writes syncTaskId back into it.
     */
    public EntityStore<PatrolRemoval> removalRepository;
    /**
     * 实体实例管理库，提供数据访问基础方法
     */
    public EntityStore<PatrolMedia> taskRepository;
    /**
     * 实体同步记录库，提供数据远程同步的数据支持
     */
    public SyncRecordStore entitySync;

    /**
     * 移除记录列表
     */
    public List<PatrolRemoval> removals;
    /**
     * 全选按钮
     */
    public Button selectAllButton;
    /**
     * 移除记录列表控件
     */
    public RecyclerView removalsList;
    /**
     * 移除记录列表适配器
     */
    public RemovalsAdapter removalsAdapter;
    /**
     * 列表底部按钮栏，包括删除、上传
     */
    public LinearLayout bottomBar;
    /**
     * 上传按钮
     */
    public Button uploadButton;
    /**
     * 删除按钮
     */
    public Button deleteButton;
    /**
     * 上下文
     */
    public Context context;

    /**
     * True while multi-select is active; a long press sets it, and upload, confirmed delete or
     * back clear it. While it is true, item clicks toggle selection instead of opening the detail
     * screen.
     */
    public boolean selectMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_removals, container, false);
        // Cached once here and reused for the adapter and for toasts.
        context = getContext();

        //初始化数据库操作接口
        initRepositories();
        //初始化界面控件
        initViews(view);
        return view;
    }

    /**
     * 初始化数据库操作接口
     */
    private void initRepositories() {
        ApiImplContext apiImplContext = apiImplContext();

        ValueFormatter userInterface = apiImplContext
                .getApi(ValueFormatter.class);
        apiImplContext.getApi(AuthManager.class).getRequest();

        // The stores must be assigned before loadRemovals runs at the end of this method, because
        // it reads removalRepository and refreshStatus reads entitySync.
        entitySync = BaseFragment.entitySync(apiImplContext);
        removalRepository = BaseFragment.repository(apiImplContext, PatrolRemoval.class);
        taskRepository = BaseFragment.repository(apiImplContext, PatrolMedia.class);
        // The list is created once and afterwards only cleared and refilled, because initViews
        // hands this same reference to the adapter.
        removals = new ArrayList<>();
        selectMode = false;
        //载入已有的移除记录
        loadRemovals();
    }

    /**
     * 初始化界面控件
     */
    private void initViews(View view) {
        selectAllButton = view.findViewById(R.id.btn_select_all);
        removalsList = view.findViewById(R.id.removals_rv);
        bottomBar = view.findViewById(R.id.bottom);
        uploadButton = view.findViewById(R.id.btn_upload);
        deleteButton = view.findViewById(R.id.btn_delete);

        selectAllButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        removalsAdapter = new RemovalsAdapter(this.removals, context, taskRepository);

        removalsAdapter.setActionListener(new RemovalsAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                if (selectMode) {
                    removalsAdapter.toggleItem(position);
                } else {
                    PatrolRemoval removal = removals.get(position);
                    // A record opens as editable only when its status text is neither uploading
                    // nor uploaded, so an empty, failed or undo status still allows edits.
                    boolean modifiable = !removal.getSignature().equals(getString(R.string.removals_status_uploading))
                            && !removal.getSignature().equals(getString(R.string.removals_status_uploaded));
                    PatrolRemovalFragment fragment = PatrolRemovalFragment.newInstance(removal.id, modifiable);
                    loadFragment(fragment, true);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // Enters selection mode starting from the pressed item and reveals the
                // delete/upload bar and the select-all button.
                removalsAdapter.switchSelectionMode(true, position);
                selectMode = true;
                bottomBar.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUploadClick(int position) {
                PatrolRemoval removal = removals.get(position);
                // Single upload is refused with a toast unless the record's assign-to-path value
                // equals the cut-status-after string; uploadPending applies the same rule to
                // batches, but without the toast.
                if (!removal.getAssignToPath().equals(getString(R.string.removals_cut_status_after))) {
                    Toast.makeText(context, getString(R.string.removals_hint_cut_status_after), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Records already uploading or uploaded are skipped. Otherwise the list is
                // reloaded so refreshStatus shows the new task state.
                if (!removal.getSignature().equals(getResources().getString(R.string.removals_status_uploading))
                        && !removal.getSignature().equals(getResources().getString(R.string.removals_status_uploaded))) {
                    showLoadingDialog(getString(R.string.uploading));
                    uploadRemovalFor(removal);
                    loadRemovals();
                }
                // Runs on both branches, including when the record was skipped and no loading
                // dialog was shown.
                closeLoadingDialog();
            }
        });

        removalsList.setLayoutManager(new LinearLayoutManager(context));
        removalsList.setAdapter(removalsAdapter);
        removalsList.setHasFixedSize(true);
        removalsList.setNestedScrollingEnabled(false);
    }

    /**
     * 重载以监听按钮事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            // Select-all does nothing outside selection mode.
            if (selectMode) {
                // The button label doubles as the toggle state: while it reads select-all, a press
                // selects everything and flips the label, and the next press deselects and flips
                // it back.
                if (selectAllButton.getText().equals(getString(R.string.patrol_action_select_all))) {
                    removalsAdapter.selectAll();
                    selectAllButton.setText(getString(R.string.contact_human_select_all_not));
                } else {
                    removalsAdapter.deselectAll();
                    selectAllButton.setText(getString(R.string.patrol_action_select_all));
                }
            }
        }
        if (v.getId() == R.id.btn_upload) {// 上传
            // The loading dialog spans the whole synchronous uploadPending call.
            showLoadingDialog(getString(R.string.uploading));
            // Passes the selected records in selection mode, else the full list; uploadPending
            // decides eligibility per record.
            List<PatrolRemoval> selected = new ArrayList<>();
            for (PatrolRemoval removal : removals) {
                if (!selectMode || removal.isDeleted()) {
                    selected.add(removal);
                }
            }
            uploadPending(selected);
            // Leaves selection mode and restores the select-all label, so the next long press
            // starts from select-all again.
            removalsAdapter.switchSelectionMode(false, -1);
            selectMode = false;
            bottomBar.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.patrol_action_select_all));
            selectAllButton.setVisibility(View.INVISIBLE);

            closeLoadingDialog();
        }
        if (v.getId() == R.id.btn_delete) {// 删除
            showDeleteDialog();
        }
    }

    /**
     * 展示删除提示窗
     */
    private void showDeleteDialog() {
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(this.getContext());
        dialog.title = getString(R.string.DeleteTips);
        dialog.message = getString(R.string.SureToDelete);
        dialog.positiveText = getString(android.R.string.ok);
        // Only the positive button leads to deletion; cancel just dismisses the dialog.
        dialog.positiveListener = (di, i) -> onDeleteConfirmed(di, i);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (di, i) -> {
            di.dismiss();
        };
        dialog.create().show();
    }

    /**
     * 用户确认删除
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        removalsAdapter.setSelectionMode(false);
        // Deletion runs before the selection UI is reset, the same reset that the upload and back
        // paths perform.
        deleteSelected();
        selectMode = false;
        bottomBar.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.INVISIBLE);
        selectAllButton.setText(R.string.patrol_action_select_all);
        dialogInterface.dismiss();
    }

    /**
     * 选择模式下返回时退出选择模式
     */
    @Override
    public boolean onBackPressed() {
        // Consumes back only to leave selection mode. Otherwise it returns false and leaves back
        // handling to the caller.
        if (selectMode) {
            removalsAdapter.switchSelectionMode(false, -1);
            selectMode = false;
            bottomBar.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.patrol_action_select_all));
            selectAllButton.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * 按时间倒序加载所有的移除记录
     *
     */
    private void loadRemovals() {
        // Cleared first so that repeated loads do not append duplicates.
        this.removals.clear();
        // Timestamp descending puts the newest record at position 0.
        Query query = apiImplContext().getService(Query.class)
                .orderBy("timestamp", Query.Order.Direction.DESC);
        Iterator iterator = removalRepository.get(query);
        while (iterator.hasNext()) {
            this.removals.add((PatrolRemoval) iterator.next());
        }
        // Status text depends on the sync store, so it is recomputed on every load rather than
        // kept from earlier loads.
        refreshStatus(this.removals);
        // Null during the first call from initRepositories, which runs before initViews creates
        // the adapter.
        if (removalsAdapter != null) {
            removalsAdapter.exitSelectionMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so status changes of sync tasks since the last load are shown.
        loadRemovals();
    }


    @Override
    public void updateList(){
        loadRemovals();
        if (removalsAdapter != null) {
            removalsAdapter.exitSelectionMode();
        }
    }

    /**
     * Uploads only records that have the cut-status-after path and are neither uploaded nor
     * uploading; the rest are skipped without feedback.
     */
    private void uploadPending(List<PatrolRemoval> pending) {
        for (PatrolRemoval removal : pending) {
            if (removal.getAssignToPath().equals(getString(R.string.removals_cut_status_after))
                    && !removal.getSignature().equals(getString(R.string.removals_status_uploaded))
                    && !removal.getSignature().equals(getString(R.string.removals_status_uploading))) {
                uploadRemovalFor(removal);
            }
        }
    }

    /**
     * 尚无同步任务时，先为关联媒体创建同步任务，再为记录本身创建；已有任务时交给 cancel 处理
     */
    private void uploadRemovalFor(PatrolRemoval removal) {
        // The local copy shadows the field for the rest of the method.
        SyncRecordStore entitySync = this.entitySync;
        // Creates tasks only when the record has none yet.
        if (removal.syncTaskId == null) {
            List<Long> conditions = new ArrayList<Long>();
            PatrolMedia patrolMedia;
            Long syncTaskId;
            // Every media item the record references through its removed, deleted or pending IDs
            // gets its own sync task if it lacks one. That task id is saved on the media row and
            // collected into conditions. IDs with no matching media are skipped. An SQLException
            // on one item is logged only in debug mode and leaves that item out of conditions.
            for (UUID imageId : removal.getRemovedIds()) {
                patrolMedia = taskRepository.findBy("syncId", imageId);
                if (patrolMedia != null) {
                    syncTaskId = patrolMedia.syncTaskId;
                    try {
                        if (syncTaskId == null) {
                            syncTaskId = entitySync.insert(
                                    this.getString(R.string.sync_tag_media), null, null,
                                    HttpClient.HttpMethod2.POST,
                                    "patrolMedias",
                                    patrolMedia.id);
                            patrolMedia.syncTaskId = syncTaskId;
                            taskRepository.update(patrolMedia, "syncTaskId");
                        }
                        conditions.add(syncTaskId);
                    } catch (SQLException e) {
                        if (apiImplContext().isDebugEnabled()) {
                            apiImplContext().debug(e);
                        }
                    }
                }
            }
            // Same handling as the loop above, for the deleted-ID list.
            for (UUID imageId : removal.getDeletedIds()) {
                patrolMedia = taskRepository.findBy("syncId", imageId);
                if (patrolMedia != null) {
                    syncTaskId = patrolMedia.syncTaskId;
                    try {
                        if (syncTaskId == null) {
                            syncTaskId = entitySync.insert(
                                    this.getString(R.string.sync_tag_media), null, null,
                                    HttpClient.HttpMethod2.POST,
                                    "patrolMedias",
                                    patrolMedia.id);
                            patrolMedia.syncTaskId = syncTaskId;
                            taskRepository.update(patrolMedia, "syncTaskId");
                        }
                        conditions.add(syncTaskId);
                    } catch (SQLException e) {
                        if (apiImplContext().isDebugEnabled()) {
                            apiImplContext().debug(e);
                        }
                    }
                }
            }
            // Same handling again, for the pending-ID list.
            for (UUID imageId : removal.getPendingIds()) {
                patrolMedia = taskRepository.findBy("syncId", imageId);
                if (patrolMedia != null) {
                    syncTaskId = patrolMedia.syncTaskId;
                    try {
                        if (syncTaskId == null) {
                            syncTaskId = entitySync.insert(
                                    this.getString(R.string.sync_tag_media), null, null,
                                    HttpClient.HttpMethod2.POST,
                                    "patrolMedias",
                                    patrolMedia.id);
                            patrolMedia.syncTaskId = syncTaskId;
                            taskRepository.update(patrolMedia, "syncTaskId");
                        }
                        conditions.add(syncTaskId);
                    } catch (SQLException e) {
                        if (apiImplContext().isDebugEnabled()) {
                            apiImplContext().debug(e);
                        }
                    }
                }
            }
            try {
                // The record's own task is created last, with the collected media task ids as its
                // conditions; with no matching media the list is empty. Writing the id back means
                // a later call takes the cancel branch.
                removal.syncTaskId = entitySync.insert(
                        this.getString(R.string.sync_tag_patrol_removal), null, conditions,
                        HttpClient.HttpMethod2.POST,
                        "patrolRemovals",
                        removal.id);
                removalRepository.update(removal, "syncTaskId");
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        } else {
            // A record that already has a task is cancelled rather than given a new one. For
            // example, a record whose task is in WAIT shows the fail status, passes both upload
            // filters and ends up here.
            try {
                entitySync.cancel(removal.syncTaskId);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }
    }


    private void deleteSelected() {
        // Walks from the last index down, so each remove(count - 1 - i) takes the current tail and
        // lower indices stay valid. With count 3 it visits 2, 1, then 0. Every entry leaves the
        // in-memory list, but only records whose isDeleted() is true are removed from the store.
        // loadRemovals then rebuilds the list from the store.
        int count = removals.size();
        for (int i = 0; i < count; i++) {
            PatrolRemoval removal = removals.get(count - 1 - i);
            if (removal.isDeleted()) {
                // Both store calls receive the same id.
                removalRepository.removeById(removal.id);
                removalRepository.markDeleted(removal.id);
            }
            removals.remove(count - 1 - i);
        }
        loadRemovals();
    }

    /**
     * 根据同步记录刷新每条记录的上传状态文字
     */
    private void refreshStatus(List<PatrolRemoval> removals) {
        for (int index = 0; index < removals.size(); index++) {
            PatrolRemoval removal = removals.get(index);
            // Stays empty when a sync record exists but its state or error is null, so an empty
            // status is set.
            String signature = "";
            // A non-null label counts as uploaded whatever the state of the task.
            if (removal.label != null) {
                signature = getResources().getString(R.string.removals_status_uploaded);
            }else{
                if (removal.syncTaskId == null) {
                    // No task yet: continue skips setSignature, so the record keeps whatever
                    // signature it already had.
                    continue;
                }
                SyncRecord record = entitySync.get(removal.syncTaskId);
                if (record != null) {
                    SyncState syncState = record.getStatus();
                    SyncError syncError = record.getError();
                    if (syncState != null && syncError != null) {
                        // Mapping: SYNC with SUCCEEDED means uploaded, SYNC with any other error
                        // means uploading, WAIT means upload failed, and any other state means
                        // undo.
                        if (syncState == SyncState.SYNC && syncError == SyncError.SUCCEEDED) {
                            signature = getResources().getString(R.string.removals_status_uploaded);
                        } else if (syncState == SyncState.SYNC) {
                            signature = getResources().getString(R.string.removals_status_uploading);
                        } else if (syncState == SyncState.WAIT) {
                            signature = getResources().getString(R.string.removals_status_upload_fail);
                        } else {
                            signature = getResources().getString(R.string.removals_status_undo);
                        }
                    }
                } else {
                    // A task id with no record left in the sync store is treated as uploaded.
                    signature = getResources().getString(R.string.removals_status_uploaded);
                }
            }
            removal.setSignature(signature);
        }

    }
}
