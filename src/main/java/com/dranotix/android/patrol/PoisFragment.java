/*
 * Shows the stored POIs, newest first, as cards, with a long-press selection mode that reveals
 * buttons to delete or queue uploads. onCreateView calls initServices before initViews, so the
 * session, the repositories and the loaded pois exist before the adapter is built over that list.
 * refreshEntities sets each card's label from its sync state, and upload compares that label with
 * the "Uploaded" text to pick which checked items to cancel and queue. selectMode, the adapter's
 * selection state and the visibility of bottomBar and selectAllButton are changed together
 * wherever selection starts or ends.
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
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolPoi;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PoisFragment extends BaseFragment implements View.OnClickListener {

    public Context context;

    /**
     * Switches item taps from opening a POI to toggling its check mark; it is set by a long click
     * and cleared by back, delete or upload.
     */
    public boolean selectMode;//是否进入选择模式

    public PatrolCardAdapter adapter;
    /**
     * Passed to the adapter at creation; loadPois and deleteSelected change this list in place
     * rather than replacing it.
     */
    public List<PatrolEvent> pois = new ArrayList<>();
    public Button selectAllButton;
    public RecyclerView recyclerView;
    public Button uploadButton, deleteButton;
    public LinearLayout bottomBar;

    /**
     * Holds the items whose sync tasks upload cancelled; updateList refreshes only their labels.
     */
    public final ArrayList<PatrolEvent> uploadQueue = new ArrayList<>();

    public AuthRequestInfo trackSession;


    public EntityStore<PatrolPoi> poiRepository;
    public EntityStore<PatrolMedia> mediaRepository;
    public SyncRecordStore entitySync;

    @Override
    public void updateList() {
        //刷新界面
        refreshEntities(uploadQueue);//上传中的数据要刷新显示状态

        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_poies, container, false);

        context = getContext();

        // initServices must run first: initViews passes mediaRepository and the already-filled
        // pois to the adapter.
        initServices();
        initViews(view);
        return view;
    }

    /**
     * 初始化所有服务
     */
    private void initServices() {
        ApiImplContext inf = apiImplContext();
        ValueFormatter formatter = inf.getApi(ValueFormatter.class);
        AuthManager patrolService = inf.getApi(AuthManager.class);

        // The session is read once here and passed to each detail page opened from the list.
        trackSession = patrolService.getRequest();

        entitySync = BaseFragment.entitySync(inf);
        poiRepository = BaseFragment.repository(inf, PatrolPoi.class);
        mediaRepository = BaseFragment.repository(inf, PatrolMedia.class);

        selectMode = false;
        // The adapter does not exist yet at this point, so loadPois skips its notify step.
        loadPois();
    }

    @Override
    public boolean onBackPressed() {
        if (selectMode) {
            // Position -1 is passed when selection mode is switched off.
            adapter.setSelectionModeAt(false, -1);
            selectMode = false;
            bottomBar.setVisibility(View.GONE);

            // This literal is the text onClick compares against to decide between select-all and
            // clear.
            selectAllButton.setText("全选");
            //默认不显示
            selectAllButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {

        selectAllButton = view.findViewById(R.id.btn_select_all);
        recyclerView = view.findViewById(R.id.pois_rv);

        bottomBar = view.findViewById(R.id.bottom);
        uploadButton = view.findViewById(R.id.btn_upload);
        deleteButton = view.findViewById(R.id.btn_delete);

        com.dranotix.view.AppTitleBar titleBar =
                (com.dranotix.view.AppTitleBar) view.findViewById(R.id.title_bar);

        // 设置点击监听
        selectAllButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        adapter = new PatrolCardAdapter(context, pois, mediaRepository
                , PatrolEvent.EventType.POI);
        // 设置监听器
        adapter.setListener(new PatrolCardAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode a tap toggles the item; otherwise a RecordDeFragment is opened
                // with the session, the POI entity and its repository.
                if (selectMode) {
                    adapter.toggleItem(position);
                } else {
                    // 查看标示点（跳转到标示点查看页面）
                    RecordDeFragment deFragment = new RecordDeFragment<>();
                    deFragment.setRecord(trackSession, pois.get(position).getPoiInfo() ,
                            PatrolEvent.EventType.POI, poiRepository);
                    loadFragment(deFragment, true);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press starts selection mode with the pressed item and shows the bottom
                // bar and select-all button.
                adapter.setSelectionModeAt(true, position);
                selectMode = true;
                bottomBar.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    // 删除选中的标示点
    private void deleteSelected() {
        // Removing through the iterator allows deleting during the loop. A checked item's sync
        // record, if any, is deleted before its row is removed and marked deleted. Checked items
        // without an entity are still dropped from the list.
        Iterator<PatrolEvent> it = pois.iterator();
        while (it.hasNext()) {
            PatrolEvent item = it.next();
            if (item.isChecked()) {
                EntityBase poiInfo = item.getPoiInfo();
                if (poiInfo != null) {
                    if (item.getPoiInfo().syncTaskId != null) entitySync.delete(item.getPoiInfo().syncTaskId);
                    poiRepository.removeById(poiInfo.id);
                    poiRepository.markDeleted(poiInfo.id);
                }
                it.remove();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void showDeleteDialog() {
        final DialogBuilder.Builder dialog = new DialogBuilder.Builder(getContext());
        dialog.title = getString(R.string.DeleteTips);
        dialog.message = getString(R.string.SureToDelete);
        dialog.positiveText = getString(android.R.string.ok);
        dialog.positiveListener = (dialog1,which)-> onDeleteConfirmed(dialog1,which);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (dialog12, which)-> {
            dialog12.dismiss();
        };
        dialog.create().show();
    }


    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Selection is switched off in the adapter before the checked items are deleted and the
        // list is notified.
        adapter.setSelectionMode(false);
        deleteSelected();

        selectMode = false;
        bottomBar.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.INVISIBLE);
        selectAllButton.setText(R.string.patrol_action_select_all);
        dialog.dismiss();
    }


    public void upload() {
        // The queue is rebuilt from scratch on each upload, so it holds only this round's items.
        uploadQueue.clear();

        boolean synced = false;
        for (PatrolEvent item : pois) {
            if (item.isChecked()) {
                //选中的时候再判断
                if (!item.getLabel().equals(getResources().getString(R.string.Uploaded))) {

                    LabeledEntity entity = item.getPoiInfo();
                    if (entity != null && entity.syncTaskId != null) {
                        try {
                            // A database error here is logged in debug mode only, and the item is
                            // still marked and queued.
                            entitySync.cancel(entity.syncTaskId);
                        } catch (SQLException e) {
                            if (apiImplContext().isDebugEnabled()) {
                                apiImplContext().debug(e);
                            }
                        }

                        synced = true;
                        uploadQueue.add(item);
                    }
                }
            }
        }

        // The loading dialog appears only when at least one item was queued, and it is closed
        // right after.
        if (synced) {
            showLoadingDialog("已安排上传...");
        }

        closeLoadingDialog();
    }

    /**
     * 刷新列表中各项的实体
     *
     * @param items 要刷新的列表
     */
    private void refreshEntities(List<PatrolEvent> items) {
        // Each event's label is set to the status text refreshEntity gives for its version and label.
        // getPoiInfo() must not be null for any item passed in.
        for (int i = 0; i < items.size(); i++) {
            PatrolEvent item = items.get(i);
            LabeledEntity entity = item.getPoiInfo();
            // BaseFragment.refreshEntity turns the sync task id and the sync value into the status
            // text stored as the card label.
            String label = refreshEntity(entitySync, entity.syncTaskId, entity.sync);
            items.get(i).setLabel(label);
        }

    }

    @Override
    public void onClick(View v) {
        // This button acts only in selection mode. It switches on its current text: "全选" selects
        // all and changes the text to "全不选"; any other text clears the selection and sets the text
        // back.
        if (v.getId() == R.id.btn_select_all) {
            if (selectMode) {
                if (selectAllButton.getText().equals("全选")) {
                    adapter.selectAll();
                    selectAllButton.setText("全不选");
                } else {
                    adapter.clearSelection();
                    selectAllButton.setText("全选");
                }
            }
        }

        if (v.getId() == R.id.btn_upload) {
            // After queuing, selection mode ends and the bottom bar hides, whether or not anything
            // was queued.
            upload();
            adapter.setSelectionModeAt(false, -1);
            selectMode = false;
            bottomBar.setVisibility(View.GONE);
            selectAllButton.setText("全选");
            selectAllButton.setVisibility(View.INVISIBLE);
        }

        if (v.getId() == R.id.btn_delete) {
            // 删除逻辑
            showDeleteDialog();
        }
    }

    private void loadPois() {
        pois.clear();

        ApiImplContext inf = apiImplContext();
        // Results are ordered by "timestamp" descending, so the newest POI is first in the list.
        Iterator<PatrolPoi> items = poiRepository.get(inf.getService(Query.class)
                .orderBy("timestamp", Query.Order.Direction.DESC));
        while (items.hasNext()) {
            PatrolEvent event = new PatrolEvent();
            event.setPoiInfo(items.next());
            pois.add(event);
        }
        // Labels are set before the adapter is notified, so each card shows its sync state when
        // first drawn.
        refreshEntities(pois);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
