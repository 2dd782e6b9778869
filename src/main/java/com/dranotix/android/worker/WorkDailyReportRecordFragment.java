/*
 * Shows the stored daily reports as a newest-first list of cards, each labelled with its upload
 * state, and lets the user pick cards to delete or upload. onCreateView fetches the auth module,
 * the entity stores and the sync store. onActivityCreated then builds the views and loads the
 * list, so the stores must already be set when initViews runs. The shared records list feeds the
 * adapter. Each delete or upload ends in updateAdapter, which reloads the list from the repository
 * and recomputes every label. The selectionMode flag and the visibility of the action bar and the
 * select-all button are switched together by each handler that enters or leaves selection.
 */
package com.dranotix.android.worker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.eldatec.aars.worker.DailyCardAdapter;
import com.eldatec.aars.worker.DailyCardItem;
import com.eldatec.aars.worker.MediaFile;
import com.eldatec.aars.worker.WorkDailyReport;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.ValuedSyncItem;
import com.dranotix.view.AppActionBar;
import com.dranotix.view.AppTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkDailyReportRecordFragment extends BaseFragment {
    public EntityStore<WorkDailyReport> recordRepository;
    public EntityStore<MediaFile> attachmentRepository;
    public EntityStore<ValuedSyncItem> patrolLocationRepository;
    public SyncRecordStore entitySync;
    public AuthManager userModule;
    public AuthRequestInfo currentUser;
    public AppActionBar actionBar;
    public RecyclerView recordList;
    public Button selectAllButton;
    public DailyCardAdapter adapter;
    public Context context;
    /**
     * Handed to DailyCardAdapter at construction and then cleared and refilled in place by
     * loadRecords, so the adapter and this fragment index the same cards by position.
     */
    public List<DailyCardItem> records = new ArrayList<>();
    /**
     * True while the action bar is visible; it decides whether a long click toggles a card or
     * opens its detail screen.
     */
    public boolean selectionMode;

    private void removeSelectedRecords() {
        int count = records.size();
        // Every entry is dropped here; the list is rebuilt from the repository afterwards.
        for (int i = 0; i < count; i++) {
            // Walks from the last index down to 0, so removing an entry never shifts the entries
            // not yet visited. With count 3 it visits 2, 1, then 0.
            int idx = count - i - 1;
            DailyCardItem item = records.get(idx);
            if (item.isChecked()) {
                if(item.getRecord() != null) {
                    Long syncRecordId = item.getRecord().syncTaskId;
                    if(syncRecordId != null) {
                        // The card's sync record is deleted before the report itself, so no sync
                        // record is left pointing at a removed report.
                        entitySync.delete(syncRecordId);
                    }
                    recordRepository.removeById(item.getRecord().id);
                }
            }
            records.remove(idx);
        }
        // Posts a reload, so the emptied list is refilled with the reports that are still in the
        // repository.
        updateAdapter(0);
    }

    /**
     * For each checked card whose label is not already the Uploaded text, calls cancel on its sync
     * record and sets the label to Uploaded. A toast is shown only if at least one card got that
     * far. The labels set here are replaced when the posted reload recomputes them from the sync
     * store.
     */
    public void upload() {
        boolean uploadStarted = false;
        for (DailyCardItem record : records) {
            if (record.isChecked() && !record.getStatus().equals(getResources().getString(R.string.Uploaded))) {
                try {
                    // syncRecordId may be null. Any exception is dropped so the remaining checked
                    // cards are still handled; a failed card keeps its label.
                    entitySync.cancel(record.getRecord().syncTaskId);
                    record.setStatus(getResources().getString(R.string.Uploaded));
                    uploadStarted = true;
                } catch (Exception ignored) {
                }
            }
        }
        if (uploadStarted) {
            Toast.makeText(context, context.getString(R.string.msg_uploading), Toast.LENGTH_SHORT).show();
        }
        // Selection is left before the reload, so the rebuilt cards come back unchecked in the
        // adapter's normal mode.
        adapter.exitSelectMode();
        updateAdapter(0);
    }

    /**
     * Derives each card's label from its sync record's state and error. A report with no sync id,
     * no stored sync record, or a null state or error gets an empty label.
     */
    private void updateStatusText(List<DailyCardItem> list) {
        for (int i = 0; i < list.size(); i++) {
            DailyCardItem item = list.get(i);
            Long recordId = item.getRecord().syncTaskId;
            String text = "";
            SyncRecord entity = null;
            if (recordId != null) {
                entity = entitySync.get(recordId);
            }
            SyncState status = null;
            SyncError error = null;
            if (entity != null) {
                status = entity.getStatus();
            }
            if (entity != null) {
                error = entity.getError();
            }
            if (status == null || error == null) {
                item.setStatus(text);
                continue;
            }
            // State SYNC with error SUCCEEDED gives Uploaded. SYNC with any other error gives
            // Uploading. WAIT gives UploadWait, and any other state gives WaitUpload.
            if ((status == SyncState.SYNC) && (error == SyncError.SUCCEEDED)) {
                text = getResources().getString(R.string.Uploaded);
            } else if (status == SyncState.SYNC) {
                text = getResources().getString(R.string.Uploading);
            } else if (status == SyncState.WAIT) {
                text = getResources().getString(R.string.UploadWait);
            } else{
                text = getResources().getString(R.string.WaitUpload);
            }
            item.setStatus(text);
        }
    }

    private void initViews(View rootView) {
        selectionMode = false;
        if (getActivity() == null) {
            return;
        }
        AppTitleBar bar = rootView.findViewById(R.id.daily_report_record_title_bar);
        selectAllButton = rootView.findViewById(R.id.select_all);
        actionBar = rootView.findViewById(R.id.daily_report_record_action_bar);
        // The delete handler turns off select mode on the adapter, removes the checked reports,
        // then hides the selection controls and resets the select-all text so the next selection
        // starts from "select all".
        actionBar.setPrimaryButton(rootView.getContext().getString(R.string.delete_btn_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setSelectMode(false);
                removeSelectedRecords();
                selectionMode = false;
                actionBar.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.INVISIBLE);
                selectAllButton.setText(rootView.getContext().getString(R.string.all_select_btn_text));
            }
        });
        // The upload handler leaves adapter select mode inside upload(); this handler only resets
        // the fragment's own flag and the controls.
        actionBar.setSecondaryButton(rootView.getContext().getString(R.string.all_upload_btn_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
                selectionMode = false;
                actionBar.setVisibility(View.GONE);
                selectAllButton.setText(rootView.getContext().getString(R.string.all_select_btn_text));
                selectAllButton.setVisibility(View.INVISIBLE);
            }
        });
        recordList = rootView.findViewById(R.id.record_list);
        recordList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DailyCardAdapter(rootView.getContext(), records, attachmentRepository);
        adapter.setClickListener(new DailyCardAdapter.OnCardActionListener() {
            @Override
            public void onCardClick(int position) {
                adapter.updateSelection(true, position);
                selectionMode = true;
                actionBar.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCardLongClick(int position) {
                if (selectionMode) {
                    adapter.toggleItem(position);
                } else {
                    WorkDailyReportShowFragment fragment = new WorkDailyReportShowFragment();
                    fragment.setRecord(currentUser, records.get(position).getRecord());
                    loadFragment(fragment, true);
                }
            }
        });
        recordList.setAdapter(adapter);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    // The button's current text is its state: while it reads the select-all
                    // string, a press selects everything and switches the text; otherwise a press
                    // clears the selection.
                    if (selectAllButton.getText().equals(rootView.getContext().getString(R.string.all_select_btn_text))) {
                        adapter.selectAll();
                        selectAllButton.setText(rootView.getContext().getString(R.string.not_all_select_btn_text));
                    } else {
                        adapter.clearSelection();
                        selectAllButton.setText(rootView.getContext().getString(R.string.all_select_btn_text));
                    }
                }
            }
        });
        // Runs last, once the adapter exists, so loadRecords can notify it.
        loadRecords();
    }

    private void loadRecords() {
        records.clear();
        // The query sorts by the timestamp column in descending order, so position 0 is the newest
        // report.
        Iterator<WorkDailyReport> recordIter = recordRepository.get(apiImplContext().getService(Query.class).orderBy("timestamp", Query.Order.Direction.DESC));
        while (recordIter.hasNext()) {
            DailyCardItem item = new DailyCardItem();
            item.setRecord(recordIter.next());
            records.add(item);
        }
        updateStatusText(records);
        // The null check covers a reload that runs before initViews has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refresh() {
        loadRecords();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getView() != null) {
            initViews(getView());
        }
    }

    @Override
    public boolean onBackPressed() {
        if (selectionMode) {
            adapter.updateSelection(false, -1);
            selectionMode = false;
            selectAllButton.setText("全选");
            actionBar.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_work_daily_report_record, container, false);
        context = getContext();
        ApiImplContext apiImpl = apiImplContext();
        userModule = apiImpl.getApi(AuthManager.class);
        // BaseFragment and the sync store are set up only when an auth module and a current
        // request exist; otherwise those fields stay null.
        if (userModule == null) {
            return rootView;
        }
        currentUser = userModule.getRequest();
        if (currentUser == null) {
            return rootView;
        }
        recordRepository = repository(apiImpl, WorkDailyReport.class);
        attachmentRepository = repository(apiImpl,MediaFile.class);
        // Unlike the two typed stores above, this store is looked up by the name
        // "patrolLocations".
        patrolLocationRepository = repository(apiImpl, "patrolLocations");
        LocationService locationService = apiImpl.getApi(LocationService.class);
        entitySync = entitySync(apiImpl);
        return rootView;
    }

    /**
     * delayMillis is the delay in milliseconds before refresh runs on the view's thread.
     */
    public void updateAdapter(int delayMillis) {
        // With no view (not created yet or already destroyed) nothing is scheduled. Even a delay
        // of 0 defers the reload until after the current UI event finishes.
        final View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, delayMillis);
        }
    }
}
