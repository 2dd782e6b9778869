/*
 * Runs a username and password login screen. It reads the form, sends the login through the
 * AuthManager service, and waits for the outcome in two ways. One is an observer callback posted
 * onto the layout's UI queue; the other is a 100 ms polling loop that lasts as long as
 * mWaitingDialog is non-null. Both feed doCheckAuthStatus, which turns a LOGIN-state result into
 * success, a website choice or an error message on the form. After success, isAuth is re-checked
 * every 200 ms until it holds, and then the host activity's back action runs. mAsyncAuth must be
 * fetched in onActivityCreated before onViewStateRestored registers the observer and runs the
 * first check.
 */
package com.dranotix.android.auth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.AbstractActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The three listener interfaces let the host consult this screen on back presses, new intents and
 * finishing, answered by onBackPressed, onNewIntent and onFinish.
 */
public class AuthLoginFragment extends BaseFragment
        implements FragmentHost.BackPressListener
                 , FragmentHost.NewIntentListener
                 , FragmentHost.FinishListener {
    /**
     * Root view inflated in onCreateView; until then it is null, and the null checks below skip
     * posting work or touching the form.
     */
    public View mLayout;
    /**
     * Fetched in onActivityCreated and then used without null checks, so every path that reaches
     * it relies on that having run.
     */
    public AuthManager mAsyncAuth;
    /**
     * Kept so the same observer can be unregistered before a new one is registered and again in
     * onDestroy.
     */
    public AuthManager.AuthObserver mAuthObserver;
    public AlertDialog mWebsiteSelectDialog;
    /**
     * Non-null exactly while a login is being waited on; recheckAuthStatus keeps rescheduling
     * itself only while this holds, so clearing it stops the polling loop.
     */
    public ProgressDialog mWaitingDialog;
    /**
     * Wall-clock milliseconds of the latest onClickLogin call, 0 until the first one;
     * recheckAuthStatus measures its 30-second resend window from here.
     */
    public long mLastLoginAction = 0;

    private void showOpenAccountDialog(View v) {
        DialogBuilder.Builder dialog;
        String text;
        // The open_account_msg format gets the open_phone string inserted into it.
        text = String.format(getString(R.string.open_account_msg),getString(R.string.open_phone));
        dialog = new DialogBuilder.Builder(getActivity());
        dialog.setTitle(R.string.open_account);
        dialog.message = text;
        dialog.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.show();

    }

    /**
     * Polls once per tick while the waiting dialog is open. The finally block keeps the loop going
     * even if the check throws. The loop stops only when mWaitingDialog becomes null, through
     * waitingDialogHide, cancelling the dialog or onBackPressed. Once 30 seconds have passed since
     * mLastLoginAction, the login is sent again instead. For example, a click at t=0 is repeated
     * on the first tick at or after t=30000 ms. Math.abs lets a wall clock that moved backwards
     * count too. onClickLogin only reschedules through doLogin, so its early returns end the loop.
     * A closed screen ends the loop too.
     */
    private void recheckAuthStatus() {
        if (getActivity() == null) return; // the screen has closed: its recheck loop ends with it
        try {
            doCheckAuthStatus();
        } finally {
            if (mWaitingDialog != null) {
                long interval = System.currentTimeMillis() - mLastLoginAction;
                if (Math.abs(interval) >= 30*1000) {
                    onClickLogin();
                } else {
                    checkAuthStatus();
                }
            }
        }
    }

    /**
     * Runs whenever the dialog goes away, by cancel or by dismiss; nulling the field ends the
     * polling loop on its next tick.
     */
    private void onWaitingDialogDismissed(DialogInterface dialog) {
        mWaitingDialog = null;
    }

    /**
     * Builds the agreement line with two tappable names, each underlined, coloured blue and linked
     * to a bundled asset page.
     */
    private void setupProtocolText(View root) {
        String strProtocol= getString(R.string.fuwuxieyi);//协议
        String privacy= getString(R.string.yingsizhengce);
        TextView textView=root.findViewById(R.id.show_protocol_privacy);

        String step=getString(R.string.read_sure);
        // The read_sure format takes the two names as its arguments, so both end up inside the
        // displayed text.
        String title = String.format(step, strProtocol, privacy);
        SpannableString ss=new SpannableString(title);
        UnderlineSpan us=new UnderlineSpan();
        ForegroundColorSpan fcsColor = new ForegroundColorSpan(Color.BLUE);
        // indexOf finds the first occurrence of each name; both must appear in the formatted text,
        // because the span offsets below are computed from these positions.
        int ze=title.indexOf(strProtocol);
        int yi=title.indexOf(privacy);
        // Tapping this span opens the bundled protocol page in a web dialog; the privacy span
        // below does the same with its own page.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AbstractActivity.showWebDialog(getContext(), "file:///android_asset/protocol.html", null);
            }
        },ze, ze+ strProtocol.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(us, ze, ze+strProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(fcsColor, ze, ze+strProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AbstractActivity.showWebDialog(getContext(), "file:///android_asset/privacy.html", null);
            }
        },yi,yi+ privacy.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), yi, yi+privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), yi, yi+privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);
    }

    /**
     * Runs on the UI thread after onAuthEvent's post and hands the event to the decision logic,
     * with requestId in the userId slot.
     */
    private void handleAuthResult(UUID requestId
                                , String account
                                , String token
                                , String cookie
                                , Boolean rememberMe
                                , AuthState state
                                , ErrorCode code) {
        if (getActivity() == null) return; // the screen has closed: its posted result ends with it
        doCheckAuthStatus(requestId
                        , account
                        , token
                        , cookie
                        , rememberMe
                        , state
                        , code);
    }

    /**
     * Observer callback registered in onViewStateRestored; it only logs and forwards, so all UI
     * work happens in the posted handleAuthResult.
     */
    private void onAuthEvent(UUID requestId
                            , String tag
                            , String account
                            , String token
                            , String cookie
                            , Boolean rememberMe
                            , AuthState state
                            , ErrorCode code) {
        if (apiImplContext().isDebugEnabled())
            apiImplContext().debug(StringUtils4.newBuilder(StringUtils4.concat("Auth fragment received:",account,",",cookie,","))
                                    .append(rememberMe).append(",")
                                    .append(state).append(",")
                                    .append(code)
                                    .toString());

        if (mLayout == null) {
            if (apiImplContext().isDebugEnabled())
                apiImplContext().debug("Auth fragment layout is null");
            return;
        }

        // View.post queues the handling on the view's UI thread, so dialogs and form fields are
        // touched only there; it needs mLayout, hence the check above.
        mLayout.post(() -> handleAuthResult(requestId
                                            , account
                                            , token
                                            , cookie
                                            , rememberMe
                                            , state
                                            , code));
    }

    /**
     * Item click handler of the website dialog; item indexes the same array that was shown, so
     * websites[item] is the tapped label.
     */
    private void onWebsiteSelected(String[] websites
                                    , Map<String,String> sources
                                    , String account
                                    , DialogInterface dialog
                                    , int item) {
        String sourceName = websites[item];
        // Entries are matched by value, so with duplicate labels the first one in map iteration
        // order wins; if none matches, nothing happens and the dialog stays open.
        for(Map.Entry<String,String> entry: sources.entrySet()) {
            String value = entry.getValue();
            if (sourceName != null
                    && sourceName.equals(value)) {
                // The key is passed as the server url and the value as the source, the same
                // mapping doAuthWebsite uses for a single entry.
                login(account, sourceName, entry.getKey());
                websiteSelectDialogHide();
                waitingDialogShow();
                // Restarts the polling loop; mLastLoginAction is not updated here, so the
                // 30-second resend window still counts from the last login click.
                checkAuthStatus();
                break;
            }
        }
    }

    /**
     * Retries through doAuthSucceed's 200 ms post until isAuth holds; if isAuth first turns true
     * on the third check, the back action runs about 600 ms after the first call. Any exception is
     * caught and ends the chain with no further retry.
     */
    private void finishIfAuthed() {
        try {
            if (isAuth()) {
                websiteSelectDialogHide();

                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    // Triggers the activity's back handling, which is how this screen leaves once
                    // the user is authenticated.
                    activity.onBackPressed();
                }
            } else {
                doAuthSucceed();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Clearing the field lets websiteSelectDialogShow open a new dialog later; the null check
     * makes this harmless when websiteSelectDialogHide already cleared it.
     */
    private void onWebsiteDialogDismissed(DialogInterface v) {
        if (mWebsiteSelectDialog != null) {
            mWebsiteSelectDialog.setOnDismissListener(null);
            mWebsiteSelectDialog = null;
        }
    }

    private void togglePasswordVisibility(View v) {
        EditText et_password = mLayout.findViewById(R.id.et_password);
        // A visible password uses HideReturnsTransformationMethod; any other method, including
        // none, counts as hidden, so the first tap from that state makes the text visible.
        if(et_password.getTransformationMethod() instanceof HideReturnsTransformationMethod){
            //密码可见
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else{
            //密码不可见
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void onLoginClicked(View v) {
        onClickLogin();
    }

    private void onRememberArrowClicked(View v) {
        showSelectRemembers(mLayout);
    }

    private void onForgetPasswordClicked(View v) {
        // Moves to the reset-password screen through the base fragment's loadFragment.
        AuthResetPasswordFragment fragment = new AuthResetPasswordFragment();
        loadFragment(fragment, true);
    }

    /**
     * Static so it works from any view; it closes the soft keyboard for that view's window, and
     * only when the input method reports itself active.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager manager = (InputMethodManager)
                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Schedules one recheck after 100 ms; the loop exists only because recheckAuthStatus calls
     * back here while the waiting dialog is open.
     */
    public void checkAuthStatus() {
        if (mLayout != null) {
            mLayout.postDelayed(() ->recheckAuthStatus(), 100);
        }
    }

    /**
     * Remember-me is enabled only when both fields are non-empty; the text watchers call this
     * after every edit, and onClickLogin ignores the checkbox while it is disabled.
     */
    public void checkRememberMeStatus(View view) {
        EditText et_username = view.findViewById(R.id.et_username);
        String username = et_username.getText().toString();
        EditText et_password = view.findViewById(R.id.et_password);
        String password = et_password.getText().toString();

        CheckBox cb_remember_me = view.findViewById(R.id.checkpwd);
        cb_remember_me.setEnabled(!username.isEmpty() && !password.isEmpty());
    }

    /**
     * Refills the form and shows msg, then hides the waiting dialog, which also ends the polling
     * loop.
     */
    public void doAuthFailed(String account
                            , String token
                            , Boolean rememberMe
                            , String msg) {
        if (mLayout != null) {
            updateView(mLayout, account, token, rememberMe, msg);
        }

        waitingDialogHide();
    }

    /**
     * Leaves the waiting dialog open, so polling continues, and starts the 200 ms isAuth check
     * chain in finishIfAuthed.
     */
    public void doAuthSucceed() {
        if (apiImplContext().isDebugEnabled())
            apiImplContext().debug("Auth fragment login Succeed");

        if (mLayout != null) {
            mLayout.postDelayed(()->finishIfAuthed(), 200);
        }
    }

    /**
     * Handles a successful result that carries a website map: do nothing, log in straight away, or
     * ask the user.
     */
    public void doAuthWebsite(String account, String serverUrl, Map<String,String> websites) {

        // When the given server url is already a key of the map, the method returns without
        // logging in again or showing the dialog.
        if (serverUrl != null && !serverUrl.isEmpty()) {
            if (websites.containsKey(serverUrl)) {
                return;
            }
        }

        // With exactly one entry no choice is needed, so it logs in with that value as source and
        // key as server url; the only caller passes a non-empty map, so the other branch always
        // has at least two entries.
        if (websites.size() == 1) {
            Iterator iter = websites.entrySet().iterator();
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            login(account, val, key);
        } else {
            websiteSelectDialogShow(account, websites);
        }
    }

    /**
     * Polling-side check: reads the current result and request from the service and stops quietly
     * while either is still null.
     */
    public void doCheckAuthStatus() {
        AuthResultInfo resultInfo = mAsyncAuth.getResult();
        if (resultInfo == null) {
            return;
        }
        AuthRequestInfo requestInfo = mAsyncAuth.getRequest();
        if (requestInfo == null) {
            return;
        }

        String source = requestInfo.url();
        // Arguments map positionally: the request's user id as userId, the result token as
        // account, the request url in the cookie slot, and null for token and rememberMe.
        doCheckAuthStatus(requestInfo.getUserId()
                        , resultInfo.getToken()
                        , null
                        , source
                        , null
                        , resultInfo.getState()
                        , resultInfo.error());
    }

    /**
     * Central decision for both the polling and the observer routes; it either returns with
     * nothing done, succeeds, branches to website handling, or reports a failure.
     */
    public void doCheckAuthStatus(UUID userId
                                    , String account
                                    , String token
                                    , String cookie
                                    , Boolean rememberMe
                                    , AuthState state
                                    , ErrorCode code) {
        if (apiImplContext().isDebugEnabled())
            apiImplContext().debug(StringUtils4.newBuilder(StringUtils4.concat("Auth fragment check auth status:",account,",",cookie,","))
                                .append(rememberMe).append(",")
                                .append(state)
                                .append(",")
                                .append(code)
                                .toString());

        // Only LOGIN results are judged here; any other state, like an UNKNOWN code below, leaves
        // the waiting dialog and polling running.
        if (state != AuthState.LOGIN) {
            return;
        }

        if (code ==  ErrorCode.UNKNOWN) {
            return;
        }

        // Success needs all three: a SUCCEEDED code, a user id and a non-empty value in the cookie
        // slot, which on the polling route is the request url.
        if (code ==  ErrorCode.SUCCEEDED
                && userId != null
                && cookie != null
                && !cookie.isEmpty()) {
            doAuthSucceed();
            return;
        }

        String msg;
        // Bad credentials are reported at once, without looking at the website list.
        if (code == ErrorCode.BAD_CREDENTIALS) {
            msg = errorMessage(cookie, state, code);
        }
        else {
            // The result is read again from the service to see whether it carries a website map.
            AuthResultInfo resultInfo = mAsyncAuth.getResult();
            if (resultInfo != null) {
                Map<String,String> websites = resultInfo.getWebsites();
                // A SUCCEEDED result with a non-empty website map is a list of websites to choose
                // from, not a failure.
                if (websites != null && !websites.isEmpty()) {
                    if (code == ErrorCode.SUCCEEDED) {
                        doAuthWebsite(account, cookie, websites);
                        return;
                    }
                } else {
                    if (code == ErrorCode.SUCCEEDED) {
                        code = ErrorCode.UNAUTHORIZED;
                    }

                    if (apiImplContext().isDebugEnabled())
                        apiImplContext().debug("Auth fragment details websites is empty");
                }

                // For example, BAD_NETWORK with a website map yields the network message, and
                // SUCCEEDED with an empty map yields the unauthorized message, because of the
                // rewrite above.
                msg = errorMessage(cookie, state, code);
            } else {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug("Auth fragment AsyncAuth.getUserDetails() return null");
                // With no result at all, the failure is reported as UNAUTHORIZED.
                code = ErrorCode.UNAUTHORIZED;
                msg = errorMessage(cookie, state, code);
            }
        }

        // Every path that did not return above ends here, which hides the waiting dialog and stops
        // polling.
        doAuthFailed(account, token, rememberMe, msg);
    }

    /**
     * Order matters: send the login, clear the old message, open the waiting dialog, then start
     * polling, which only continues once the dialog exists.
     */
    public void doLogin(String account, String passwd, boolean rememberMe) {
        mAsyncAuth.login(account, passwd, null, rememberMe);

        // 清空上次的信息。
        TextView tv_error = mLayout.findViewById(R.id.tx_message);
        tv_error.setText("");
        tv_error.setVisibility(View.INVISIBLE);

        waitingDialogShow();
        checkAuthStatus();
    }

    /**
     * Never returns null, which updateView relies on because it calls isEmpty on the message; in
     * debug builds it also toasts the raw values.
     */
    public String errorMessage(String cookie, AuthState state, ErrorCode code) {
        if (apiImplContext().isDebugEnabled()) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                Toast.makeText(activity,
                        cookie + "\n" + state + " : " + code,
                        Toast.LENGTH_SHORT).show();
            }
        }

        // A null code gives an empty message, the same as UNKNOWN and SUCCEEDED.
        if (code == null) {
            return "";
        }

        switch (code) {
            case UNKNOWN:
            case SUCCEEDED:
                return "";
            case BAD_TOKEN:
                return getString(R.string.AuthErrorBadToken);
            case UNAUTHORIZED:
                return getString(R.string.AuthErrorUnauthorized);
            case BAD_CREDENTIALS:
                return getString(R.string.AuthErrorBadCredentials);
            case BAD_NETWORK:
                return getString(R.string.AuthErrorBadNetwork);
            // Any code not listed above falls back to the bad-server message.
            default:
                return getString(R.string.AuthErrorBadServer);
        }
    }

    /**
     * True only when a result and a request both exist, the request url is non-empty, and neither
     * state is null, READY, PAUSE or LOGOUT.
     */
    public boolean isAuth() {
        AuthResultInfo resultInfo = mAsyncAuth.getResult();
        if (resultInfo == null) {
            return false;
        }

        AuthRequestInfo requestInfo = mAsyncAuth.getRequest();
        if (requestInfo == null) {
            return false;
        }

        String source = requestInfo.url();
        if (source == null) {
            return false;
        }
        else if (source.isEmpty()) {
            return false;
        }

        AuthState state = resultInfo.getState();
        if (state == null) {
            return false;
        } else {
            switch (state) {
                case READY:
                case PAUSE:
                case LOGOUT:
                    return false;
            }
        }

        // A LOGIN request also needs its own error to be SUCCEEDED; any other request state that
        // reaches the end counts as authenticated.
        state = requestInfo.getState();
        if (state == null) {
            return false;
        } else {
            switch (state) {
                case READY:
                case PAUSE:
                case LOGOUT:
                    return false;
                case LOGIN:
                    return requestInfo.error() == ErrorCode.SUCCEEDED;
            }
        }

        return true;
    }

    /**
     * Website-based login, used after the user picks a site or when only one exists.
     */
    public void login(String account, String source, String serverUrl) {
        if (apiImplContext().isDebugEnabled())
            apiImplContext().debug("Auth fragment login at "+source+"("+serverUrl+")");

        mAsyncAuth.login(account, source, serverUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onViewStateRestored, which calls into mAsyncAuth, so the service must be
        // fetched here.
        mAsyncAuth = apiImplContext().getService(AuthManager.class);
    }

    /**
     * Closing the waiting dialog here also stops the polling loop; the return value is true while
     * not authenticated and false once isAuth holds.
     */
    @Override
    public boolean onBackPressed() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }

        boolean self = !isAuth();
        if (apiImplContext().isDebugEnabled())
            apiImplContext().debug(StringUtils4.newBuilder("Auth fragment is auth ").append(self).toString());

        return self;
    }

    public void onClickLogin() {
        // The timestamp is taken before any check, so even a click blocked by the privacy box or
        // empty fields restarts recheckAuthStatus's 30-second window.
        mLastLoginAction = System.currentTimeMillis();
        if (mLayout == null) {
            return;
        }

        int messageId;
        CheckBox cb_is_allow_privacy = mLayout.findViewById(R.id.is_protocol_privacy);
        boolean isAllow = cb_is_allow_privacy.isChecked();

        // The privacy agreement box must be ticked before anything else is checked.
        if(!isAllow){
            messageId = R.string.is_allow_privacy;
            Toast.makeText(getActivity(), messageId , Toast.LENGTH_SHORT).show();
            return;
        }

        EditText et_username = mLayout.findViewById(R.id.et_username);
        String username = et_username.getText().toString();
        EditText et_password = mLayout.findViewById(R.id.et_password);
        String password = et_password.getText().toString();

        // Only a one-sided empty field is rejected; when both are empty or both are filled, the
        // else branch sends the login.
        if (username.isEmpty() && !password.isEmpty()) {
            messageId = R.string.AuthErrorEmptyUsername;
        } else if (password.isEmpty() && !username.isEmpty()) {
                messageId = R.string.AuthErrorEmptyPassword;
        } else {
            CheckBox cb_remember_me = mLayout.findViewById(R.id.checkpwd);
            boolean rememberMe = false;
            // A disabled checkbox, meaning at least one field was empty after the last edit,
            // always means no remember-me.
            if (cb_remember_me.isEnabled())
                rememberMe = cb_remember_me.isChecked();

            // Starts the wait and polling; the keyboard is hidden afterwards only if the fragment
            // still has a view.
            doLogin(username, password, rememberMe);

            View view = getView();
            if (view != null) {
                hideKeyboard(view);
            }
            return;
        }

        Toast.makeText(getActivity(), getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater
                            , ViewGroup container
                            , Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment returns it; it is kept
        // in mLayout for all later lookups and posts.
        mLayout = inflater.inflate(R.layout.fragment_fragment_login
                                    , container, false);

        setupProtocolText(mLayout);


        ImageView showPwd = mLayout.findViewById(R.id.iv_show_password);
        showPwd.setOnClickListener(v -> togglePasswordVisibility(v));

        Button login = mLayout.findViewById(R.id.bt_login);
        login.setOnClickListener(v -> onLoginClicked(v));

        EditText et_username = mLayout.findViewById(R.id.et_username);
        // Both watchers re-evaluate remember-me after each change, so its enabled state follows
        // the two fields live.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkRememberMeStatus(mLayout);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        EditText et_password = mLayout.findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkRememberMeStatus(mLayout);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        ImageButton arrow = mLayout.findViewById(R.id.input_arrow);
        arrow.setOnClickListener(v -> onRememberArrowClicked(v));

        View forgetPassword = mLayout.findViewById(R.id.login_forget_password);
        forgetPassword.setOnClickListener(v -> onForgetPasswordClicked(v));

        View openAccount = mLayout.findViewById(R.id.login_open_account);
        openAccount.setOnClickListener(v -> showOpenAccountDialog(v));

        return mLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops the service from calling into a destroyed fragment.
        if (mAuthObserver != null) {
            mAsyncAuth.unregisterObserver(mAuthObserver);
            mAuthObserver = null;
        }
    }

    @Override
    public boolean onFinish() {
        return false;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Claims the intent only when its extra names this class, so the same login screen is
        // reused rather than stacked.
        String name = intent.getStringExtra("activity.fragment.classname");
        return AuthLoginFragment.class.getName().equals(name);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to an already authenticated session starts the finish chain at once.
        if (isAuth()) {
            doAuthSucceed();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only on a fresh start is the form reset: the result's token goes into the username
        // field, with an empty password, remember-me unchecked and no message.
        if (savedInstanceState == null) {
            AuthResultInfo result = mAsyncAuth.getResult();
            String account = result!=null?result.getToken():"";
            updateView(mLayout, account, "", false, "");
        }

        // A recreated view restores state again, so the old observer is removed first to avoid two
        // deliveries per event.
        if (mAuthObserver != null) {
            mAsyncAuth.unregisterObserver(mAuthObserver);
        }
        mAuthObserver = (requestId
                        , tag
                        , account
                        , token
                        , cookie
                        , rememberMe
                        , state
                        , code) -> onAuthEvent(requestId
                                                , tag
                                                , account
                                                , token
                                                , cookie
                                                , rememberMe
                                                , state
                                                , code);
        mAsyncAuth.registerObserver(mAuthObserver);

        // The dialog stays up only while this synchronous check runs; doCheckAuthStatus starts no
        // polling, so waitingDialogHide closes it right away.
        waitingDialogShow();
        doCheckAuthStatus();
        waitingDialogHide();
    }

    /**
     * Only flips the arrow image; no list of remembered accounts is opened here.
     */
    public void showSelectRemembers(View view) {
        ImageButton arrow = view.findViewById(R.id.input_arrow);
        arrow.setBackgroundResource(R.drawable.arrow_up);
    }

    @Override
    public boolean stash() {
        return true;
    }

    /**
     * Null account or password leaves that field unchanged and a null rememberMe unchecks the box;
     * message must not be null because isEmpty is called on it.
     */
    public void updateView(View root
                            , String account
                            , String password
                            , Boolean rememberMe
                            , String message) {
        if (account != null) {
            EditText et_username = root.findViewById(R.id.et_username);
            et_username.setText(account);
        }

        if (password != null) {
            EditText et_password = root.findViewById(R.id.et_password);
            et_password.setText(password);
        }

        CheckBox cb_remember_me = root.findViewById(R.id.checkpwd);
        cb_remember_me.setChecked(rememberMe==null?false:rememberMe);

        TextView tv_error = root.findViewById(R.id.tx_message);
        tv_error.setText(message);
        // INVISIBLE rather than GONE keeps the message's space in the layout, so the form does not
        // shift when errors appear.
        if (message.isEmpty()) {
            tv_error.setVisibility(View.INVISIBLE);
        } else {
            tv_error.setVisibility(View.VISIBLE);
        }
    }

    public void waitingDialogHide() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * Calling it again while one is open does nothing. The dialog can be cancelled, and its
     * dismiss listener clears the field, which ends polling.
     */
    public void waitingDialogShow() {
        if (mWaitingDialog != null) {
            return;
        }

        mWaitingDialog = new ProgressDialog(getActivity());
        mWaitingDialog.setIndeterminate(true);
        mWaitingDialog.setCancelable(true);
        mWaitingDialog.setOnDismissListener(v -> onWaitingDialogDismissed(v));
        mWaitingDialog.show();
    }

    public void websiteSelectDialogHide() {
        if (mWebsiteSelectDialog != null) {
            mWebsiteSelectDialog.dismiss();
            mWebsiteSelectDialog = null;
        }
    }

    /**
     * Only one website dialog at a time; it returns quietly when one is already open or the
     * fragment has no activity.
     */
    public void websiteSelectDialogShow(String account, Map<String,String> websites) {
        if (mWebsiteSelectDialog != null) {
            return;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Labels are the map's values in its iteration order; this same array goes to
        // onWebsiteSelected, so the tapped index lines up with the label.
        String[] websitesList = websites.values().toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.AuthSelectWebsiteTitle);
        builder.setItems(websitesList, (dialog1, item) -> onWebsiteSelected(websitesList
                                                                        , websites
                                                                        , account
                                                                        , dialog1
                                                                        , item));
        final AlertDialog dialog = builder.create();
        mWebsiteSelectDialog = dialog;
        mWebsiteSelectDialog.show();
        // The dismiss listener is attached after show, and it clears mWebsiteSelectDialog once the
        // dialog closes by any route.
        mWebsiteSelectDialog.setOnDismissListener(v -> onWebsiteDialogDismissed(v));
        // Hiding the waiting dialog stops polling while the user chooses; onWebsiteSelected opens
        // it again and restarts the checks.
        waitingDialogHide();
    }
}
