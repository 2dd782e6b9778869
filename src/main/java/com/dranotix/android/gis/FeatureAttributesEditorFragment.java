/*
 * Attributes editor fragment that takes a label and comments through newInstance arguments and
 * inflates the feature attributes layout. It wires the action bar button to onCloseClicked. Its
 * apply, cancel and stash all return true, and onBackPressed returns false.
 */
package com.dranotix.android.gis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.FragmentHost;
import com.dranotix.view.AppActionBar;

public class FeatureAttributesEditorFragment extends com.apps.lifecycle.BaseFragment implements FragmentHost.BackPressListener {

    public FeatureAttributesEditorFragment() { }

    /**
     * Stores label and comments under "Label" and "Comments", the keys that onCreate checks.
     */
    public static FeatureAttributesEditorFragment newInstance(String label, String comments) {
        FeatureAttributesEditorFragment my = new FeatureAttributesEditorFragment();
        Bundle args = new Bundle();
        args.putString("Label", label);
        args.putString("Comments", comments);
        my.setArguments(args);
        return my;
    }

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
    public boolean onBackPressed() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each value is read only when its key is present, and is kept in a local variable within
        // this method.
        if (args != null){
            if (args.containsKey("Label")) {
                String label = args.getString("Label");
            }
            if (args.containsKey("Comments")) {
                String comments = args.getString("Comments");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_feature_attributes_editor, container, false);

        AppActionBar actionBar = fragmentView.findViewById(R.id.action_bar);
        // The button shows the style label but calls onCloseClicked.
        actionBar.setActionButton(R.string.feature_attributes_style, this::onCloseClicked);

        return fragmentView;
    }

    private void onCloseClicked(View v) {
        getActivity();
    }
}
