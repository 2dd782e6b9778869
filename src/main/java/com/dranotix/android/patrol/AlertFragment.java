/*
 * Lists all stored alert notices, newest first, and lets the user select and delete them.
 * onCreateView loads the data before building the views, so the adapter is created over a filled
 * list; loading also stops the alarm sound and cancels notification 1. A long press enters
 * selection mode and shows the bottom bar and select-all button; taps then toggle rows. Back or a
 * confirmed delete leaves selection mode. Deletions remove items from the alerts list before the
 * adapter is notified.
 */
package com.dranotix.android.patrol;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallatra.patrol.WarnListAdapter;
import com.rallatra.patrol.AlertNotice;
import com.rallatra.patrol.AlarmPlayer;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ValueFormatter;
import com.apps.lifecycle.DialogBuilder;
import com.dranotix.view.AppTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlertFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private WarnListAdapter adapter;
    private EntityStore<AlertNotice> repository;
    private List<AlertNotice> alerts;
    private Button selectAllBtn;
    private RelativeLayout bottomBar;
    private Button deleteBtn;
    /**
     * Tracks whether the adapter is in selection mode; it decides what back, a row tap and
     * select-all do.
     */
    private boolean selectionMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_warns,container,false);
        // Must be set before loadData, which uses this field to get the NotificationManager.
        context = getContext();
        loadData();
        initViews(view);
        return view;
    }

    /**
     * Returns true only when it has just left selection mode, resetting the adapter, the bottom
     * bar and the select-all label.
     */
    @Override
    public boolean onBackPressed() {
        if (selectionMode) {
            adapter.enterSelection(false, -1);
            selectionMode = false;
            bottomBar.setVisibility(View.GONE);

            selectAllBtn.setText(getString(R.string.patrol_action_select_all));
            selectAllBtn.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_select_all && selectionMode){
            // The button's current text carries the toggle state: the select-all label means
            // select everything and switch the label, any other text means clear and switch back.
            if (selectAllBtn.getText().equals(getString(R.string.patrol_action_select_all))) {
                adapter.selectAll();
                selectAllBtn.setText(getString(R.string.contact_human_select_all_not));
            } else {
                adapter.clearSelection();
                selectAllBtn.setText(getString(R.string.patrol_action_select_all));
            }
        }
        // The delete button sits in the bottom bar, which is visible only in selection mode.
        if (v.getId() == R.id.btn_delete) {
            showDeleteConfirm();
        }
    }

    private void loadData() {

        ApiImplContext ctx = apiImplContext();
        ValueFormatter formatter = ctx.getApi(ValueFormatter.class);
        AuthRequestInfo requestInfo = ctx.getApi(AuthManager.class).getRequest();
        SyncRecordStore syncRecordStore = BaseFragment.entitySync(ctx);

        // The repository must be set before reloadAlerts, which queries it.
        repository = BaseFragment.repository(ctx, AlertNotice.class);
        alerts = new ArrayList<>();

        reloadAlerts();

        AlarmPlayer.stopAlarm(ctx.getContext());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 1.
        manager.cancel(1);
    }

    private void initViews(View view) {
        AppTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.alert_title));
        titleBar.setIcon(R.mipmap.title_alert);

        selectAllBtn = view.findViewById(R.id.btn_select_all);
        selectAllBtn.setOnClickListener(this);


        bottomBar = view.findViewById(R.id.bottom);
        deleteBtn = view.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);

        adapter = new WarnListAdapter(alerts,context);
        recyclerView = view.findViewById(R.id.warn_List);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Outside selection mode a tap does nothing. A long press enters the mode with the pressed
        // row as the starting point.
        adapter.setListener(new WarnListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                if (selectionMode) {
                    adapter.toggleItem(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                adapter.enterSelection(true, position);
                selectionMode = true;
                bottomBar.setVisibility(View.VISIBLE);
                selectAllBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 重新加载全部
     */
    private void reloadAlerts() {
        // Clearing first keeps repeated calls from duplicating rows. No page size is set, so every
        // stored notice is loaded.
        alerts.clear();
        Query query = apiImplContext().getService(Query.class).orderBy("timestamp", Query.Order.Direction.DESC);
        Iterator<AlertNotice> iterator = repository.get(query);
        while (iterator.hasNext()) {
            alerts.add(iterator.next());
        }
    }
    /**
     * Nothing is deleted unless the positive button is pressed; cancel only dismisses the dialog.
     */
    private void showDeleteConfirm() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (dialog, which) -> onDeleteConfirmed(dialog,which);
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Leaves selection mode the same way onBackPressed does, but only after the selected items
        // are deleted.
        adapter.setCheckMode(false);
        deleteSelected();
        selectionMode = false;
        bottomBar.setVisibility(View.GONE);

        selectAllBtn.setVisibility(View.INVISIBLE);
        selectAllBtn.setText(R.string.patrol_action_select_all);
        dialog.dismiss();
    }

    private void deleteSelected() {
        int count = alerts.size();
        // Walks from the end so that removing an index does not shift items not yet visited. With
        // count 3 it visits 2, 1, 0, and removing 2 leaves 1 and 0 where they were.
        for (int i = 0; i < count; i++) {
            AlertNotice item = alerts.get(count - 1 - i);
            if (item.isChoose()) {
                repository.removeById(item.id);
                repository.markDeleted(item.id);
                alerts.remove(count - 1 - i);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
