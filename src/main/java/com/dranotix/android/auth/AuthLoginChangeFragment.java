/*
 * Runs a password change screen: onCreateView binds the three password fields and sends both
 * buttons to onButtonClick, and the change button leads to submitPasswordChange, which checks the
 * input locally. Valid input opens a progress dialog and starts a thread that calls
 * changePasswordRequest, which queues the actual change through apiImplContext().execute. The
 * outcome goes into the volatile changeFailed flag, read by a runnable posted 2000 ms later that
 * closes the progress dialog and shows a failure or success dialog. The HTTP client for the call
 * is chosen in onActivityCreated, so mAjax is null for any call made before that.
 */
package com.dranotix.android.auth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.eldatec.aars.auth.AuthStateListener;
import com.eldatec.aars.auth.SsoAuthApi;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.DialogBuilder;

public class AuthLoginChangeFragment extends BaseFragment {
    public static final String TAG = AuthLoginChangeFragment.class.getSimpleName();
    /**
     * Holds the open progress dialog or null; showProgress builds one only when this is null, and
     * both dismissProgress and the dismiss listener reset it, so the next showProgress creates a
     * fresh dialog.
     */
    public ProgressDialog progressDialog;

    public HttpClient mAjax;
    public EditText oldPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    /**
     * Written by the queued background task and read by the delayed result runnable, so volatile
     * keeps the write visible across threads.
     */
    public volatile boolean changeFailed = false;

    private void showFailureDialog() {
        // Clears the new and confirm fields but keeps the old password, so only the new one has to
        // be retyped; the OK button just closes the dialog.
        this.confirmPasswordField.setText("");
        this.newPasswordField.setText("");
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        String message = getString(R.string.AuthChangePasswordFailed);
        builder.params.message = message;
        String positiveText = getString(R.string.ok_string);
        builder.setPositiveButton(positiveText, (di, w) -> {
            di.dismiss();
        });
        DialogBuilder dialog = builder.create();
        dialog.show();
    }

    private void showSuccessDialog() {
        // All three fields are cleared after success, and confirming the dialog goes to
        // onSuccessConfirmed, which leaves the screen.
        this.oldPasswordField.setText("");
        this.confirmPasswordField.setText("");
        this.newPasswordField.setText("");
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        String message = getString(R.string.AuthChangePasswordSucceed);
        builder.params.message = message;
        String positiveText = getString(R.string.ok_string);
        builder.setPositiveButton(positiveText, (di, w) -> {
            this.onSuccessConfirmed(di, w);
        });
        DialogBuilder dialog = builder.create();
        dialog.show();
    }

    private void submitPasswordChange() {
        String oldPassword = this.oldPasswordField.getText().toString();
        String newPassword = this.newPasswordField.getText().toString();
        String confirmPassword = this.confirmPasswordField.getText().toString();
        // The empty checks come before the match check, so blank fields give the first toast even
        // when the new values differ; for example old "a", new "", confirm "x" gives the emptiness
        // toast.
        if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
            Toast.makeText(getContext(), "密码或新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(getContext(), "两次输入的新密码不同，请确认新密码", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog opens on the click before any work starts, so it covers the
            // whole wait, including the 2000 ms delay.
            showProgress();
            // The thread only forwards to changePasswordRequest, which itself hands the work to
            // apiImplContext().execute.
            Thread t = new Thread(() -> {
                this.startChangePassword(oldPassword, newPassword);
            });

            t.start();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApiImplContext apiImplContext = this.apiImplContext();
        AuthManager authManager = apiImplContext.getApi(AuthManager.class);
        authManager.getRequest();
        // Prefers the active resource from AuthStateListener and falls back to the HttpClient
        // registered in the context only when that returns null.
        this.mAjax = AuthStateListener.getActiveResource();
        if (this.mAjax == null) {
            this.mAjax = apiImplContext.getApi(HttpClient.class);
        }

    }

    /**
     * Runs for any dismissal, including the user cancelling the cancelable dialog, so a later
     * showProgress can open a new one.
     */
    private void onProgressDismissed(DialogInterface dialog) {
        this.progressDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_login_change, container, false);
        this.oldPasswordField = (EditText)res.findViewById(R.id.login_change_pwd);
        this.confirmPasswordField = (EditText)res.findViewById(R.id.login_change_pwd_again);
        this.newPasswordField = (EditText)res.findViewById(R.id.login_change_pwd_new);
        res.findViewById(R.id.login_btn_cancel).setOnClickListener((view) -> {
            this.onButtonClick(view);
        });
        res.findViewById(R.id.login_btn_change).setOnClickListener((view) -> {
            this.onButtonClick(view);
        });
        return res;
    }

    private void onButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.login_btn_cancel) {
            // Closes any progress dialog before leaving; the activity null check covers a fragment
            // already detached.
            this.dismissProgress();
            BaseActivity activity = (BaseActivity) this.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (id == R.id.login_btn_change) {
            this.submitPasswordChange();
        }

    }

    private void startChangePassword(String oldPassword, String newPassword) {
        this.changePasswordRequest(oldPassword, newPassword);
    }

    /**
     * Dismisses the success dialog and goes back through the activity, the same exit the cancel
     * button takes.
     */
    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void showProgress() {
        // This guard keeps the two calls, from the submit and from the background task, from
        // stacking two dialogs.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnDismissListener((dialog) -> {
                this.onProgressDismissed(dialog);
            });
            this.progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Reads the field once into a local so the null check and the dismiss act on the same
        // dialog, even though the dismiss listener may clear the field.
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void changePasswordRequest(String lastPwd, String newPwd) {
        this.apiImplContext().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The storage is looked up when the task runs; only an SsoAuthApi
                    // implementation is asked to change the password, so with any other storage no
                    // request is made and no result dialog is posted.
                    AuthStorage authStorage = AuthLoginChangeFragment.this.apiImplContext().getApi(AuthStorage.class);
                    if (authStorage instanceof SsoAuthApi) {
                        try {
                            ((SsoAuthApi)authStorage).changePassword(AuthLoginChangeFragment.this.mAjax, lastPwd, newPwd);
                            // Reset on success so a failure left from an earlier attempt does not
                            // decide this result.
                            AuthLoginChangeFragment.this.changeFailed = false;
                        } catch (Exception ex) {
                            // A refused change (400 for a wrong original password) is recorded as a
                            // failure, which the delayed result below shows.
                            AuthLoginChangeFragment.this.changeFailed = true;
                        }
                        // Reopens a progress dialog only if the user closed the first one
                        // meanwhile; otherwise the guard in showProgress keeps the current one.
                        AuthLoginChangeFragment.this.showProgress();
                        // Show the result dialog after a short delay
                        AuthLoginChangeFragment.this.apiImplContext().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is closed before the isAdded check, so it goes away
                                // even when the fragment has been removed and no result dialog can
                                // be shown.
                                AuthLoginChangeFragment.this.dismissProgress();
                                if (!AuthLoginChangeFragment.this.isAdded()) {
                                    return;
                                }
                                // Picks the dialog from the flag set earlier in this task; for
                                // example, a changePassword that throws leaves true here, and the
                                // failure dialog appears with the new-password fields cleared.
                                if (AuthLoginChangeFragment.this.changeFailed) {
                                    AuthLoginChangeFragment.this.showFailureDialog();
                                } else {
                                    AuthLoginChangeFragment.this.showSuccessDialog();
                                }

                            }
                        }, 2000L);
                    }
                } catch (Exception ex) {
                    // An exception from the storage lookup is recorded as a failure.
                    AuthLoginChangeFragment.this.changeFailed = true;
                }

            }
        });
    }
}
