/*
 * Shared base for the patrol screens. It keeps at most one loading dialog, fetches the sync record
 * store and the authorization checker from the API context on first use, and turns sync records
 * into status text. showLoadingDialog and closeLoadingDialog share one Handler, so opening a new
 * dialog cancels any close still pending from an earlier one. updateList is an empty hook for
 * subclasses to override so they reload after a delayed close.
 */
package com.dranotix.android.patrol;

import android.os.Handler;

import com.rallatra.patrol.LoadingDialog;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;

public class BaseFragment extends com.apps.lifecycle.BaseFragment {

    public LoadingDialog loadingDialog;

    public SyncRecordStore syncManager;

    public AuthChecker mAccessDecisionVoter;

    private Handler closeHandler;

    /**
     * Removes pending callbacks first. Otherwise a close posted for the previous dialog would fire
     * 2000 ms later and dismiss this new one.
     */
    public void showLoadingDialog(String message) {

        if (closeHandler != null) {
            closeHandler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        loadingDialog = LoadingDialog.create(getContext());
        loadingDialog.setMessage(message);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. Dismissal and updateList happen 2000 ms later, not at
        // once; a screen that is gone by then does not reload.
        if (closeHandler == null) {
            closeHandler = new Handler();
        }
        closeHandler.postDelayed(this::dismissLoadingAndUpdate, 2000);
    }

    /**
     * Clearing the field after dismissing lets showLoadingDialog see that no dialog is open.
     */
    private void dismissLoadingAndUpdate() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (isAdded()) updateList();
    }

    public void updateList() {
        // 标准的列表只需要重写此函数
    }

    /**
     * Created on first use and then reused. entitySync is called again only while it keeps
     * returning null.
     */
    public SyncRecordStore checkSync() {
        if (syncManager == null) {
            syncManager = entitySync(apiImplContext());
        }
        return syncManager;
    }

    /**
     * Reports whether a sync task has finished. A null id gives false, and an id with no stored
     * record counts as synced. Otherwise the SYNC state and the SUCCEEDED error are both needed,
     * so SYNC with any other error gives false.
     */
    public boolean checkTaskStatusIsSync(Long taskId) {

        boolean isSync = false;

        if (taskId == null) return false;

        SyncRecord syncRecord = checkSync().get(taskId);
        if (syncRecord == null) {
            //如果本地不记录同步信息，则直接判定为同步成功
            isSync = true;
        } else {
            if (syncRecord.getStatus() == SyncState.SYNC && syncRecord.getError() == SyncError.SUCCEEDED) {
                isSync = true;
            }
        }

        return isSync;
    }

    /**
     * Grants by default. When no AuthChecker is available it returns true, and the checker is
     * looked up again on the next call. With a checker, only a GRANTED result returns true.
     */
    public boolean isAuthorized(String privilege, AuthChecker.HttpMethod method) {

        if (mAccessDecisionVoter == null) {
            mAccessDecisionVoter = apiImplContext().getApi(AuthChecker.class);
        }

        if (mAccessDecisionVoter != null &&
                !AuthChecker.AuthResult.GRANTED.equals(mAccessDecisionVoter.authorize(privilege, method))) {
            return false;
        }
        return true;
    }

    /**
     * Uses the syncManager argument, not the field. A non-null entityId means Uploaded whatever
     * syncId holds. Otherwise no syncId gives notRecord, and a syncId without a stored record
     * gives Uploaded. For a stored record, a missing state or error gives notRecord. SYNC with
     * SUCCEEDED gives Uploaded, SYNC with another error gives Uploading, WAIT gives UploadWait and
     * any other state gives WaitUpload.
     */
    public String refreshEntity(SyncRecordStore syncManager, Long syncId, String entityId){
        String editStatus = "";
        if(entityId != null) {
            editStatus = getResources().getString(R.string.Uploaded);
        }else {
            if (syncId != null) {
                SyncRecord syncRecord = syncManager.get(syncId);

                if (syncRecord != null) {
                    SyncState state = syncRecord.getStatus();
                    SyncError error = syncRecord.getError();

                    if (state == null || error == null) {
                        editStatus = getResources().getString(R.string.notRecord);
                    } else if (state == SyncState.SYNC && error == SyncError.SUCCEEDED) {
                        editStatus = getResources().getString(R.string.Uploaded);

                    } else if (state == SyncState.SYNC) {
                        editStatus = getResources().getString(R.string.Uploading);
                    } else if (state == SyncState.WAIT) {
                        editStatus = getResources().getString(R.string.UploadWait);
                    } else {
                        editStatus = getResources().getString(R.string.WaitUpload);
                    }
                } else {
                    editStatus = getResources().getString(R.string.Uploaded);
                }
            } else {
                editStatus = getResources().getString(R.string.notRecord);
            }
        }
        return editStatus;
    }

    @Override
    public void requestPermissions(String... permissions) {
        super.requestPermissions(permissions);
    }

    /**
     * Single-button dialog whose Sure button only dismisses it.
     */
    public void showHintDialog(String info) {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getActivity());
        dialogBuilder.setTitle(R.string.MessageTips);
        dialogBuilder.message = info;
        dialogBuilder.positiveText = getString(R.string.Sure);
        dialogBuilder.positiveListener = (dialog, which) -> dialog.dismiss();
        dialogBuilder.show();
    }
}
