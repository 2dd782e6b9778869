/*
 * Main-menu entry that starts a two-party call in an external app. A click asks the UrlResolver
 * API to run a selection on the host activity. An anonymous listener keeps the checked items in a
 * list. When the selection is dismissed with at least two picks and the external package is
 * installed, the listener launches that app's activity with the id numbers of the first two picks.
 * In every other case nothing happens.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.rallatra.patrol.BaseHumans;
import com.dranotix.android.patrol.R;

import java.util.ArrayList;
import java.util.List;

@ApiProvider(api = ViewItem.class, name = "ConferenceMenuButton")
public class ConferenceMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        return isAuthorized("telephoneConsole", AuthChecker.HttpMethod.POST);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.conference_icon);
    }

    @Override
    public String getLabel() {
        return getString(R.string.menu_conference);
    }

    @Override
    public String getName() {
        return "ConferenceMenuButton";
    }

    /**
     * Returns false for a null or empty package name, and also when the package manager throws
     * NameNotFoundException, after printing the trace. Returns true when application info is
     * found, with uninstalled packages included through the GET_UNINSTALLED_PACKAGES flag.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {

        // The host fragment's activity must be a FragmentHost, or the cast below throws
        // ClassCastException.
        final UrlResolver syncUrlFragment = mApiImplContext.getApi(UrlResolver.class);

        syncUrlFragment.requestSync((FragmentHost)fragment.getActivity()
                , new SyncHelper.SelectionListener() {

                    // Holds the picks in the order they were checked, and unchecking removes an
                    // item. Indexes 0 and 1 therefore hold the two earliest remaining picks: check
                    // A, B and C, then uncheck A, and B and C are used.
                    public List<LabeledSyncItem> selectedItems = new ArrayList<>();
                    @Override
                    public void onItemChanged(LabeledSyncItem item, boolean isChecked) {
                        if (isChecked) {
                            selectedItems.add(item);
                        } else {
                            selectedItems.remove(item);
                        }
                    }

                    @Override
                    public boolean shouldSkip(LabeledSyncItem item) {
                        return selectedItems.contains(item);
                    }

                    @Override
                    public void onDismiss() {
                        // With fewer than two picks no call is started; picks after the second are
                        // ignored below.
                        if (selectedItems.size() < 2) {
                            return;
                        }

                        if (!isAppInstalled(fragment.getContext(), "com.iwhaleclound.ccc_sdk_android")) {
                            return;
                        }

                        Intent intent = fragment.getContext().getPackageManager()
                                .getLaunchIntentForPackage("com.iwhaleclound.ccc_sdk_android");
                        if (intent != null) {
                            intent.setClassName("com.iwhaleclound.ccc_sdk_android",
                                    "com.iwhaleclound.ccc_sdk_android.MainWithNavActivity");
                            // Both casts require the picked items to be BaseHumans; any other
                            // LabeledSyncItem type throws ClassCastException here.
                            intent.putExtra("phone1",((BaseHumans) selectedItems.get(0)).getIdNumber());
                            intent.putExtra("phone2",((BaseHumans) selectedItems.get(1)).getIdNumber());
                            intent.putExtra("username","");
                            intent.putExtra("password","");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.getContext().startActivity(intent);
                        }
                    }
                }
                , true);

    }
}
