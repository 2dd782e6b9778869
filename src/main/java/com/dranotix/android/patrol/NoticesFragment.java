package com.dranotix.android.patrol;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.NoticesCallback;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;
import com.dranotix.view.AppTitleBar;
import com.rallatra.patrol.AlarmPlayer;
import com.rallatra.patrol.SystemNotice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists local system notices, newest first. With notice=false it shows the dispatch schedule
 * (notices whose category, stored in content, is "3"); otherwise the other notices. Tapping a row
 * opens NoticeDetailsFragment. Finished sync records refresh the list through NoticesCallback.
 */
public class NoticesFragment extends BaseFragment {
    public static final String ARG_NOTICE = "notice";
    private static final String DISPATCH_CATEGORY = "3";

    private boolean notice = true;
    private final List<SystemNotice> notices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private NoticesCallback syncListener;
    /** The details are added over the list, so Back returns to it without resuming it. */
    private final FragmentManager.OnBackStackChangedListener shownAgain = this::reload;

    public static void arguments(Bundle bundle, boolean notice) {
        bundle.putBoolean(ARG_NOTICE, notice);
    }

    public static void postRefresh(final NoticesFragment fragment, View view, SyncRecord record) {
        if (record == null || record.getUri() == null || !record.getUri().contains("systemNotices"))
            return;
        if (view != null)
            view.post(fragment::reload);
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_NOTICE))
            notice = args.getBoolean(ARG_NOTICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notices, container, false);
        AppTitleBar bar = view.findViewById(R.id.title_bar);
        bar.setTitle(getString(notice ? R.string.menu_notices : R.string.main_menu_schedule));
        bar.setIcon(notice ? R.mipmap.menu_notices : R.mipmap.menu_diaodu);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1);
        ListView list = view.findViewById(R.id.notices_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this::openNotice);
        AlarmPlayer.stopAlarm(inflater.getContext());
        ((NotificationManager) inflater.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        getFragmentManager().addOnBackStackChangedListener(shownAgain);
        return view;
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(shownAgain);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        View view = getView();
        if (syncListener == null && view != null) {
            syncListener = new NoticesCallback(this, view);
            BaseFragment.entitySync(apiImplContext()).addListener(syncListener);
        }
    }

    @Override
    public void onPause() {
        if (syncListener != null) {
            SyncRecordStore store = BaseFragment.entitySync(apiImplContext());
            store.removeListener(syncListener);
            syncListener = null;
        }
        super.onPause();
    }

    private void openNotice(AdapterView<?> parent, View view, int position, long id) {
        NoticeDetailsFragment details = new NoticeDetailsFragment();
        details.setNotice(notices.get(position));
        if (!notice)
            details.setDispatchTitle();
        loadFragment(details, true);
    }

    void reload() {
        if (adapter == null || !isAdded())
            return;
        ApiImplContext ctx = apiImplContext();
        EntityStore<SystemNotice> store = BaseFragment.repository(ctx, SystemNotice.class);
        ValueFormatter formatter = ctx.getApi(ValueFormatter.class);
        Query query = ctx.getService(Query.class).and("deleted", Query.Condition.Operator.EQ, false).orderBy("timestamp", Query.Order.Direction.DESC);
        notices.clear();
        List<String> rows = new ArrayList<>();
        for (Iterator<SystemNotice> it = store.get(query); it.hasNext(); ) {
            SystemNotice item = it.next();
            if (DISPATCH_CATEGORY.equals(item.getContent()) == notice)
                continue;
            notices.add(item);
            String title = item.getMessage();
            String time = item.timestamp != null && formatter != null ? formatter.formatDate(item.timestamp) : "";
            rows.add((item.isNew() ? "\u2022 " : "") + (title != null ? title : "") + "  " + time);
        }
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }
}
