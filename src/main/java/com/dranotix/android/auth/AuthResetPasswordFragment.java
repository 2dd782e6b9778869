/*
 * Runs a password reset in two stages, first checking a phone number with a code and then taking a
 * new password. The int step picks the layout: 0 shows the verification form, 1 the new-password
 * form, and 2 neither, plus a success dialog. Both buttons go through handleButtonClick, which
 * checks input and hands phone, password and code to submitReset. That runs resetPassword on
 * apiImplContext's executor, sets step on success and refreshes the views two seconds later, while
 * failure messages go through handler to statusText. onCreateView binds the views and
 * onActivityCreated fetches the client and storage, and both must have run before a click submits.
 */
package com.dranotix.android.auth;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.DialogBuilder;
import com.eldatec.aars.auth.AuthStateListener;

public class AuthResetPasswordFragment extends BaseFragment {
    public static final String TAG = AuthResetPasswordFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated and used only inside submitReset's background task.
     */
    public AuthStorage mAuthSync;

    /**
     * Set in onActivityCreated and passed to every resetPassword call.
     */
    public HttpClient mAjax;
    public EditText phoneEdit;
    public RelativeLayout verifyLayout;
    public EditText msgEdit;
    public TextView statusText;
    public Button receiveMsgButton;

    public RelativeLayout resetLayout;
    public EditText password1Edit;
    public EditText password2Edit;
    public Button okButton;
    public ProgressDialog progressDialog;
    /**
     * Volatile because submitReset's background task writes it and updateViews reads it on another
     * thread; values outside 0 to 2 leave the layouts as they are.
     */
    public volatile int step = 0;

    private void showSuccessDialog() {
        if (statusText.getVisibility() == View.VISIBLE)
            statusText.setVisibility(View.GONE);

        if (okButton.getVisibility() == View.VISIBLE)
            okButton.setVisibility(View.GONE);

        // Confirming this dialog leaves the screen through onSuccessConfirm.
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.params.message = getString(R.string.AuthChangePasswordSucceed);
        builder.setPositiveButton(getString(R.string.ok_string), this::onSuccessConfirm);
        builder.create().show();
    }

    /**
     * Clears the field however the dialog closes, a user cancel included, so showProgress can
     * create a fresh one next time.
     */
    private void onProgressDismiss(DialogInterface dialog) {
        progressDialog = null;
    }

    private void onSuccessConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // getActivity is null once the fragment is detached, and then the dialog just closes.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void handleButtonClick(View view) {
        final int resId = view.getId();
        // 每次提交状态都要清空, 在后面赋值提示信息.
        statusText.setText("");
        statusText.setTextColor(Color.RED);
        // The phone field is capped at 11 characters, so this accepts only a completely filled
        // number; the check applies to both buttons.
        if (phoneEdit == null || phoneEdit.getText().toString().length() != 11) {
            statusText.setText(getString(R.string.notifice_user_phone_or_msg_error));
            return;
        }
        // Only the OK button needs a code, and only at step 1 does it also need two matching
        // non-empty passwords; at step 0 it submits phone and code with whatever the password
        // field holds.
        if (resId == R.id.bt_ok) {
            if (msgEdit == null || msgEdit.getText().toString().length() == 0) {
                statusText.setText(getString(R.string.notifice_user_phone_or_msg_error));
                return;
            }
            if (step == 1) {
                if (password1Edit == null || password1Edit.getText().toString().length() == 0 || password2Edit == null || password2Edit.getText().toString().length() == 0) {
                    statusText.setText(getString(R.string.notifice_user_input_new_password));
                    return;
                }
                if (!password1Edit.getText().toString().equals(password2Edit.getText().toString())) {
                    statusText.setText(getString(R.string.notifice_user_password_error));
                    return;
                }
            }
        }

        final String phone = phoneEdit.getText().toString();
        // Read even at step 0, when its layout is hidden; submitReset uses whether it is empty to
        // choose the next step.
        final String password1 = password1Edit.getText().toString();
        final String msg = msgEdit.getText().toString();
        submitReset(phone, password1, msg);

        // 这里处理倒计时的逻辑
        if (view.getId() == R.id.receive_msg) {
            // The runnable reposts itself every second. Starting from 60 it shows (60), decrements
            // to 59 and disables the button; after 60 ticks countdown is 0, so the next run
            // enables the button, restores its label and resets the field to 60.
            view.post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    if (getActivity() == null) return; // the screen has closed: its countdown ends with it
                    if (countdown <= 0) {
                        view.setEnabled(true);
                        countdown = 60;
                        ((Button) view).setText(getString(R.string.get_user_receive_msg));
                    } else {
                        final Button findViewById = (Button) view;
                        findViewById.setText(getString(R.string.reget_user_receive_msg) + " (" + countdown + ")");
                        countdown--;
                        view.setEnabled(false);
                        view.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    /**
     * Seconds left before the receive-code button is enabled again; it starts at 60 and is set
     * back to 60 when a countdown ends.
     */
    public volatile int countdown = 60;

    /**
     * Goes through the handler so the text is set on the handler's thread rather than on the
     * executor thread that caught the exception.
     */
    private void handleError(String msg) {
        postStatus(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // String.valueOf turns a null obj, such as an exception without a message, into
            // "null", which falls into the default case.
            final String resultCode = String.valueOf(msg.obj);

            // A status error's text is its code, a space and the reason, e.g. "400 Bad Request".
            switch (resultCode.split(" ")[0]) {
                case "400":
                    statusText.setText(getString(R.string.notifice_user_phone_or_msg_error));
                    break;
                case "404":
                    statusText.setText(getString(R.string.notifice_user_phone_not));
                    break;
                case "408":
                    statusText.setText(getString(R.string.notifice_user_msg_time_out));
                    break;
                // Only 400, 404 and 408 send the user back. Any other message, including an
                // exception text, is shown as it is and the step stays as it is.
                default:
                    statusText.setText(resultCode);
                    return;
            }
            // For 400, 404 and 408 the step falls back to 0, so refreshViews shows the
            // verification form again.
            step = 0;
            refreshViews(AuthResetPasswordFragment.this);
        }
    };

    private void postStatus(String msg) {
        Message message = new Message();
        message.obj = msg;
        handler.sendMessage(message);
    }

    private void submitReset(final String phone, final String password1, final String msg) {
        apiImplContext().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mAuthSync.resetPassword(mAjax, phone, password1, msg);
                    // Only a call that returned without throwing and had both phone and code set
                    // moves on: a code with an empty password gives step 1, a code with a password
                    // gives step 2. With either one empty, the step, the dialog and the views stay
                    // unchanged.
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(msg)) {
                        apiImplContext().post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(AuthResetPasswordFragment.this);
                            }
                        });
                        if (!TextUtils.isEmpty(password1)) {
                            step = 2;
                        } else {
                            step = 1;
                        }
                        // Two seconds later updateViews closes the progress dialog and switches
                        // the layouts for the new step.
                        apiImplContext().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshViews(AuthResetPasswordFragment.this);
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    handleError(e.getMessage());
                }
            }
        });
    }

    /**
     * Each call asks for any progress dialog to close, then shows the layouts for the current
     * step; the visibility checks change only views not already in the wanted state.
     */
    private void updateViews() {
        apiImplContext().post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog(AuthResetPasswordFragment.this);
            }
        });
        switch (step) {
            case 0:
                if (verifyLayout.getVisibility() == View.GONE)
                    verifyLayout.setVisibility(View.VISIBLE);

                if (resetLayout.getVisibility() == View.VISIBLE)
                    resetLayout.setVisibility(View.GONE);
                break;
            case 1:
                if (verifyLayout.getVisibility() == View.VISIBLE)
                    verifyLayout.setVisibility(View.GONE);

                if (resetLayout.getVisibility() == View.GONE)
                    resetLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (verifyLayout.getVisibility() == View.VISIBLE)
                    verifyLayout.setVisibility(View.GONE);

                if (resetLayout.getVisibility() == View.VISIBLE)
                    resetLayout.setVisibility(View.GONE);
                // Step 2 ends the flow: the dialog's confirm button pops this screen.
                showSuccessDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Static pass-through so the anonymous runnables and the handler can refresh this instance.
     */
    public static void refreshViews(AuthResetPasswordFragment that) {
        that.updateViews();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showProgressDialog(AuthResetPasswordFragment that) {
        that.showProgress();
    }

    private void showProgress() {
        // At most one progress dialog exists; a call while one is showing does nothing.
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can close it early, and onProgressDismiss then clears the field.
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(this::onProgressDismiss);
        progressDialog.show();
    }

    public static void dismissProgressDialog(AuthResetPasswordFragment that) {
        that.dismissProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ApiImplContext apiImpl = apiImplContext();
        final AuthManager asyncAuthResource = apiImpl.getApi(AuthManager.class);
        asyncAuthResource.getRequest();

        // Prefers the resource AuthStateListener reports as active and falls back to the
        // HttpClient registered with apiImplContext.
        mAjax = AuthStateListener.getActiveResource();
        if (mAjax == null) {
            mAjax = apiImpl.getApi(HttpClient.class);
        }
        mAuthSync = apiImplContext().getApi(AuthStorage.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
        verifyLayout = view.findViewById(R.id.relative_verify_user);
        // These starting visibilities match step 0.
        verifyLayout.setVisibility(View.VISIBLE);
        phoneEdit = view.findViewById(R.id.user_name);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        msgEdit = view.findViewById(R.id.user_msg);
        statusText = view.findViewById(R.id.user_status);
        receiveMsgButton = view.findViewById(R.id.receive_msg);
        resetLayout = view.findViewById(R.id.relative_reset_password);
        resetLayout.setVisibility(View.GONE);
        password1Edit = view.findViewById(R.id.user_password_1);
        // Passwords are capped at 12 characters, and no minimum is enforced beyond being
        // non-empty.
        password1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        password2Edit = view.findViewById(R.id.user_password_2);
        password2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        okButton = view.findViewById(R.id.bt_ok);

        // Both buttons share one handler, which tells them apart by view id.
        receiveMsgButton.setOnClickListener(this::handleButtonClick);
        okButton.setOnClickListener(this::handleButtonClick);
        return view;
    }
}
