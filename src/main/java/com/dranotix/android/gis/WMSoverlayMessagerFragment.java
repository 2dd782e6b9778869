/*
 * Edits or creates a WMS overlay record holding a display label, a layer name and a service URL.
 * When the view state is restored, it binds the three text fields and opens the WmsOverLayer
 * store. If an "ID" argument is present, it loads that record into the fields. It then wires Sure
 * and Cancel on the action bar. Save validates the input and inserts a new record or updates the
 * loaded one, and both buttons pop the fragment off the back stack.
 */
package com.dranotix.android.gis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.eldatec.aars.gis.WmsOverLayer;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.SessionFactory;
import com.dranotix.view.AppActionBar;

import java.util.Iterator;

import org.sqlite.database.SQLException;

public class WMSoverlayMessagerFragment extends BaseFragment {
    public EditText nameInput;
    public EditText insideInput;
    public EditText urlInput;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View view = getView();
        assert view != null;
        nameInput = (EditText) view.findViewById(R.id.wms_show_overlay_name);
        insideInput = (EditText) view.findViewById(R.id.wms_overlay_inside);
        urlInput = (EditText) view.findViewById(R.id.wms_url);
        final ApiImplContext context = apiImplContext();
        // The store is opened for the database base URI each time the view state is restored,
        // before the optional record lookup uses it.
        overlayStore = context.getApi(StoreProvider.class).getStore(context.getApi(DatabaseResolver.class).getBaseUri(), WmsOverLayer.class);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when "ID" is absent. With no match, a toast asks the user to
            // reopen and overlay stays null, so saving inserts a new record.
            long id = args.getLong("ID");
            Iterator<WmsOverLayer> iterator = overlayStore.get(apiImplContext().getService(Query.class).and("id", Query.Condition.Operator.EQ, id));
            if (!iterator.hasNext())
                Toast.makeText(getContext(), "请重新打开", Toast.LENGTH_SHORT).show();
            else {
                overlay = iterator.next();
                nameInput.setText(overlay.label11);
                insideInput.setText(overlay.getName());
                urlInput.setText(overlay.getUrl());
            }
        }
        WMSoverlayMessagerFragment fragment = this;
        AppActionBar actionBar = (AppActionBar) view.findViewById(R.id.action_bar);
        actionBar.setRightButton(getString(R.string.Sure), v -> fragment.onSaveClicked(v));
        actionBar.setLeftButton(getString(R.string.Cancel), v -> fragment.onCancelClicked(v));
    }

    /**
     * Whether overlay is null decides between insert and update. A new record gets defaults from
     * the app context and session, and its generated id is kept so a second save updates it
     * instead of inserting again. Updates write only the url, label and name columns.
     */
    private void onSaveClicked(View view) {
        String name = nameInput.getText().toString();
        String inside = insideInput.getText().toString();
        String url = urlInput.getText().toString();
        if (!validateInput(url, name, inside))
            return;

        try {

            if (overlay == null) {
                WmsOverLayer newOverlay = new WmsOverLayer(name, inside, url);

                newOverlay.applyDefaults(apiImplContext(), SessionFactory.getAuthRequestInfo(apiImplContext()));
                overlay = newOverlay;
                overlay.id = overlayStore.insert(overlay);
            } else {
                overlay.setLabel(name);
                overlay.setName(inside);
                overlay.setUrl(url);
                overlayStore.update(overlay, "url", "label", "name");
            }
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
        close();
    }

    public EntityStore<WmsOverLayer> overlayStore;
    public WmsOverLayer overlay;


    private boolean validateInput(String url, String name, String inside) {
        String msg = null;
        if (TextUtils.isEmpty(name))
            msg = apiImplContext().getContext().getString(R.string.check_show_name);
        else if (TextUtils.isEmpty(inside))
            msg = apiImplContext().getContext().getString(R.string.check_layout_name);
        else if (TextUtils.isEmpty(url))
            msg = apiImplContext().getContext().getString(R.string.check_url_null);
        else if (!url.startsWith("http://") && !url.startsWith("https://"))
            msg = apiImplContext().getContext().getString(R.string.check_url_bad);
        if (msg != null) {
            Toast.makeText(apiImplContext().getContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void onCancelClicked(View view) {
        close();
    }

    /**
     * Pops the back stack, returning to whichever screen added this fragment.
     */
    public void close() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wms_overlay_messager, container, false);
    }

}
