/*
 * Lists stored patrol alarms, newest first, as cards with a multi-select mode for upload and
 * delete. onCreateView runs initData, which fetches the services and loads items, before initViews
 * builds the card adapter over that same list. Each event's label carries its upload-status text
 * from updateStatusText, and upload later decides by comparing that text. selectionMode, the
 * bottom bar and the select-all button are switched together on long press, back, upload and
 * delete.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallatra.patrol.PatrolAlarm;
import com.rallatra.patrol.PatrolCardAdapter;
import com.rallatra.patrol.PatrolEvent;
import com.rallatra.patrol.PatrolMedia;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * This same list instance is given to the adapter; reloadItems clears and refills it in place
	 * so the adapter sees the changes.
	 */
	public List<PatrolEvent> items = new ArrayList();
	public RecyclerView poisRecyclerView;
	public PatrolCardAdapter adapter;
	public Context context;
	public LinearLayout bottomBar;

	public AuthRequestInfo currentUser;
	public EntityStore<PatrolMedia> mediaRepository;
	public EntityStore<PatrolAlarm> alarmRepository;

	public Button selectAllButton, uploadButton, deleteButton;
	public boolean selectionMode;
	public SyncRecordStore syncService;

	public AlarmsFragment() {}

	/**
	 * Sets each event's label from its alarm. A non-null sync field means uploaded. Otherwise the
	 * sync record decides: SYNC with SUCCEEDED means uploaded, SYNC alone means uploading, WAIT
	 * means waiting, and anything else means pending.
	 */
	private void updateStatusText(final List<PatrolEvent> items) {
		for(int i = 0; i < items.size(); ++i) {
			final PatrolEvent event = items.get(i);
			final LabeledEntity alarmInfo = event.getAlarmInfo();

			String value;
			if (alarmInfo.sync != null) value = getResources().getString(R.string.Uploaded);
			else {
				final Long syncId = alarmInfo.syncTaskId;
				// The event keeps whatever label it already had.
				if (syncId == null) continue; // 未初始化
				final SyncRecord record = syncService.get(syncId);
				if (record != null) {
					final SyncState status = record.getStatus();
					final SyncError error = record.getError();
					// Unlike the detail screen, a null error also blanks the text here.
					if (status == null || error == null) {
						value = ""; // 数据有问题
					}
					else {
						final boolean sended = status == SyncState.SYNC && error == SyncError.SUCCEEDED;
						if (!sended) {
							if (status == SyncState.SYNC) {
								value = getResources().getString(R.string.Uploading);
							}
							else if (status == SyncState.WAIT) {
								value = getResources().getString(R.string.UploadWait);
							}
							else value = getResources().getString(R.string.WaitUpload);
						}
						else value = getResources().getString(R.string.Uploaded);
					}
				}
				else value = getResources().getString(R.string.Uploaded);
			}
			// update UI text
			event.setLabel(value);
		}
	}

	private void initData() {
		final ApiImplContext config = apiImplContext();
		final ValueFormatter formatter = config.getApi(ValueFormatter.class);
		// The current user is captured once and later passed to each detail fragment.
		this.currentUser = config.getApi(AuthManager.class).getRequest();
		this.syncService = BaseFragment.entitySync(config);
		this.alarmRepository = BaseFragment.repository(config, PatrolAlarm.class);
		this.mediaRepository = BaseFragment.repository(config, PatrolMedia.class);

		// 默认值
		selectionMode = false;
		// On this first call the adapter is still null, so the notify step in reloadItems is
		// skipped.
		reloadItems();
	}
	private void reloadItems() {
		items.clear();

		final ApiImplContext config = apiImplContext();
		final Query query = config.getService(Query.class);

		// A Query is fetched anew on each reload; ordering by timestamp DESC puts the newest alarm
		// first.
		final Iterator<PatrolAlarm> iterator = alarmRepository.get(query.orderBy("timestamp", Query.Order.Direction.DESC));
		while(iterator.hasNext()) {
			final PatrolEvent event = new PatrolEvent();
			event.setAlarmInfo(iterator.next());
			items.add(event);
		}
		updateStatusText(items);

		if (adapter != null) adapter.notifyDataSetChanged();
	}
	private void initViews(View rootView) {
		selectAllButton = rootView.findViewById(R.id.btn_select_all);
		poisRecyclerView = rootView.findViewById(R.id.pois_rv);
		bottomBar = rootView.findViewById(R.id.bottom);
		uploadButton = rootView.findViewById(R.id.btn_upload);
		deleteButton = rootView.findViewById(R.id.btn_delete);

		selectAllButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// This needs mediaRepository and items, which initData must fill first.
		adapter = new PatrolCardAdapter(context, items, mediaRepository, PatrolEvent.EventType.ALARM, apiImplContext());
		adapter.setListener(new PatrolCardAdapter.OnItemActionListener() {
			@Override
			public void onItemClick(int position) {
				// In selection mode a tap toggles the card; otherwise it opens the record detail
				// for that alarm.
				if (selectionMode) {
					adapter.toggleItem(position);
				}
				else {
					// 详细
					final RecordDeFragment<PatrolAlarm> fragment = new RecordDeFragment<>();
					fragment.setRecord(currentUser, items.get(position).getAlarmInfo(), PatrolEvent.EventType.ALARM, alarmRepository);
					openFragment(AlarmsFragment.this, fragment, true);
				}
			}

			@Override
			public void onItemLongClick(int position) {
				// 触发选择
				adapter.setSelectionModeAt(true, position);

				selectionMode = true;
				bottomBar.setVisibility(View.VISIBLE);
				selectAllButton.setVisibility(View.VISIBLE);
			}
		});
		// 绑定 RecyclerView
		poisRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		poisRecyclerView.setAdapter(adapter);

		// Nested scrolling is turned off so the list scrolls within its parent layout.
		poisRecyclerView.setHasFixedSize(true);
		poisRecyclerView.setNestedScrollingEnabled(false);
	}

	/**
	 * For each checked item whose label is not the uploaded text, calls cancel on its sync record
	 * and notes that something was arranged. The loading dialog is then shown only in that case,
	 * and closeLoadingDialog runs every time.
	 */
	public void upload() {
		boolean sended0 = false;
		for(PatrolEvent item : items) {
			if (!item.isChecked()) continue;

			// The status comes from the label text set at the last reload, not from a fresh
			// lookup.
			if (!item.getLabel().equals(getResources().getString(R.string.Uploaded))) {
				try {
					this.syncService.cancel(item.getAlarmInfo().syncTaskId);
				}
				catch(SQLException exc) {
					if (apiImplContext().isDebugEnabled()) apiImplContext().debug(exc);
				}
				sended0 = true;
			}
		}
		if (sended0) showLoadingDialog(getString(R.string.sync_arranged_upload));
		closeLoadingDialog();
	}
	/**
	 * Walks from the end, so each index still points at an unvisited entry; for size 3 the visits
	 * are 2, 1, 0. Every entry is removed from items, checked or not, and the unchecked ones come
	 * back when reloadItems rebuilds the list from the store.
	 */
	private void removeSelectedItems() {
		final int size = items.size();
		for(int i = 0; i < size; ++i) {
			PatrolEvent item = items.get(size - 1 - i);
			if (item.isChecked()) {
				if (item.getAlarmInfo() != null) {
					// Each checked alarm's queued upload goes with it; the alarm is removed by id and then marked deleted by the same id.
					if (item.getAlarmInfo().syncTaskId != null) this.syncService.delete(item.getAlarmInfo().syncTaskId);
					this.alarmRepository.removeById(item.getAlarmInfo().id);
					this.alarmRepository.markDeleted(item.getAlarmInfo().id);
				}
			}
			items.remove(size - 1 - i);
		}
		reloadItems();
	}
	private void showDeleteConfirm() {
		final DialogBuilder.Builder builder = new DialogBuilder.Builder(this.getContext());
		builder.title = getString(R.string.DeleteTips);
		builder.message = getString(R.string.SureToDelete);
		builder.positiveText = getString(android.R.string.ok);
		builder.positiveListener = this::onDeleteConfirmed;
		builder.negativeText = getString(android.R.string.cancel);
		builder.negativeListener = (dialog, which) -> dialog.dismiss();
		builder.create().show();
	}
	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		// The adapter leaves selection mode before the list is changed underneath it.
		adapter.setSelectionMode(false);
		removeSelectedItems();
		selectionMode = false;
		bottomBar.setVisibility(View.GONE);
		selectAllButton.setVisibility(View.INVISIBLE);
		// Resetting the text matters because onClick reads the select-all state from this label.
		selectAllButton.setText(R.string.patrol_action_select_all);

		dialog.dismiss();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_alarms, container, false);
		context = this.getContext();
		// initData has to run before initViews, since the adapter is built over items and
		// mediaRepository.
		initData();
		initViews(rootView);
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		// While selecting, back only leaves selection mode and consumes the event; otherwise it
		// returns false.
		if (selectionMode) {
			adapter.setSelectionModeAt(false, -1);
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
		// Select-all is acted on only in selection mode, and the button's current text serves as
		// the toggle state.
		if (v.getId() == R.id.btn_select_all && selectionMode) {
			if (selectAllButton.getText().equals(getString(R.string.patrol_action_select_all))) {
				//全选
				adapter.selectAll();
				selectAllButton.setText(getString(R.string.contact_human_select_all_not));
			}
			else {
				//取消全选
				adapter.clearSelection();
				selectAllButton.setText(getString(R.string.patrol_action_select_all));
			}
		}
		// After upload, selection mode is left whatever the outcome.
		if (v.getId() == R.id.btn_upload) {
			upload();
			adapter.setSelectionModeAt(false, -1);
			selectionMode = false;
			bottomBar.setVisibility(View.GONE);
			selectAllButton.setText(getString(R.string.patrol_action_select_all));
			selectAllButton.setVisibility(View.INVISIBLE);
		}
		if (v.getId() == R.id.btn_delete) {
			showDeleteConfirm();
		}
	}
	@Override
	public void updateList() {
		reloadItems();
		if (adapter != null) {
			adapter.exitSelectionMode();
		}
	}

	/**
	 * A static helper, used from the anonymous card listener, that loads the fragment through the
	 * given AlarmsFragment.
	 */
	public static void openFragment(AlarmsFragment self, final Fragment fragment, final boolean animate) {
		self.loadFragment(fragment, animate);
	}
}
