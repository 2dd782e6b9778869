/*
 * Fragment base that adds one tracked progress dialog, a check for audio and storage runtime
 * permissions, and a back-stack pop. showLoadingDialog replaces any dialog it already tracks, and
 * closeLoadingDialog pairs with it to take that dialog down.
 */
package com.dranotix.android.gis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;


public class BaseFragment extends com.apps.lifecycle.BaseFragment {

    public ProgressDialog progressDialog;

    /**
     * The dismiss happens two seconds later, not at once. Only the dialog progressDialog holds
     * when this is called is dismissed; a dialog shown in between stays.
     */
    public void closeLoadingDialog() {

        final ProgressDialog dialog = progressDialog;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (dialog != null)
                {
                    dialog.dismiss();
                    // Clears the field only when no newer dialog was stored during the two-second
                    // wait.
                    if (progressDialog == dialog) progressDialog = null;
                }
            }
        }, 2000);
    }

    public void showLoadingDialog(final String msg) {

        // Only one dialog is tracked, so an earlier one is cancelled before the new one is
        // created.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        // Indeterminate, and it cannot be dismissed by touching outside it.
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    @SuppressLint("NewApi")
    public void checkPermission() {

        // Runtime permission checks run only on API 23 and above. Earlier versions skip them
        // entirely.
        if (Build.VERSION.SDK_INT >= 23) {

            String writeStoragePermision = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String readStoragePermision = Manifest.permission.READ_EXTERNAL_STORAGE;
            String recordPermission = Manifest.permission.RECORD_AUDIO;
            String[] necessaryPermissions = new String[]{recordPermission, writeStoragePermision, readStoragePermision};

            // If any of the three permissions is missing, all three are requested together with
            // request code 101 and the loop stops.
            for (String s : necessaryPermissions) {

                int result = getActivity().checkSelfPermission(s);

                if (result != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(necessaryPermissions, 101);
                    break;
                }
            }
        }
    }

    public void onBackPress(){

        getFragmentManager().popBackStack();
    }
}
