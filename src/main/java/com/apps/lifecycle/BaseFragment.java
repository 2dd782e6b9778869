package com.apps.lifecycle;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.dranotix.android.app.R;

/**
 * Base of every screen: reaches the ApiImplContext through its FragmentHost, opens the module
 * stores, and carries the apply/cancel/stash hooks and the back-press check on unsaved edits.
 */
public class BaseFragment extends Fragment implements FragmentHost.BackPressListener {

    /** The context the fragment is attached to; null while detached. */
    public Context mContext;

    /** Set by edits; while set, back press asks before leaving. */
    public boolean mHasModify;

    public ProgressDialog loading;

    /** The store of the signed-in user's tables; null without a context, store provider or login. */
    public static <E extends Identifiable> EntityStore<E> repository(ApiImplContext context, Class<E> type) {
        return DrawLayer.getLayerService(context, type);
    }

    /** The same, found by the table's registered name. */
    public static <E extends Identifiable> EntityStore<E> repository(ApiImplContext context, String name) {
        StoreProvider stores = context != null ? context.getApi(StoreProvider.class) : null;
        Uri uri = stores != null ? storeUri(context) : null;
        return uri != null ? stores.getStoreByName(uri, name) : null;
    }

    /** The sync task store of the signed-in user; null as for repository. */
    public static SyncRecordStore entitySync(ApiImplContext context) {
        return DrawLayer.getDataService(context);
    }

    private static Uri storeUri(ApiImplContext context) {
        AuthManager auth = context.getApi(AuthManager.class);
        return auth != null ? auth.getRedirectUri() : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * The host activity's context; null while detached or when the host is no FragmentHost.
     */
    public ApiImplContext apiImplContext() {
        FragmentActivity activity = getActivity();
        return activity instanceof FragmentHost ? ((FragmentHost) activity).getApiContext() : null;
    }

    public void loadFragment(Fragment newFragment, boolean push) {
        AbstractApiFragment.loadFragment(this, newFragment, push);
    }

    /** Leaves the fragment stack for the main map. */
    public void loadMainMapFragment(boolean push) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showMapFragment(push);
        }
    }

    /** One loading dialog at a time: a new one replaces the one showing. */
    public void showLoadingDialog(String message) {
        closeLoadingDialog();
        loading = ProgressDialog.show(getActivity(), null, message, true, false);
    }

    public void closeLoadingDialog() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Asked through the host activity (request 101), which answers through onRequestPermissionsDenied. */
    public void requestPermissions(String... permissions) {
        FragmentActivity activity = getActivity();
        if (activity != null && permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, 101);
        }
    }

    public void onRequestPermissionsDenied(String[] permissions) {
    }

    /** A form's save control (id app_action_bar_positive in its layout) calls apply(). */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View save = view.findViewById(R.id.app_action_bar_positive);
        if (save != null) {
            save.setOnClickListener(v -> onApplyClick());
        }
    }

    /** Saves through apply(); once saved, the screen is left without the cancel question. */
    public void onApplyClick() {
        if (apply()) {
            mHasModify = false;
            backHome();
        }
    }

    /** Saves the form; false keeps the fragment open. */
    public boolean apply() {
        return true;
    }

    /** Drops the edits; false keeps the fragment open. */
    public boolean cancel() {
        return true;
    }

    /** Keeps the edits for later; false keeps the fragment open. */
    public boolean stash() {
        return true;
    }

    /** With unsaved edits the back press is consumed and the cancel dialog asks first. */
    @Override
    public boolean onBackPressed() {
        if (mHasModify) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    /** Leaves the screen through the host's back handling. */
    public void backHome() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void showCancelDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.message = getString(R.string.CancelTips);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            if (cancel()) {
                mHasModify = false;
                backHome();
            }
        };
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.create().show();
    }
}
