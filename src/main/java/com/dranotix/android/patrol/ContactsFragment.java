/*
 * Builds the contacts screen: an expandable tree of the organisations the current user belongs to,
 * an emergency-contacts card, a flat search list and pull-to-refresh syncing. onCreateView binds
 * the emergency card. onActivityCreated then loads the user request info, the sync record store
 * and three repositories before initView wires up the filter, the swipe layout and the tree. It
 * also registers a ContactsCallback, which onDestroyView removes again. A refresh queues three
 * sync requests and tracks their ids in visibleIds. Updates reach updateSyncStatus through
 * handleSyncUpdate and a posted runnable, and the tree is rebuilt once all three requests have
 * succeeded. Typing in the filter swaps the tree for a LIKE-based search list.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.BaseHumans;
import com.rallatra.patrol.BaseOrg;
import com.rallatra.patrol.BaseOrgMember;
import com.rallatra.patrol.ContactsAdapter;
import com.rallatra.patrol.PatrolTreeAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.ContactsCallback;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.IteratorListAdapter;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactsFragment extends com.apps.lifecycle.BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the ids returned by entitySync.insert for the refresh in progress; onRefresh and
     * updateSyncStatus touch it only while holding its own lock.
     */
    public final Set<Long> visibleIds = new HashSet<>();
    public RecyclerView emergencyList;
    public LinearLayout emergencyLayout;
    public Context context;
    public CardView emergencyCard;
    public List<BaseOrgMember> memberList;
    public SyncRecordStore entitySync;
    public SwipeRefreshLayout mSwipeLayout = null;
    public ExpandableListView expandList = null;
    public ListView searchList = null;
    public PatrolTreeAdapter treeAdapter;
    public SyncRecordStore.ApiCallbackListener syncListener;
    public AuthRequestInfo syncService;
    public EntityStore<BaseOrg> orgRepository;
    public EntityStore<BaseOrgMember> memberRepository;
    public EntityStore<BaseHumans> humanRepository;
    public ContactsAdapter emergencyAdapter;

    /**
     * Static entry point that passes a sync record to postSyncUpdate, which defers the handling to
     * the view's message queue.
     */
    public static void handleSyncUpdate(ContactsFragment fragment, SyncRecord sr) {
        fragment.postSyncUpdate(sr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        context = getContext();
        // emergencyAdapter keeps this list instance, so rebuildTree clears and refills it in place
        // instead of reassigning it.
        memberList = new ArrayList<BaseOrgMember>();
        emergencyAdapter = new ContactsAdapter(memberList, context);
        emergencyCard = (CardView) view.findViewById(R.id.card_emergency);
        emergencyList = (RecyclerView) view.findViewById(R.id.rv_emergency);
        emergencyList.setLayoutManager(new LinearLayoutManager(context));
        emergencyList.setAdapter(emergencyAdapter);
        emergencyLayout = (LinearLayout) view.findViewById(R.id.layout_emergency);
    }

    /**
     * Finds the current user's memberships, sorted by assignToLabel, and resolves each one to the
     * organisation whose syncId equals member.assignTo; memberships with no such organisation are
     * skipped. When that organisation's own assignTo names another organisation, the members
     * assigned to that higher organisation fill the emergency card. Each pass overwrites
     * memberList, so the last qualifying membership decides the card's contents, and the card's
     * visibility is left unchanged if no membership qualifies.
     */
    private void rebuildTree() {
        final ApiImplContext decorator = apiImplContext();

        Query query = decorator.getService(Query.class)
                .and("human", Query.Condition.Operator.EQ, syncService.getUserId())
                .orderBy("assignToLabel", Query.Order.Direction.ASC);
        Iterator<BaseOrgMember> members = memberRepository.get(query);

        // Clearing first lets rebuildTree be called repeatedly, from initView, onViewStateRestored
        // and after a sync, without adding duplicate nodes.
        treeAdapter.nodes.clear();

        while (members.hasNext()) {
            BaseOrgMember member = members.next();
            BaseOrg entity = orgRepository.findBy("syncId", member.assignTo);
            if (entity == null) {
                continue;
            }

            BaseOrg res = orgRepository.findBy("syncId", entity.assignTo);
            if (res != null) {
                Query queryEmergency = decorator.getService(Query.class)
                        .and("assignTo", Query.Condition.Operator.EQ, res.syncId)
                        .orderBy("assignToLabel", Query.Order.Direction.ASC);
                Iterator<BaseOrgMember> memberIt = memberRepository.get(queryEmergency);

                memberList.clear();
                while (memberIt.hasNext()) {
                    memberList.add(memberIt.next());
                }

                // An empty member set hides both the card and its surrounding layout; otherwise
                // both are shown and the adapter is told that the shared list changed.
                if (memberList.size() == 0) {
                    emergencyLayout.setVisibility(View.GONE);
                    emergencyCard.setVisibility(View.GONE);
                } else {
                    emergencyLayout.setVisibility(View.VISIBLE);
                    emergencyCard.setVisibility(View.VISIBLE);
                    emergencyAdapter.notifyDataSetChanged();

                    for (int i = 0; i < memberList.size(); i++) {
                    }

                }
            }

            PatrolTreeAdapter.RangerNode patrolNode = new PatrolTreeAdapter.RangerNode(decorator, orgRepository,
                    memberRepository, humanRepository, entity);
            treeAdapter.nodes.add(patrolNode);
        }

        // The tree adapter is notified once, after every node has been added.
        treeAdapter.notifyDataSetChanged();
    }

    private void dispatchSyncUpdate(SyncRecord sr) {
        updateSyncStatus(sr);
    }

    public static void onFilterChanged(ContactsFragment fragment, String text) {
        fragment.applyFilter(text);
    }

    /**
     * apply, cancel and stash do no work and always report true.
     */
    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public void onRefresh() {
        // The lock is held across all three inserts so that a status update has to wait until
        // every id is in the set. Without it, a quick success for the first request could find a
        // one-element set, empty it, and rebuild the tree before the other two requests were even
        // queued.
        synchronized (visibleIds) {
            visibleIds.clear();

            {
                String tableName = orgRepository.getSchema().name();
                // One request is queued per table (organisations, members, people), each tagged
                // with its own string resource and named by the repository's schema.
                visibleIds.add(entitySync.insert(getString(R.string.sync_tag_base_org), null, null, tableName, null, null)); // 发起同步请求
            }

            {
                String tableName = memberRepository.getSchema().name();
                visibleIds.add(entitySync.insert(getString(R.string.sync_tag_base_org_member), null, null, tableName, null, null)); // 发起同步请求
            }

            {
                String tableName = humanRepository.getSchema().name();
                visibleIds.add(entitySync.insert(getString(R.string.sync_tag_base_human), null, null, tableName, null, null)); // 发起同步请求
            }

            // The spinner is stopped here right after queuing, and updateSyncStatus may stop it
            // again when results arrive.
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The repositories and syncService must be set before initView, because rebuildTree
        // queries them and uses the user id from syncService.
        ApiImplContext decorator = apiImplContext();
        this.syncService = decorator.getApi(AuthManager.class).getRequest();
        this.entitySync = entitySync(decorator);

        this.orgRepository = repository(decorator, BaseOrg.class);
        this.memberRepository = repository(decorator, BaseOrgMember.class);
        this.humanRepository = repository(decorator, BaseHumans.class);

        initView();

        // The callback is registered only after the views are wired, and onDestroyView removes it
        // again.
        syncListener = new ContactsCallback(ContactsFragment.this);
        entitySync.addListener(syncListener);
    }

    public void initView() {
        View retView = getView();
        if (retView == null)
            return;

        View filterView = retView.findViewById(R.id.contacts_filter);
        // Every view lookup in initView is type-checked, so a missing or differently typed view
        // leaves its field null and skips its setup.
        if (filterView instanceof SearchEditText) {
            SearchEditText searchEdit = (SearchEditText) filterView;
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke runs the search query again through applyFilter.
                    onFilterChanged(ContactsFragment.this, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        View swipeView = retView.findViewById(R.id.contacts_expandList_swipe);
        if (swipeView instanceof SwipeRefreshLayout) {
            mSwipeLayout = (SwipeRefreshLayout) swipeView;
            mSwipeLayout.setOnRefreshListener(this);
            // The refresh spinner cycles through these four platform colours.
            mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        View expandView = retView.findViewById(R.id.contacts_ExpandList);
        if (expandView instanceof ExpandableListView) {
            expandList = (ExpandableListView) expandView;
            treeAdapter = new PatrolTreeAdapter(orgRepository, humanRepository, syncService);
            expandList.setAdapter(treeAdapter);
            // The tree is filled as soon as its adapter is attached, without waiting for a sync.
            rebuildTree();
        }

        View flatView = retView.findViewById(R.id.contacts_List);
        if (flatView instanceof ListView) {
            searchList = (ListView) flatView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The tree is rebuilt again after the saved view state is applied, so it reflects the
        // stores as they are at that moment.
        rebuildTree();
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops sync callbacks from reaching this fragment after its view is
        // gone; postSyncUpdate also drops updates when getView is null.
        if (syncListener != null) {
            entitySync.removeListener(syncListener);
        }

        super.onDestroyView();
    }

    private void postSyncUpdate(SyncRecord sr) {
        final View retView = getView();
        if (retView != null) {
            // The runnable runs on the view's UI thread, so updateSyncStatus can touch widgets and
            // show toasts there.
            retView.postDelayed(() -> dispatchSyncUpdate(sr), 1);
        }
    }

    /**
     * Ignores null records and any record whose id is not part of the current refresh. A WAIT
     * status is treated as a failure: it stops the spinner and shows a toast but leaves the id in
     * the set. A SYNC status with SUCCEEDED removes the id, and only the removal that empties the
     * set rebuilds the tree. For example, with ids 7, 8 and 9 pending, success for 7 leaves {8, 9}
     * and returns, while the later success that removes the last id triggers the rebuild. Any
     * other status is ignored.
     */
    private void updateSyncStatus(SyncRecord sr) {
        if (sr == null) {
            return;
        }

        synchronized (visibleIds) {
            if (!visibleIds.contains(sr.getId())) {
                return;
            }
        }

        SyncState state = sr.getStatus();
        SyncError code = sr.getError();
        if (state == SyncState.WAIT) {
            mSwipeLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.update_contacts_fail), Toast.LENGTH_SHORT).show();
        } else if (state == SyncState.SYNC && code == SyncError.SUCCEEDED) {
            synchronized (visibleIds) {
                visibleIds.remove(sr.getId());

                if (!visibleIds.isEmpty()) {
                    return;
                }
            }

            mSwipeLayout.setRefreshing(false);
            rebuildTree();
            Toast.makeText(getActivity(), getString(R.string.update_contacts_succeed), Toast.LENGTH_SHORT).show();
        }
    }

    private void applyFilter(String filter) {
        // An empty filter brings the tree back and hides the search list, but leaves the search
        // list's old adapter in place.
        if (TextUtils.isEmpty(filter)) {
            searchList.setVisibility(View.INVISIBLE);
            expandList.setVisibility(View.VISIBLE);
        } else {
            // Wrapping the text in % makes it a substring match; for example, "13" becomes "%13%".
            // The or-conditions accept a member whose label, phone or vpmn contains it.
            String despair = StringUtils4.concat("%", filter, "%");
            Query query = apiImplContext().getService(Query.class)
                    .or("label", Query.Condition.Operator.LIKE, despair)
                    .or("phone", Query.Condition.Operator.LIKE, despair)
                    .or("vpmn", Query.Condition.Operator.LIKE, despair)
                    .orderBy("label", Query.Order.Direction.ASC);

            Iterator<BaseOrgMember> members = memberRepository.get(query);
            // A new adapter is built for every filter change over a fresh query iterator.
            ContactListAdapter listAdapter = new ContactListAdapter(members);

            searchList.setAdapter(listAdapter);
            expandList.setVisibility(View.INVISIBLE);
            searchList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List rows for the filtered members. loadView inflates a row only when there is no recycled
     * view to reuse, and updateView fills it in and makes it open a call dialog.
     */
    public static class ContactListAdapter extends IteratorListAdapter<BaseOrgMember> {

        public ContactListAdapter(Iterator<BaseOrgMember> it) {
            super(it);
        }

        @Override
        public View loadView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.contacts_list_item, parent, false);
            }

            return view;
        }

        @Override
        public View updateView(BaseOrgMember member, View view) {
            String name = "";
            String phone = "";
            String extension = "";

            // A null member produces a row with empty texts; a null name, mobile number or org
            // code is also shown as empty text.
            if (member != null) {
                name = member.memberName;
                phone = member.getMobile();
                extension = member.getOrgCode();
            }

            LinearLayout layout = null;
            View layoutView = view.findViewById(R.id.contactsLayout);
            if (layoutView instanceof LinearLayout) {
                layout = (LinearLayout) layoutView;
                // This is a left padding in pixels, with the other three sides set to zero.
                layout.setPadding(0x42, 0, 0, 0);
            }

            View nameView = view.findViewById(R.id.mycontacts_forester);
            if (nameView instanceof TextView) {
                ((TextView) nameView).setText(name == null ? "" : name);
            }

            View phoneView = view.findViewById(R.id.mycontacts_phone);
            if (phoneView instanceof TextView) {
                ((TextView) phoneView).setText(phone == null ? "" : phone);
            }

            View extView = view.findViewById(R.id.mycontacts_extension);
            if (extView instanceof TextView) {
                ((TextView) extView).setText(extension == null ? "" : extension);
            }

            if (layout != null) {
                // The lambda captures the raw name and phone, which can still be null even though
                // the text views show empty strings for them.
                final String callName = name;
                final String callPhone = phone;
                layout.setOnClickListener(view1 ->
                        PatrolTreeAdapter.showCallDialog(view1, callName, callPhone, ""));
            }

            return view;
        }
    }
}
