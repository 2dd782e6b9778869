/*
 * Lists the signed-in user's non-deleted shape points newest first as cards, shows each card's
 * upload status, and lets the user select cards to queue for upload or to delete. Loading runs on
 * a background thread through the api context. queryRecords reads the store, derives the status
 * text from sync records, and posts the result to the main thread, which is the only place the
 * shared records list is replaced. A pull-to-refresh inserts a sync task for an older five-day
 * window. Sync-record changes for that task arrive through notifySyncChanged and become handler
 * messages that reload the list and stop the spinner.
 */
package com.dranotix.android.gis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldatec.aars.gis.CoordinateFeatureItem;
import com.eldatec.aars.gis.GeometryType;
import com.eldatec.aars.gis.ShapeCardAdapter;
import com.eldatec.aars.gis.ShapeMedia;
import com.eldatec.aars.gis.ShapePoint;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.Query.Condition;
import com.apps.lifecycle.Query.Order;
import com.apps.lifecycle.ShapePointRecordListener;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncRecordStore.ApiCallbackListener;
import com.apps.lifecycle.SyncState;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.SQLException;
import org.sqlite.database.sqlite.SQLiteDiskIOException;

public class ShapePointRecordFragment extends BaseFragment implements View.OnClickListener {

    public Button selectAllButton;
    public EntityStore<ShapePoint> shapeRepository;
    public EntityStore<ShapeMedia> mediaRepository;
    public LinearLayout bottomLayout;
    public ShapeCardAdapter adapter;
    /**
     * True while cards are selectable; a long press sets it, and upload, delete or back clears it.
     */
    public boolean selectMode;
    public AuthRequestInfo record;
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    public List<CoordinateFeatureItem> records;
    public SwipeRefreshLayout refreshLayout;
    public SyncRecordStore entitySync;
    public Context context;
    public ApiCallbackListener syncListener;
    public static final String UPDATE_ADAPTER = "update_adapter";
    public static final String CANCEL_REFRESHING = "cancel_refreshing";
    /**
     * Id of the sync task from the latest pull refresh; it is 0 until one is inserted, and
     * onSyncRecordChanged reacts only to a record with this id.
     */
    public long syncTaskId = 0;
    @SuppressLint("HandlerLeak")//忽略HandlerLeak警告
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch ((String) msg.obj) {
                case UPDATE_ADAPTER:
                	loadRecords();
                    break;
                case CANCEL_REFRESHING:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
	public void onResume() {
		super.onResume();
		// The null check stops a second onResume from adding a duplicate listener; onDestroyView
		// clears the field so the next view registers again.
		if (this.syncListener == null) {
			this.syncListener = new ShapePointRecordListener(this);
			this.entitySync.addListener(syncListener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if (syncListener != null) {
            entitySync.removeListener(syncListener);
            syncListener = null;
        }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shapepoint_record, container, false);
        context = getContext();
        // initData starts the background load before initViews builds the adapter;
        // notifyAdapterChanged checks for a missing adapter.
        initData();
        initViews(view);
        return view;
    }

    private void initData() {
    	ApiImplContext api = apiImplContext();
        record = api.getApi(AuthManager.class).getRequest();
        entitySync = BaseFragment.entitySync(api);
        shapeRepository = BaseFragment.repository(api, ShapePoint.class);
        mediaRepository = BaseFragment.repository(api, ShapeMedia.class);
        records = new ArrayList<>();
        selectMode = false;
    	loadRecords();
    }
    
    private void initViews(View view) {
    	final ApiImplContext api = apiImplContext();
        selectAllButton = view.findViewById(R.id.btn_select_all);
        RecyclerView poiRecyclerView = view.findViewById(R.id.pois_rv);
        bottomLayout = view.findViewById(R.id.bottom);
        Button upload = view.findViewById(R.id.btn_upload);
        Button delete = view.findViewById(R.id.btn_delete);
        refreshLayout = view.findViewById(R.id.pois_refresh);
        // Pulling down asks the server for older points; the spinner is stopped by a handler
        // message, not here.
        refreshLayout.setOnRefreshListener(()->refreshInBackground(api, view));
        selectAllButton.setOnClickListener(this);
        upload.setOnClickListener(this);
        delete.setOnClickListener(this);
        adapter = new ShapeCardAdapter(context, records, mediaRepository);
        adapter.setListener(new ShapeCardAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // In select mode a tap only toggles the card; otherwise it opens that record as a
                // point geometry.
                if (selectMode) {
                    adapter.toggleSelection(position);
                }else{
                    RecordGisFragment fragment = new RecordGisFragment();
                    fragment.setRecord(record, records.get(position), GeometryType.POINT);
                    loadFragment(fragment, true);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press enters select mode with the pressed card already selected and shows
                // the action bar and the select-all button.
                adapter.setSelectionWithItem(true, position);
                selectMode = true;
                bottomLayout.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            }
        });
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        poiRecyclerView.setAdapter(adapter);

    }

    /** 在后台线程中查询记录 */
    private void loadRecords() {
    	// Every reload goes through here, whether it comes from initData, the handler or
    	// updateAdapter.
    	apiImplContext().execute(() -> queryRecords());
    }

    /**
     * Runs on a background thread, one load at a time. Results are sorted newest first, and
     * syncRecentPoints relies on that to treat the last item as the oldest.
     */
    private synchronized void queryRecords() {
        try {
            List<CoordinateFeatureItem> loaded = new ArrayList<>();
            // Limits results to the current user's id and to rows not flagged deleted.
            Query q = apiImplContext().getService(Query.class)
                    .and("signature", Condition.Operator.EQ, record.getUserId())
                    .and("deleted", Condition.Operator.EQ, false);
            Iterator<ShapePoint> iter = shapeRepository.get(q.orderBy("timestamp", Order.Direction.DESC));
            while (iter.hasNext()) {
            	CoordinateFeatureItem item = new CoordinateFeatureItem();
                item.setFeature(iter.next());
                loaded.add(item);
            }
            // Status text is derived here, off the main thread, because it reads sync records from
            // the store.
            updateUploadStatus(loaded);
            // Only this posted block touches records, so the adapter never sees the list change
            // mid-draw.
            handler.post(() -> {
                records.clear();
                records.addAll(loaded);
                notifyAdapterChanged();
            });
        }catch(SQLiteDiskIOException diskException) {
        	apiImplContext().post(()->showLoadError());
        } catch (Exception e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
    }
    
    /**
     * Checks run in a fixed order: a point with sync data is Uploaded; a point with no task keeps
     * its current text; a task id with no sync record counts as Uploaded; a record with no state
     * or error gets not_record; otherwise the state and error choose the text.
     */
    private void updateUploadStatus(List<CoordinateFeatureItem> items){
        int n = items.size();
        for (int i = 0; i < n; ++i) {
        	CoordinateFeatureItem item = items.get(i);
            ShapePoint feature = item.getFeature();
            Long version = feature.syncTaskId;
            if (feature.sync != null) {
                item.setText(this.getResources().getString(R.string.Uploaded));
                continue;
            }
            if (version == null) {
                continue;
            }
            SyncRecord segmentsSync = entitySync.get(version);
            if (segmentsSync == null) {
                item.setText(this.getResources().getString(R.string.Uploaded));
                continue;
            }
            SyncState state = segmentsSync.getStatus();
            SyncError error = segmentsSync.getError();
            if(state == null || error == null) {
            	item.setText(this.getResources().getString(R.string.not_record));
            }else {
            	// SYNC with SUCCEEDED is Uploaded, SYNC with any other error is Uploading, WAIT is
            	// UploadWait, and every other state is WaitUpload.
            	if (state == SyncState.SYNC && error == SyncError.SUCCEEDED) {
	                item.setText(this.getResources().getString(R.string.Uploaded));
	            } else if (state == SyncState.SYNC) {
	                item.setText(this.getResources().getString(R.string.Uploading));
	            } else if (state == SyncState.WAIT) {
	                item.setText(this.getResources().getString(R.string.UploadWait));
	            } else {
	                item.setText(this.getResources().getString(R.string.WaitUpload));
	            }
            }
        }
    }

    /**
     * Queues each selected card whose text is not Uploaded, so a change to the status strings also
     * changes which cards are queued.
     */
    public void upload() {
        boolean isSync = false;
        for (int i = 0, n = records.size(); i< n; i++) {
        	CoordinateFeatureItem item = records.get(i);
            if (item.getSelected()) {
                if (!item.getText().equals(this.getResources().getString(R.string.Uploaded))) {
                	ShapePoint shapePoint = item.getFeature();
                    Long versionId = shapePoint.syncTaskId;
                    try {
                        // A point that already has a task gets that task cancelled; otherwise a
                        // PATCH task for its id is inserted, and the new task id is saved in the
                        // point's syncTaskId column.
                        if (versionId != null) {
                        	entitySync.cancel(versionId.longValue());
                        } else {
                            shapePoint.syncTaskId = entitySync.insert(getString(R.string.sync_tag_shape_point), null, null, HttpClient.HttpMethod2.PATCH, "shapePoints", shapePoint.id.longValue());
                            shapeRepository.update(shapePoint, "syncTaskId");
                        }
                    } catch (SQLException e) {
                        if (apiImplContext().isDebugEnabled()) {
                        	apiImplContext().debug(e);
                        }
                    }
                    isSync = true;
                }
            }
        }
        if (isSync) {
            showLoadingDialog(getString(R.string.set_upload));
        }
        closeLoadingDialog();
        // The list reloads after 2 s, so the cards show the new task states.
        updateAdapter(2000);
        adapter.exitSelectionMode();
    }

    public void updateAdapter(int delayTime) {
    	View view = getView();
    	// With no view, no reload is scheduled.
    	if(view != null) {
    		view.postDelayed(()->reloadRecords(), delayTime);
    	}
    }
    
    private void reloadRecords(){
        loadRecords();
    }

    private void showLoadError() {
        Toast.makeText(context, R.string.shape_gon_error, Toast.LENGTH_SHORT).show();
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selected items are removed from the in-memory list, and updateAdapter(0) then
     * reloads the remaining points from the store. For selected points, the sync task is deleted
     * before the point itself.
     */
    private void deleteSelected() {
    	// Removing through the iterator avoids a ConcurrentModificationException while the loop
    	// walks the list.
    	Iterator<CoordinateFeatureItem> it = records.iterator();
        while (it.hasNext()) {
        	CoordinateFeatureItem item = it.next();
            if (item.getSelected()) {
            		ShapePoint shapePoint = item.getFeature();
                if (shapePoint != null) {
                		Long version = shapePoint.syncTaskId;
                		if(version != null) {
                			try {
                				// The sync task is removed before the point, so no task is left
                				// pointing at a deleted row; a failure here is logged and the
                				// point is still deleted.
                				entitySync.delete(version.longValue());
                			} catch (SQLException e) {
                				if(apiImplContext().isDebugEnabled()) {
                					apiImplContext().debug(e);
                				}
                			}
                		}
                    shapePoint.deleteFrom(shapeRepository);
                }
                it.remove();
            }
        }
        updateAdapter(0);
    }

    @Override
    public void onClick(View view) {
        // Select-all does nothing outside select mode.
        if (view.getId() == R.id.btn_select_all) {
                if (!selectMode) {
                    return;
                }
                // The button's own label decides the action: all_select selects every card, and
                // any other label deselects them.
                if (selectAllButton.getText().equals(this.getString(R.string.all_select))) {
                    adapter.selectAll();
                    selectAllButton.setText(this.getString(R.string.all_select_not));
                } else {
                    adapter.deselectAll();
                    selectAllButton.setText(this.getString(R.string.all_select));
                }
        } else if (view.getId() == R.id.btn_upload) {
                upload();
                selectMode = false;
                bottomLayout.setVisibility(View.GONE);
                selectAllButton.setText(this.getString(R.string.all_select));
                selectAllButton.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.btn_delete) {
                adapter.setSelectionMode(false);
                deleteSelected();
                selectMode = false;
                bottomLayout.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.INVISIBLE);
                selectAllButton.setText(this.getString(R.string.all_select));
        }
    }

    @Override
	public boolean onBackPressed() {
		// Back is consumed while selecting, leaving select mode with no card selected; otherwise
		// false lets the caller handle it.
		if (selectMode) {
			adapter.setSelectionWithItem(false, -1);
			selectMode = false;
			bottomLayout.setVisibility(View.GONE);
			selectAllButton.setText(getString(R.string.all_select));
			selectAllButton.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}

	private void refreshInBackground(ApiImplContext api, View view) {
    	apiImplContext().execute(() -> syncRecentPoints(api, view));
	}
	
	/**
	 * Fetches the five days before the oldest loaded point. For example, if the oldest point is 2
	 * days old, the window runs from 7 days ago up to 2 days ago. With no points loaded, the
	 * window is the last five days.
	 */
	private void syncRecentPoints(ApiImplContext api, View view) {
		Timestamp maxTime = new Timestamp(System.currentTimeMillis());
    	// Five days is 432,000,000 ms; start marks the limit past which nothing older is fetched.
    	long start = maxTime.getTime() - (5 * 24 * 60 * 60 * 1000L);
		if(!records.isEmpty()) {
			// The list is sorted newest first, so the last item is the oldest point.
			maxTime = records.get(records.size() - 1).getFeature().timestamp;
			long deduction = maxTime.getTime() - start;
			// When the oldest point is already five days old or older, no task is inserted and the
			// spinner stops at once.
			if(deduction <= 0) {
				stopRefreshing();
				return;
			}
		}
		Timestamp minTime = new Timestamp(maxTime.getTime() - (5 * 24 * 60 * 60 * 1000L));
        Query query = api.getService(Query.class)
        		.and("signature", Condition.Operator.EQ, record.getUserId())
        		.and("deleted", Condition.Operator.EQ, false)
        		.and("timestamp", Condition.Operator.GTE, minTime)
        		.and("timestamp", Condition.Operator.LT, maxTime);
		try {
			// The window's condition and sort order are stored in a sync task; its id is kept so
			// its later change can trigger a reload.
			syncTaskId = entitySync.insert(getString(R.string.sync_tag_shape_point), null, null, "shapePoints", query.getCondition(), query.getSortOrder());
		} catch (SQLException e) {
			if(apiImplContext().isDebugEnabled()) {
				apiImplContext().debug(e);
			}
		}
		// The spinner is stopped after 5 s even if the task never reports back.
		view.postDelayed(()->stopRefreshing(), 5000);
	}

    /**
     * Static entry point that hands a sync-record change to the given fragment.
     */
    public static void notifySyncChanged(ShapePointRecordFragment fragment, SyncRecord syncRecord) {
        fragment.onSyncRecordChanged(syncRecord);
    }

    private void onSyncRecordChanged(SyncRecord syncRecord) {
        // Only the task from the latest refresh triggers a reload; upload tasks are ignored here.
        if (syncRecord.getId().longValue() == syncTaskId) {
            sendMessage(UPDATE_ADAPTER);
            sendMessage(CANCEL_REFRESHING);
        }
    }
    
    private void stopRefreshing() {
    	sendMessage(CANCEL_REFRESHING);
	}
    
    private void sendMessage(String message) {
    	// A new Message is built for each send, with the constant carried in obj for the handler's
    	// switch.
    	Message msg = new Message();
    	msg.obj = message;
    	handler.sendMessage(msg);
    }
}
