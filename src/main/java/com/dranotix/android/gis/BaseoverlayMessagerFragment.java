/*
 * Fragment that lists track names from a TrackRecordStore in a spinner and preselects the stored
 * track label index. On confirm it writes the chosen index back and pops the back stack, while
 * cancel pops without saving. The spinner and both buttons are bound in onViewStateRestored, after
 * onCreateView has inflated the layout.
 */
package com.dranotix.android.gis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.TrackRecordStore;
import com.dranotix.view.AppActionBar;

import java.util.Vector;

public class BaseoverlayMessagerFragment extends com.apps.lifecycle.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_base_overlay_messager, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        View view = getView();
        assert view != null;
        AppActionBar actionBar = view.findViewById(R.id.action_bar);
        TrackRecordStore modelStore = apiImplContext().getApi(TrackRecordStore.class);
        Vector<String> strokeTypes = new Vector<String>();
        // Without a store the spinner stays empty, and confirming writes nothing.
        if(modelStore != null) {
            strokeTypes.addAll(modelStore.getTrackNames());
        }
        Spinner spinner = view.findViewById(R.id.wms_select_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, strokeTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if ( modelStore != null) {
            int selection = modelStore.getTrackLabel(apiImplContext());
            // Preselects only when the stored index fits the list. For example, with 3 names an
            // index of 3 or more leaves the default selection.
            if (strokeTypes.size() - 1 >= selection) {
                spinner.setSelection(selection);
            }
        }
        actionBar.setActionButton(getString(R.string.Sure), (v) -> applySelectionAndClose(modelStore, spinner, v));
        actionBar.setBackButton(getString(R.string.Cancel), (v) -> closeFragment(v));
    }

    private void applySelectionAndClose(TrackRecordStore inModelStore, Spinner spinner, View v){
        // The stored value is this position, which lines up with the order getTrackNames returned
        // when the list was built.
        int selection = spinner.getSelectedItemPosition();

        if(inModelStore != null) {
            inModelStore.setTrackLabel(apiImplContext(), selection);
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.getSupportFragmentManager().popBackStack();
    }

    private void closeFragment(View btn){

        ((BaseActivity) getActivity()).getSupportFragmentManager().popBackStack();
    }
}
