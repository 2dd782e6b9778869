/*
 * Shows the signed-in user's stored absence requests in a list, newest date first. onCreate
 * resolves the services and the repository, then registers a sync record for absence entities.
 * onCreateView builds the RecyclerView and fills it from the local store. The absences list is
 * shared with the adapter and refilled in place, so a reload means clear, add, then
 * notifyDataSetChanged.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallatra.patrol.AbsenceRecordAdapter;
import com.rallatra.patrol.AttendanceAbsence;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttendanceAbsencesFragment extends BaseFragment {

    public Context context;
    /**
     * Created in initDependencies before the adapter receives it; the adapter keeps this list
     * rather than a copy.
     */
    public List<AttendanceAbsence> absences;
    public RecyclerView recyclerView;
    public AbsenceRecordAdapter adapter;

    public EntityStore<AttendanceAbsence> absenceRepository;


    public AuthRequestInfo currentUser;

    public OptionProvider dictionary;

    public SyncRecordStore entitySync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // Has to run first, because syncAbsenceRecords uses absenceRepository and entitySync.
        initDependencies();
        syncAbsenceRecords(apiImplContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_leave_records, container, false);
        initRecyclerView(view);
        return view;
    }

    private void initDependencies() {
        absences = new ArrayList<>();
        ApiImplContext context = apiImplContext();

        dictionary=context.getApi(OptionProvider.class);

        ValueFormatter formatter=context.getApi(ValueFormatter.class);

        AuthManager authManager = context.getApi(AuthManager.class);
        currentUser = authManager.getRequest();
        entitySync = BaseFragment.entitySync(context);

        absenceRepository = BaseFragment.repository(context, AttendanceAbsence.class);

    }


    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter=new AbsenceRecordAdapter(context,absences);
        adapter.setDictionary(dictionary);
        recyclerView.setAdapter(adapter);

        // Called only after the adapter is assigned, since loadAbsences calls notifyDataSetChanged
        // on it.
        loadAbsences();
    }

    private void loadAbsences() {
        absences.clear();
        Query query = apiImplContext().getService(Query.class);
        // Matches the signature field, which AttendanceAbsenceFragment fills with the user id when
        // it submits.
        query.and("signature", Query.Condition.Operator.EQ, currentUser.getUserId());
        query.orderBy("date", Query.Order.Direction.DESC);

        Iterator<AttendanceAbsence> iterator = absenceRepository.get(query);
        while (iterator.hasNext()) {
            absences.add(iterator.next());
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    public void syncAbsenceRecords(ApiImplContext api) {
        // The sync record carries no filter and orders by timeLabel, unlike loadAbsences, which
        // limits to the current user; a SQLException is not caught here.
        String entityName = absenceRepository.getSchema().name();
        Query query = api.getService(Query.class);

        query.orderBy("timeLabel", Query.Order.Direction.ASC);
        entitySync.insert(
                getString(R.string.sync_tag_attendance_record),
                null,
                null,
                entityName,
                query.getCondition(),
                query.getSortOrder()
        );
    }
}
