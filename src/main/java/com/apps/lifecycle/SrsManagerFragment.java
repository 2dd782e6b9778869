/*
 * Screen for choosing a coordinate reference system. An action bar exposes detail, download,
 * confirm and create buttons, and a CrsListAdapter fills the list view. A chosen CRS is passed to
 * srsCallback and sets changed. refreshTask then pops this fragment off the back stack, either
 * right after confirm or on the next resume. The fragment also acts as a key-value store kept in
 * CrsManager under the "SRS.CACHE.PATH" key.
 */
package com.apps.lifecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.eldatec.aars.gnss.CrsListAdapter;
import com.dranotix.android.gnss.R;
import com.dranotix.view.AppActionBar;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class SrsManagerFragment extends BaseFragment implements KeyValueStore {
    public CrsManager settings;

    public CrsManager.CrsSelectCallback srsCallback;
    public CrsListAdapter adapter;
    /**
     * Reset in onCreate, set whenever a CRS reaches the callback, and read by refreshTask to
     * decide whether to leave.
     */
    public boolean changed = false;

    // Leaves this screen once a reference system has been chosen
    public Runnable refreshTask = () -> popBackStackIfChanged();

    private void popBackStackIfChanged() {
        if (changed) {
            ((BaseActivity) getActivity()).getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Opens the file picker with this fragment and "prj" as arguments.
     */
    private void onDetailClick(View view) {
        Toast.makeText(getContext(), getString(R.string.Detial), Toast.LENGTH_SHORT).show();
        loadFragment(FilePickerFragment.newInstance(this, null, "prj"), true);
    }

    /**
     * Acts only when both the adapter and the callback exist. Posting refreshTask defers the
     * back-stack pop until the current click handling is done.
     */
    private void onSureClick(final View view, View button) {
        Toast.makeText(getContext(), getString(R.string.Sure), Toast.LENGTH_SHORT).show();
        if (adapter != null && srsCallback != null) {
            srsCallback.onCrsChosen(adapter.getSelected());
            changed = true;
            view.post(refreshTask);
        }
    }

    /**
     * Reads srsCallback once into a local. No pop is posted here, so the screen closes on the next
     * onResume, when refreshTask runs with changed already true.
     */
    private void onSrsSelected(CoordinateReferenceSystem srs) {
        CrsManager.CrsSelectCallback callback = srsCallback;
        if (callback != null) {
            callback.onCrsChosen(srs);
            changed = true;
        }
    }

    private void onDownloadClick(View button) {
        Toast.makeText(getContext(), getString(R.string.Download), Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs settings from onCreate. The hosting activity must implement FragmentHost.
     */
    private void onCreateClick(View button) {
        if (settings != null) {
            settings.loadCrsList((FragmentHost) getActivity(), (CoordinateReferenceSystem crs) -> onSrsSelected(crs));
        }
    }

    /**
     * contains, put and remove all work on the "SRS.CACHE.PATH" key of settings, which is null
     * until onCreate runs.
     */
    @Override
    public boolean contains(String key) {
        return settings.hasValue("SRS.CACHE.PATH", key);
    }

    /**
     * Saves only when caseSensitive is true; a call with false is ignored.
     */
    @Override
    public void put(String key, boolean caseSensitive) {
        if (caseSensitive) {
            settings.saveValue("SRS.CACHE.PATH", key);
        }
    }

    @Override
    public void remove(String key) {
        settings.removeValue("SRS.CACHE.PATH", key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = apiImplContext().getApi(CrsManager.class);
        changed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_manager, container, false);
        if (view != null) {
            AppActionBar actionBar = view.findViewById(R.id.system_action_bar);
            actionBar.setDetailButton(getString(R.string.Detial), this::onDetailClick);
            actionBar.setDownloadButton(getString(R.string.Download), this::onDownloadClick);
            actionBar.setConfirmButton(getString(R.string.Sure), (button) -> onSureClick(view, button));
            actionBar.setCreateButton(getString(R.string.Create), this::onCreateClick);

            ListView systemsList = view.findViewById(R.id.layer_manager_system);
            // The adapter receives this fragment, the API context and the hosting activity.
            systemsList.setAdapter(adapter = new CrsListAdapter(this, apiImplContext(), (FragmentHost) getActivity()));
        }
        return view;
    }


    /**
     * Stops adapter updates while the screen is hidden. The matching registerListener call is in
     * onResume.
     */
    @Override
    public void onPause() {
        if (adapter != null) adapter.unregisterListener();

        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.registerListener();
            adapter.refresh();
        }

        super.onResume();
        // Runs after returning from the CRS list opened by create, so a choice made there closes
        // this screen.
        getView().post(refreshTask);
    }
}
