/*
 * Patrol main menu fragment. It inflates the menu layout and wires each menu icon and its label to
 * onClick, which opens the matching fragment or the main map, and it gives those menu views that
 * are TextViews auto-sized text. While resumed it holds an AuthManager observer; each change posts
 * updateStatus onto the view, which fills in the version, user name, realm label and an online or
 * offline status. onResume registers the observer and onPause removes it, so updates arrive only
 * between those calls; the service is looked up once and then reused.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.ApiFragment;
import com.apps.lifecycle.AutoSizeTextView;

import java.util.UUID;

public class AbstractMainMenuFragment extends ApiFragment {

    public String appVersionName() {
        String result = "0.0.0.0";
        try {
            Context context = this.apiImplContext().getContext();
            PackageInfo info;
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
            return info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return result;
        }
    }

    /**
     * An icon and its label share one branch and open the same target; an id with no branch, such
     * as the compass ids wired in onActivityCreated, leaves fragment null and does nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        ApiFragment fragment = null;
        if (id == R.id.main_menu_alarm || id == R.id.main_menu_alarm_label) {
            fragment = new AlarmFragment();
        } else if (id == R.id.main_menu_attendance || id == R.id.main_menu_attendance_label) {
            fragment = new AttendanceSignFragment();
        } else if (id == R.id.main_menu_alarms || id == R.id.main_menu_alarms_label) {
            fragment = new AlarmsFragment();
        } else if (id == R.id.main_menu_contacts || id == R.id.main_menu_contacts_label) {
            fragment = new ContactsFragment();
        } else if (id == R.id.main_menu_mapper || id == R.id.main_menu_mapper_label) {
            // The map entry uses loadMainMapFragment and returns before the generic loadFragment
            // path.
            this.loadMainMapFragment(true);
            return;
        } else if (id == R.id.main_menu_notices || id == R.id.main_menu_notices_label) {
            fragment = new NoticesFragment();
        } else if (id == R.id.main_menu_poi || id == R.id.main_menu_poi_label) {
            fragment = new PoiFragment();
        } else if (id == R.id.main_menu_poies || id == R.id.main_menu_poies_label) {
            fragment = new PoisFragment();
        }
        if (fragment != null) {
            this.loadFragment(fragment, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = this.getView();
        if (view != null) {
            View child;
            // Every clickable menu id must be listed here to get a listener, and also handled in
            // onClick to do anything.
            int[] ids = {
                    R.id.main_menu_alarm,
                    R.id.main_menu_alarm_label,
                    R.id.main_menu_alarms,
                    R.id.main_menu_alarms_label,
                    R.id.main_menu_contacts,
                    R.id.main_menu_contacts_label,
                    R.id.main_menu_mapper,
                    R.id.main_menu_mapper_label,
                    R.id.main_menu_poi,
                    R.id.main_menu_poi_label,
                    R.id.main_menu_poies,
                    R.id.main_menu_poies_label,
                    R.id.main_menu_notices,
                    R.id.main_menu_notices_label,
                    R.id.main_menu_compass,
                    R.id.main_menu_compass_label,
                    R.id.main_menu_attendance,
                    R.id.main_menu_attendance_label,
            };
            for (int id : ids) {
                child = view.findViewById(id);
                if (child != null) {
                    // The listener is attached to any view found, not only to TextViews.
                    child.setOnClickListener(this::onClick);
                }
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // From API 26 the platform methods are called directly: uniform sizing from 10
                    // to 32 sp in steps of 1.
                    if (Build.VERSION.SDK_INT >= 26) {
                        textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        textView.setAutoSizeTextTypeUniformWithConfiguration(10, 32, 1, TypedValue.COMPLEX_UNIT_SP);
                    } else {
                        // Below API 26, only AutoSizeTextView instances get auto-sizing, through
                        // their own methods with the same 10 to 32 sp range; other TextViews keep
                        // a fixed size.
                        if (Build.VERSION.SDK_INT >= 27) {
                            textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        } else if (textView instanceof AutoSizeTextView) {
                            ((AutoSizeTextView) textView).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        }
                        if (Build.VERSION.SDK_INT >= 27) {
                            textView.setAutoSizeTextTypeUniformWithConfiguration(10, 32, 1, TypedValue.COMPLEX_UNIT_SP);
                        } else if (textView instanceof AutoSizeTextView) {
                            ((AutoSizeTextView) textView).setAutoSizeTextTypeUniformWithConfiguration(10, 32, 1, TypedValue.COMPLEX_UNIT_SP);
                        }
                    }
                }
            }
        }
    }

    /**
     * apply, cancel and stash each report success without doing any work.
     */
    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patrol_main_menu, container, false);
    }

    public void setFirstFragment() {
    }

    @Override
    public boolean stash() {
        return true;
    }

    /**
     * Returns early with no view or no auth request, leaving the old texts in place. Otherwise the
     * version is always set, a null user name shows as empty, and the realm replaces the label
     * only when it is non-empty.
     */
    public void updateStatus() {
        View view = this.getView();
        if (view == null) {
            return;
        }
        AuthRequestInfo info = this.apiImplContext().getApi(AuthManager.class).getRequest();
        if (info == null) {
            return;
        }
        View child = view.findViewById(R.id.main_menu_version);
        if (child instanceof TextView) {
            ((TextView) child).setText(this.appVersionName());
        }
        child = view.findViewById(R.id.main_menu_forester_name);
        if (child instanceof TextView) {
            String username = info.getUsername();
            if (username == null) {
                username = "";
            }
            ((TextView) child).setText(username);
        }
        child = view.findViewById(R.id.main_menu_label);
        if (child instanceof TextView) {
            String label = info.getRealm();
            if (label != null && !label.isEmpty()) {
                ((TextView) child).setText(label);
            }
        }
        child = view.findViewById(R.id.main_menu_status);
        if (child instanceof TextView) {
            TextView statusView = (TextView) child;
            AuthState state = info.getState();
            ErrorCode error = info.error();
            int statusText;
            // When logged in, SUCCEEDED shows online, BAD_NETWORK shows offline, and any other
            // error shows online in a third color; when not logged in, the status is offline in
            // red.
            if (state == AuthState.LOGIN) {
                if (error == ErrorCode.SUCCEEDED) {
                    statusView.setTextColor(0xFF0000FF);
                    statusText = R.string.main_menu_on_line;
                } else if (error == ErrorCode.BAD_NETWORK) {
                    statusView.setTextColor(0xFFFFFF00);
                    statusText = R.string.main_menu_off_line;
                } else {
                    statusView.setTextColor(0xFF00FFFF);
                    statusText = R.string.main_menu_on_line;
                }
            } else {
                statusView.setTextColor(0xFFFF0000);
                statusText = R.string.main_menu_off_line;
            }
            statusView.setText(this.getString(statusText));
        }
    }

    /**
     * All observer arguments are ignored; the status is re-read from AuthManager by posting
     * updateStatus to the view, so it runs on the UI thread.
     */
    private void onRepositoryChanged(
            UUID originator,
            String key, String userId, String username, String secret,
            Boolean dirty,
            AuthState state,
            ErrorCode error
    ) {
        View view = this.getView();
        if (view != null) {
            view.post(this::updateStatus);
        }
    }

    /**
     * Cached on the first onResume and used by onPause to unregister the observer.
     */
    public AuthManager service = null;

    public AuthManager.AuthObserver observer = null;

    @Override
    public void onPause() {
        // The null check plus clearing the field keeps unregistration to once per registration.
        if (this.observer != null) {
            service.unregisterObserver(observer);
            this.observer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (service == null) {
            service = this.apiImplContext().getApi(AuthManager.class);
        }
        // The layout is refreshed before the observer is registered, so the view shows the current
        // state without waiting for a change.
        updateLayout();
        if (this.observer == null) {
            // The lambda forwards all eight observer arguments unchanged to onRepositoryChanged.
            this.observer = (originator, key, userId, username, secret, dirty, state, error) -> onRepositoryChanged(originator,
                    key, userId, username, secret, dirty, state, error);
            service.registerObserver(observer);
        }
    }

    /**
     * Sets the realm label under the same non-empty rule as updateStatus, then calls updateStatus
     * for the rest.
     */
    public void updateLayout() {

        View view = this.getView();
        if (view == null) {
            return;
        }
        View child = view.findViewById(R.id.main_menu_label);
        if (child instanceof TextView) {
            String label = null;
            AuthRequestInfo info = this.apiImplContext().getApi(AuthManager.class).getRequest();
            if (info != null) {
                label = info.getRealm();
            }
            if (label != null && !label.isEmpty()) {
                ((TextView) child).setText(label);
            }
        }
        this.updateStatus();
    }

}
