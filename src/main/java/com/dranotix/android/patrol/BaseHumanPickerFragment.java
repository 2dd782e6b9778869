/*
 * Shows the people from the BaseHumans store, sorted by label in descending order, as a checkable
 * RecyclerView list, and reports every check change to a SyncHelper.SelectionListener.
 * onCreateView fills humanItems in initData before bindViews builds the PersonListAdapter over
 * that same list, so the fragment and the adapter share one list of items. In single mode a toggle
 * unchecks the other items. In multiple mode the select-all button checks or unchecks everything,
 * and the button's own text records which action comes next. Confirming calls onDismiss and then
 * pops the back stack, while cancelling only pops it.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rallatra.patrol.BaseHumans;
import com.rallatra.patrol.PersonListAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import android.support.v4.app.FragmentManager;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncHelper;
import com.dranotix.view.AppActionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class BaseHumanPickerFragment extends BaseFragment implements View.OnClickListener {
    public Context context;
    public Button selectAllButton;
    public RecyclerView poiRecycler;
    public AppActionBar actionBar;
    public PersonListAdapter adapter;

    /**
     * False means single selection, which is also the value when the no-argument constructor is
     * used.
     */
    public boolean allowMultiple = false;
    public EntityStore<BaseHumans> humanRepository;
    /**
     * The adapter holds this exact list instance, so loadItems clears and refills it in place
     * rather than replacing it.
     */
    public List<PersonListAdapter.PersonItem> humanItems;
    public SyncHelper.SelectionListener mListener;

    public BaseHumanPickerFragment() {}

    /**
     * The listener and mode arrive through the constructor, not the arguments Bundle; with the
     * no-argument constructor mListener stays null, which is why every listener call checks for
     * null first.
     */
    @SuppressLint("ValidFragment")
    public BaseHumanPickerFragment(SyncHelper.SelectionListener listener, boolean isMulitple) {
        mListener = listener;
        allowMultiple = isMulitple;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.fragment_human, container, false);
        context = getContext();
        // The order matters: bindViews hands humanItems to the adapter, so loading data afterwards
        // would give the adapter a null list.
        initData();
        bindViews(retView);
        return retView;
    }

    private void bindViews(View retView) {
        selectAllButton = (Button) retView.findViewById(R.id.btn_select_all);
        poiRecycler = (RecyclerView) retView.findViewById(R.id.pois_rv);
        actionBar = (AppActionBar) retView.findViewById(R.id.human_contact_action_bar);
        selectAllButton.setOnClickListener(this);
        adapter = new PersonListAdapter(context, humanItems);
        adapter.setCheckListener(new PersonListAdapter.OnCheckListener() {
            @Override
            public void onItemToggle(int position) {
                // The adapter flips the item first, so onToggled reads the new checked state when
                // it reports currentItem.
                adapter.toggleItem(position);
                onToggled(position);
            }

            public void onToggled(int position) {
                PersonListAdapter.PersonItem currentItem = humanItems.get(position);

                // single selection: clear every other checked item
                if (!allowMultiple) {
                    for (PersonListAdapter.PersonItem item : humanItems) {
                        // In single mode, an item is cleared only if shouldSkip rejects its
                        // person. The listener hears of the uncheck before the item's flag is
                        // reset.
                        if (!item.equals(currentItem) && mListener != null && !mListener.shouldSkip(item.getPerson())) {
                            mListener.onItemChanged(item.getPerson(), false);
                            item.setChecked(false);
                        }
                    }

                    // Several rows may have changed, so the whole list is refreshed rather than a
                    // single position.
                    adapter.notifyDataSetChanged();
                }
                if (mListener != null) {
                    // The toggled item is always reported last, with its post-toggle state,
                    // whether it was checked or unchecked.
                    mListener.onItemChanged(currentItem.getPerson(), currentItem.isChecked());
                }
            }
        });
        poiRecycler.setLayoutManager(new LinearLayoutManager(context));
        poiRecycler.setAdapter(adapter);

        actionBar.setPositiveButton(retView.getContext().getString(R.string.Sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onDismiss();
                        popFragment();
                    }
                });
        actionBar.setNegativeButton(retView.getContext().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
    }

    private void initData() {
        ApiImplContext decorator = apiImplContext();
        decorator.getApi(AuthManager.class).getRequest();

        humanRepository = BaseFragment.repository(decorator, BaseHumans.class);
        humanItems = new ArrayList<>();
        // On this first call the adapter does not exist yet, so the null guard in loadItems skips
        // the notify.
        loadItems();
    }

    private void loadItems() {
        humanItems.clear();

        Query query = apiImplContext().getService(Query.class).orderBy("label", Query.Order.Direction.DESC);
        Iterator<BaseHumans> humans = humanRepository.get(query);

        while (humans.hasNext()) {
            PersonListAdapter.PersonItem item = new PersonListAdapter.PersonItem();
            item.setPerson(humans.next());
            humanItems.add(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to whatever was shown before this fragment by popping the top entry of the
     * activity's support back stack.
     */
    private void popFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null)
            return;

        fm.popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // The adapter's checks and the button label are reset together, so the text-based state
        // read in onClick starts again at select-all.
        adapter.setItemChecked(false, -1);
        selectAllButton.setText(getResources().getString(R.string.patrol_action_select_all));
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            // The button text holds the state: while it reads select-all, the next press checks
            // everything in multiple mode.
            boolean checkAll = selectAllButton.getText().equals(getResources().getString(R.string.patrol_action_select_all));
            // In single mode a select-all press does nothing, but the unselect branch still runs
            // when the label reads the other text.
            if (checkAll && !allowMultiple) {
                return;
            }
            // The listener hears only of the items whose state changes.
            for (PersonListAdapter.PersonItem item : humanItems) {
                if (mListener != null && item.isChecked() != checkAll) {
                    mListener.onItemChanged(item.getPerson(), checkAll);
                }
            }
            if (checkAll) {
                adapter.checkAll();
                selectAllButton.setText(getResources().getString(R.string.contact_human_select_all_not));
            } else {
                adapter.uncheckAll();
                selectAllButton.setText(getResources().getString(R.string.patrol_action_select_all));
            }
        }
    }
}
