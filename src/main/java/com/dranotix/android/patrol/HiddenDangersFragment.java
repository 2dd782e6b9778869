/*
 * Shows the stored hidden-danger records as a list of cards, newest first, and lets the user
 * select some of them to upload or delete. onCreateView wires the dependencies first and then the
 * views. reloadData rebuilds the shared dangers list from the repository, labels each entry from
 * its sync record and refreshes the adapter. A long press enters a selection mode, which shows the
 * bottom bar. The back key, the upload button and a confirmed delete each leave that mode and
 * restore the select-all button and bar.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallatra.patrol.PatrolCardAdapter;
import com.rallatra.patrol.PatrolEvent;
import com.rallatra.patrol.PatrolHiddenDanger;
import com.rallatra.patrol.PatrolMedia;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HiddenDangersFragment extends BaseFragment implements View.OnClickListener {
    public Context context;
    public AuthRequestInfo recordDao;
    public EntityStore<PatrolHiddenDanger> recordRepository;
    public EntityStore<PatrolMedia> taskRepository;
    /**
     * Holds one DANGER-typed PatrolEvent per stored record. reloadData clears and refills this
     * same list object, and it is the list handed to the adapter, so positions from the adapter
     * index into it directly.
     */
    public List<PatrolEvent> dangers;
    public PatrolCardAdapter adapter;
    public SyncRecordStore entitySync;

    /**
     * True while cards toggle their checked state instead of opening the detail page. It must be
     * kept in step with the adapter's own selection mode and with the visibility of bottomLayout.
     */
    public boolean selectMode;

    public LinearLayout bottomLayout;

    public Button selectAllButton;
    public Button uploadButton;

    public Button deleteButton;


    public RecyclerView recyclerView;

    // 初始化依赖
    private void initDependencies() {
        ApiImplContext api = apiImplContext();
        // 初始化必要的依赖
        recordDao = api.getApi(AuthManager.class).getRequest();
        entitySync = BaseFragment.entitySync(api);
        recordRepository = BaseFragment.repository(api, PatrolHiddenDanger.class);
        taskRepository = BaseFragment.repository(api, PatrolMedia.class);
        dangers = new ArrayList<>();
        selectMode = false;
        // This runs before initViews, so the adapter is still null on this first load; reloadData
        // guards for that and skips the notify.
        reloadData();

    }


    // 初始化视图
    private void initViews(View rootView) {
        selectAllButton = rootView.findViewById(R.id.btn_select_all);
        recyclerView = rootView.findViewById(R.id.pois_rv);
        bottomLayout = rootView.findViewById(R.id.bottom);
        uploadButton = rootView.findViewById(R.id.btn_upload);
        deleteButton = rootView.findViewById(R.id.btn_delete);


        selectAllButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The adapter receives the same dangers list that reloadData refills in place, so a later
        // reload only needs notifyDataSetChanged to show new content.
        adapter = new PatrolCardAdapter(context,dangers, taskRepository, PatrolEvent.EventType.DANGER, apiImplContext());
        adapter.setListener(new PatrolCardAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode a tap toggles the card. Otherwise it opens the detail fragment
                // for that record with the repository, and loadFragment is passed true.
                if (selectMode) {
                    adapter.toggleItem(position);
                } else {
                    RecordDeFragment recordDetailFragment = new RecordDeFragment();
                    recordDetailFragment.setRecord(recordDao,dangers.get(position).getDangerInfo(), PatrolEvent.EventType.DANGER, recordRepository);
                    loadFragment(recordDetailFragment, true);
                }

            }

            @Override
            public void onItemLongClick(int position) {
                // The long-pressed card is passed to the adapter along with the mode, and the
                // bottom bar and select-all button are shown.
                adapter.setSelectionModeAt(true, position);
                selectMode = true;
                bottomLayout.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key to leave selection mode. Outside selection mode it
        // returns false, so the key is not consumed here.
        if (selectMode) {
            adapter.setSelectionModeAt(false, -1);
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setText(R.string.patrol_action_select_all);
            selectAllButton.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            if (selectMode){
                // The button's current text is the toggle state. If it reads "select all", every
                // card is selected and the text flips to the opposite action; otherwise the
                // selection is cleared and the text is restored.
                if (selectAllButton.getText().equals(getString(R.string.patrol_action_select_all))) {
                    adapter.selectAll();
                    selectAllButton.setText(getString(R.string.contact_human_select_all_not));
                } else {
                    adapter.clearSelection();
                    selectAllButton.setText(R.string.patrol_action_select_all);
                }
            }
        }
        if (v.getId() == R.id.btn_upload) {
            upload();
            // After upload the fragment always leaves selection mode, the same way onBackPressed
            // does.
            adapter.setSelectionModeAt(false, -1);
            selectMode = false;
            bottomLayout.setVisibility(View.GONE);
            selectAllButton.setText(R.string.patrol_action_select_all);
            selectAllButton.setVisibility(View.INVISIBLE);
        }
        if (v.getId() == R.id.btn_delete) {
             showDeleteDialog();
        }
    }


    public void upload() {
        boolean mustUpload = false;
        // Only checked events whose label is not "Uploaded" and that have a syncTaskId are
        // affected. For each, the sync task is cancelled, and a SQLException is only logged when
        // debug is enabled.
        for (PatrolEvent event : dangers) {
            if (event.isChecked()) {
                if (!event.getLabel().equals(getResources().getString(R.string.Uploaded))) {
                    if (event.getDangerInfo().syncTaskId != null) {
                        try {
                           entitySync.cancel(event.getDangerInfo().syncTaskId);
                        } catch (SQLException e) {
                            if (apiImplContext().isDebugEnabled()) {
                                apiImplContext().debug(e);
                            }
                        }
                        mustUpload = true;
                    }
                }
            }
        }
        // The loading dialog is shown only if at least one checked item had a sync task;
        // closeLoadingDialog is then called in either case.
        if (mustUpload) {
            showLoadingDialog(getString(R.string.sync_arranged_upload));
        }
        closeLoadingDialog();
    }


    /**
     * Sets each event's label from its record's sync state. The checks run in order: a non-null
     * sync field means uploaded; otherwise a syncTaskId is looked up in entitySync. A missing sync
     * record also counts as uploaded.
     */
    private void refreshUploadStatus(List<PatrolEvent> dangers) {
            for (int i = 0; i < dangers.size(); i++) {
                String label;
                Long version;
                SyncRecord record;
                LabeledEntity entity = dangers.get(i).getDangerInfo();
                PatrolEvent event = dangers.get(i);
                if (entity.sync != null) {
                    label = getResources().getString(R.string.Uploaded);
                } else if (entity.syncTaskId != null) {
                    version = entity.syncTaskId;
                    record = entitySync.get(version);
                    if (record != null) {
                        SyncState status = record.getStatus();
                        SyncError error = record.getError();
                        // Both status and error must be present, otherwise the label is empty. For
                        // example, SYNC with SUCCEEDED gives "Uploaded", SYNC with any other error
                        // gives "Uploading", WAIT gives UploadWait, and any other status gives
                        // WaitUpload.
                        if (status != null && error != null) {
                            if (status == SyncState.SYNC && error == SyncError.SUCCEEDED) {
                                label = getResources().getString(R.string.Uploaded);
                            } else if (status == SyncState.SYNC) {
                                label = getResources().getString(R.string.Uploading);
                            } else if (status == SyncState.WAIT) {
                                label = getResources().getString(R.string.UploadWait);
                            } else {
                                label = getResources().getString(R.string.WaitUpload);
                            }
                        } else {
                            label = "";
                        }
                    } else {
                        label = getResources().getString(R.string.Uploaded);
                    }

                } else {
                    // With neither a sync value nor a syncTaskId the event keeps whatever label it
                    // already had.
                    continue;
                }

                event.setLabel(label);
            }
        }



    // 重新加载数据
    private void reloadData() {
        dangers.clear();
        Query query = apiImplContext().getService(Query.class);
        // The repository is queried with the timestamp column in descending order, so index 0 is
        // the newest record.
        Iterator<PatrolHiddenDanger> iterator = recordRepository.get(query.orderBy("timestamp", Query.Order.Direction.DESC));
        while (iterator.hasNext()) {
            PatrolEvent event = new PatrolEvent();
            event.setType(PatrolEvent.EventType.DANGER);
            event.setDangerInfo(iterator.next());
            dangers.add(event);
        }
        refreshUploadStatus(dangers);
        // Once the labels are computed, each entry not labelled "Uploaded" that still has a
        // syncTaskId gets that task cancelled, using the same label test as upload.
        for (PatrolEvent event : dangers) {
            if (!event.getLabel().equals(getResources().getString(R.string.Uploaded))) {
                if (event.getDangerInfo().syncTaskId != null) {
                    try {
                        entitySync.cancel(event.getDangerInfo().syncTaskId);
                    } catch (SQLException e) {
                        if (apiImplContext().isDebugEnabled()) {
                            apiImplContext().debug(e);
                        }
                    }
                }
            }
        }
        // The adapter is null on the first load from initDependencies, so it is only notified on
        // later reloads.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }
    // 倒序遍历：删除选中的记录，并清空列表后重新加载
    private void deleteSelected() {
        int oldSize = dangers.size();
        for (int i = 0; i < oldSize; i++) {
            // Walks from the last index down so that removing an index never shifts entries not
            // yet visited. With oldSize 3 the indices are 2, 1 and 0.
            int index = oldSize - 1 - i;
            PatrolEvent event = dangers.get(index);
            if (event.isChecked()) {
                if (event.getDangerInfo() != null) {
                    // For a checked record, its sync task is deleted if it has one, then the
                    // record is removed by id and also marked deleted in the repository.
                    if (event.getDangerInfo().syncTaskId != null) entitySync.delete(event.getDangerInfo().syncTaskId);
                    recordRepository.removeById(event.getDangerInfo().id);
                    recordRepository.markDeleted(event.getDangerInfo().id);
                }


            }
            // Every entry is removed here, checked or not, so the list is empty before reloadData
            // fills it again from the repository.
            dangers.remove(index);
        }
        // Rebuilds the list from storage so only records still present are shown again, with fresh
        // labels.
        reloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hidden_dangers, container, false);
        context = getContext();

        // 初始化依赖
        initDependencies();
        initViews(rootView);


        return rootView;
    }

    private void showDeleteDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        builder.positiveText = getString(android.R.string.ok);
        // Deletion happens only on the positive button; the negative button just dismisses the
        // dialog.
        builder.positiveListener = this::onDeleteConfirmed;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialogInterface, which) ->
                dialogInterface.dismiss();
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Selection mode is switched off in the adapter before deleteSelected runs; the fragment's
        // flag and buttons are reset after it returns.
        adapter.setSelectionMode(false);
        deleteSelected();
        selectMode = false;
        bottomLayout.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.INVISIBLE);
        selectAllButton.setText(R.string.patrol_action_select_all);
        dialog.dismiss();
    }

    @Override
    public void updateList() {
        // Reloads from storage first, then the adapter leaves selection mode if the views have
        // been created.
        reloadData();
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }


}
