/*
 * Shows the details of the current auth request and wires the account actions around them.
 * onCreateView inflates the layout into rootView, and onActivityCreated then fetches the
 * AuthManager, reads its current request, copies three of its values into text views and sets the
 * click listeners. The change-password button registers the host activity as a listener on that
 * manager. The reset-password button opens AuthResetPasswordFragment on the back stack, and the
 * protocol and privacy links open bundled asset pages in a web dialog.
 */
package com.dranotix.android.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.lifecycle.AbstractActivity;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.FragmentHost;

public class AuthMineFragment extends BaseFragment {

    public AuthManager mAuthAsync;
    public AuthRequestInfo mUserDetails;
    public View rootView;

    private void showProtocol(View view) {
        String url = "file:///android_asset/protocol.html";
        AbstractActivity.showWebDialog(getContext(), url, null);
    }

    private void showPrivacy(View view) {
        String url = "file:///android_asset/privacy.html";
        AbstractActivity.showWebDialog(getContext(), url, null);
    }

    /**
     * Static pass-through to loadFragment, so the anonymous listeners can open a screen from this
     * instance; addBack decides whether it goes on the back stack.
     */
    public static void openFragment(AuthMineFragment that, Fragment fragment, boolean addBack) {
        that.loadFragment(fragment, addBack);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Without an inflated view nothing can be wired, so neither the manager nor any listener
        // is set up.
        if (view == null) return;

        mAuthAsync = apiImplContext().getApi(AuthManager.class);
        mUserDetails = mAuthAsync.getRequest();
        view.findViewById(R.id.protocol).setOnClickListener(this::showProtocol);
        view.findViewById(R.id.privacy).setOnClickListener(this::showPrivacy);
        // With no current request the method returns before the request-dependent click listeners
        // are set, so only the protocol and privacy links respond.
        if (mUserDetails == null) return;
        View authName = view.findViewById(R.id.auth_name);
        // The instanceof check skips the step when the id is absent, since findViewById then gives
        // null, or when it names a view that is not a TextView.
        if (authName instanceof TextView) {
            ((TextView)authName).setText(mUserDetails.getUsername());
        }
        View authDepart = view.findViewById(R.id.auth_depart);
        if (authDepart instanceof TextView) {
            ((TextView)authDepart).setText(mUserDetails.getRealm());
        }
        View authUsername = view.findViewById(R.id.auth_username);
        if (authUsername instanceof TextView) {
            ((TextView)authUsername).setText(mUserDetails.getToken());
        }
        view.findViewById(R.id.auth_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read into a local so the null check and the call use the same reference.
                final AuthManager asyncAuthResource = mAuthAsync;
                if (asyncAuthResource != null) {
                    // The cast throws ClassCastException if the hosting activity does not
                    // implement FragmentHost.
                    asyncAuthResource.addListener(((FragmentHost) getActivity()));
                }
            }
        });
        view.findViewById(R.id.auth_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(AuthMineFragment.this, new AuthResetPasswordFragment(), true);
            }
        });
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_mine, container, false);
        return rootView;
    }
}
