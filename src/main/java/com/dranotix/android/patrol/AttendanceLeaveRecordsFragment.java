/*
 * Shows the signed-in user's saved leave records, newest first, in a vertical list. initData must
 * run before initViews, because it creates the records list and fetches the option provider, user
 * and repository that the adapter and the query use. initViews hands that same list to the
 * adapter. loadRecords refills the list in place and notifies the adapter, so the list object is
 * never replaced.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallatra.patrol.AttendanceLeaveRecord;
import com.rallatra.patrol.LeaveRecordAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.Query.Condition.Operator;
import com.apps.lifecycle.Query.Order;
import com.dranotix.view.AppTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttendanceLeaveRecordsFragment extends BaseFragment {

    public static final String TAG = AttendanceLeaveRecordsFragment.class.getSimpleName();

    public Context context;
    public List<AttendanceLeaveRecord> records;
    public AuthRequestInfo user;
    public EntityStore<AttendanceLeaveRecord> repository;
    public OptionProvider dictionary;

    public RecyclerView recyclerView;
    public LeaveRecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_leave_records, container, false);
        context = getContext();

        this.initData();
        this.initViews(view);

        return view;
    }

    /**
     * Both apply and cancel return true and do nothing else, since this screen holds no edits.
     */
    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    private void initData(){
        records = new ArrayList<>();

        ApiImplContext apiImplContext = apiImplContext();
        dictionary = apiImplContext.getApi(OptionProvider.class);
        user = apiImplContext.getApi(AuthManager.class).getRequest();
        repository = repository(apiImplContext, AttendanceLeaveRecord.class);
    }

    private void initViews(View view){
        AppTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.attendance_leave_records_title);

        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new LeaveRecordAdapter(context ,records);
        adapter.setDictionary(dictionary);
        recyclerView.setAdapter(adapter);

        loadRecords();
    }

    /**
     * Filters on the signature column equal to the current user's id and sorts by timestamp
     * descending. The store returns an iterator, which is drained into records. Clearing first
     * makes a repeat call replace the rows instead of appending duplicates.
     */
    private void loadRecords() {
        records.clear();

        ApiImplContext bootFactory = this.apiImplContext();
        Query query = bootFactory.getService(Query.class)
                .and("signature", Operator.EQ, this.user.getUserId())
                .orderBy("timestamp", Order.Direction.DESC);

        Iterator<AttendanceLeaveRecord> iterator = this.repository.get(query);
        while (iterator.hasNext()) {
            records.add(iterator.next());
        }

        adapter.notifyDataSetChanged();
    }
}
