/*
 * Lists alarm deal records for the signed-in user and supports deleting several at once. init()
 * loads PatrolAlarmDeal records into items, newest first, matching the user as patrol or as one of
 * the humans. initViews binds a RecyclerView whose adapter reads that same list through an
 * AlarmDataSource and resolves human names through BaseHumanSync. Long-pressing an item enters
 * selection mode; delete asks for confirmation, removes the selected records and reloads. Back
 * leaves selection mode, and onDestroy removes the name callback.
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

import com.rallatra.patrol.AlarmDealAdapter;
import com.rallatra.patrol.BaseHumanSync;
import com.rallatra.patrol.BaseHumans;
import com.rallatra.patrol.PatrolAlarmDeal;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ActivityEventSink;
import com.apps.lifecycle.DialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AlarmDealFragment extends BaseFragment implements View.OnClickListener {

    public Context context;

    public boolean selectionMode;

    public LinearLayout bottomBar;
    public Button selectAllButton;

    public List<PatrolAlarmDeal> items;

    public AlarmDealAdapter adapter;

    public EntityStore<PatrolAlarmDeal> repository;
    public BaseHumanSync.ResultCallback changeListener;

    public BaseHumanSync patrolService;

    /**
     * Each selected record is removed and also marked deleted, then the list is reloaded from the
     * store so items matches what remains.
     */
    private void deleteSelected() {
        for (PatrolAlarmDeal item : this.items) {
            if (item.selected) {
                this.repository.removeById(item.id);
                this.repository.markDeleted(item.id);
            }
        }
        this.loadItems();
    }

    /**
     * Refills the same list object, because the adapter's data source reads items directly.
     */
    private void loadItems() {
        this.items.clear();

        Query query = this.apiImplContext().getService(Query.class);
        AuthRequestInfo info =
                this.apiImplContext().getApi(AuthManager.class).getRequest();
        // Without a signed-in user name no filter conditions are added; only the ordering applies.
        if (info != null && info.getUsername() != null) {
            query.or("patrol", Query.Condition.Operator.EQ, info.getUsername());
            // % on both sides matches the user id anywhere in humans; for example, id abc matches
            // "x,abc,y".
            query.or("humans", Query.Condition.Operator.LIKE, "%" + info.getUserId() + "%");
        }
        query.orderBy("timestamp", Query.Order.Direction.DESC);

        PatrolAlarmDeal alarm;
        for (Iterator<PatrolAlarmDeal> itr = this.repository.get(query); itr.hasNext(); ) {
            alarm = itr.next();
            // Clearing selected means a reload always starts with nothing selected.
            alarm.selected = false;
            this.items.add(alarm);
        }

        // On the first load from init() the adapter does not exist yet, so only later reloads
        // notify it.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void showDeleteConfirm() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this.getContext());
        builder.title = this.getString(R.string.DeleteTips);
        builder.message = this.getString(R.string.SureToDelete);
        builder.positiveText = this.getString(android.R.string.ok);
        builder.positiveListener = this::onDeleteConfirmed;
        builder.negativeText = this.getString(android.R.string.cancel);
        builder.negativeListener = (dialog, witch) -> dialog.dismiss();
        builder.create().show();
    }

    /**
     * After deleting, the fragment leaves selection mode, hides the bottom bar and select-all, and
     * restores the select-all label.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int witch) {
        this.adapter.setSelectable(false);
        this.deleteSelected();
        this.selectionMode = false;
        this.bottomBar.setVisibility(View.GONE);
        this.selectAllButton.setVisibility(View.INVISIBLE);
        this.selectAllButton.setText(R.string.patrol_action_select_all);
        dialog.dismiss();
    }

    private void initViews(View view) {
        // May be null; getUserName checks it and returns null in that case.
        patrolService = apiImplContext().getApi(BaseHumanSync.class);
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        bottomBar = view.findViewById(R.id.bottom);
        Button deleteButton = view.findViewById(R.id.btn_delete);
        selectAllButton = view.findViewById(R.id.btn_select_all);

        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        adapter = new AlarmDealAdapter(context, new AlarmDealAdapter.AlarmDataSource() {

            @Override
            public Iterator<PatrolAlarmDeal> iterator() {
                return items.iterator();
            }

            @Override
            public String getUserName(UUID humanId) {
                if (patrolService != null) {
                    // One callback is created on first use and reused for every lookup; it is the
                    // one onDestroy removes.
                    if (changeListener == null)
                        changeListener = human -> onUserUpdated(view, human);
                    // Returns the label if the human is already available, otherwise null; when
                    // the request completes, the callback refreshes the adapter.
                    BaseHumans human = patrolService.getOrRequestHuman(humanId, changeListener);
                    if (human != null) return human.label;
                }
                return null;
            }

            @Override
            public PatrolAlarmDeal get(int position) {
                return items.get(position);
            }

            @Override
            public int size() {
                return items.size();
            }

            private void onUserUpdated(View view, BaseHumans human) {
                // Posting to the view runs the refresh on the UI thread.
                view.post(this::refreshAdapter);
            }

            private void refreshAdapter() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setItemActionListener(new AlarmDealAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // A tap toggles an item only in selection mode.
                if (selectionMode) {
                    adapter.toggleSelected(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press selects that item and turns on selection mode with its buttons.
                adapter.setSelectedAt(true, position);
                selectionMode = true;
                bottomBar.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCheckClick(int position) {
                // Outside selection mode, the check click sends that item's signature and
                // signatory to ActivityEventSink when one is available.
                if (!selectionMode) {
                    ActivityEventSink sink = apiImplContext().getApi(ActivityEventSink.class);
                    if (sink != null) {
                        sink.onActivityEvent(getActivity(),
                                true,
                                items.get(position).signature,
                                items.get(position).signatory);
                    }
                }
            }
        });
    }

    /**
     * Must run before initViews, which reads items, context and repository.
     */
    private void init() {
        this.context = this.getContext();
        this.repository = BaseFragment.repository(this.apiImplContext(), PatrolAlarmDeal.class);
        this.items = new ArrayList<>();
        this.selectionMode = false;
        this.loadItems();
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode, back clears every selection (position -1), resets the bar and returns
        // true to consume the press.
        if (selectionMode) {
            adapter.setSelectedAt(false, -1);
            selectionMode = false;
            bottomBar.setVisibility(View.GONE);
            selectAllButton.setText(getString(R.string.patrol_action_select_all));
            selectAllButton.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            if (selectionMode) {
                // The button's current label decides the action: the select-all label selects
                // everything and swaps the label, any other label clears the selection.
                if (selectAllButton.getText().equals(getString(R.string.patrol_action_select_all))) {
                    adapter.markAllSelected();
                    selectAllButton.setText(getString(R.string.contact_human_select_all_not));
                } else {
                    adapter.clearSelection();
                    selectAllButton.setText(getString(R.string.patrol_action_select_all));
                }
            }
        }
        // Delete always asks first; removal happens only in onDeleteConfirmed.
        if (v.getId() == R.id.btn_delete) {
            showDeleteConfirm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_alarm_deal, container, false);
        this.init();
        this.initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the shared name callback registered lazily in getUserName.
        if (this.patrolService != null && this.changeListener != null) {
            this.patrolService.removeCallback(this.changeListener);
        }
    }
}
