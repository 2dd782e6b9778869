/*
 * Drives a patrol attendance screen: it finds the attendance schedule that applies to the
 * logged-in user, loads that schedule's site and time rule, checks the latest location fix against
 * the site's buffer radius and the sign-in and sign-out time windows, and lets the user record a
 * sign-in, a sign-out or an absence. Location fixes arrive through locationListener and are stored
 * in latestLocation. updateLocation turns them into distance, bearing and withinRange, which drive
 * the radar marker and the two sign buttons. Four download queries (records, schedules, sites,
 * times) are queued in the SyncRecordStore, and their ids are kept in the *SyncId fields. The sync
 * listener or a 3-second delayed status check clears those ids and calls updateSignState, which
 * reloads everything from the local stores. Listeners are registered in onActivityCreated and
 * removed in onDestroyView, and location updates and the one-minute button refresh run only
 * between onResume and onPause.
 */
package com.dranotix.android.patrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.PreferencesHelper;
import com.rallatra.patrol.PatrolRanger;
import com.rallatra.patrol.BaseHumans;
import com.rallatra.patrol.BaseHumanPhoto;
import com.rallatra.patrol.AttendanceAbsence;
import com.rallatra.patrol.BaseOrg;
import com.rallatra.patrol.BaseOrgMember;
import com.rallatra.patrol.AttendanceRecord;
import com.rallatra.patrol.AttendanceSchedule;
import com.rallatra.patrol.NetworkChecker;
import com.rallatra.patrol.AttendanceSite;
import com.rallatra.patrol.AttendanceTime;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.AttendanceSignCallback;
import com.apps.lifecycle.PatrolTaskStatsButton;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.ResourceChecker;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.OptionProvider;
import org.locationtech.jts.geom.Coordinate;
import com.dranotix.view.AppTitleBar;

import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class AttendanceSignFragment extends BaseFragment {
    /**
     * Settings key whose value is read as a boolean string, where "true" enables it. When enabled,
     * refreshSignInButton clicks the sign-in button by itself whenever the fix falls in the
     * on-time window.
     */
    public static final String AttendanceAutoSignIn = "attendance.auto.sign.on";
    /**
     * Same as the sign-in key, but for sign-out. Auto sign-out fires only in the window after the
     * close time and up to the overtime limit, where the button shows the yes icon.
     */
    public static final String AttendanceAutoSignOut = "attendance.auto.sign.out";
    /**
     * Latest accepted fix from the location callback. The callback and updateLocation both lock on
     * this holder, so a fix written on one thread is read whole on the other.
     */
    public final Holder<Location> latestLocation = new Holder<>();
    public EntityStore<AttendanceAbsence> absenceRepository;
    public EntityStore<AttendanceSchedule> attendantRepository;
    public EntityStore<BaseOrgMember> assignmentRepository;
    public EntityStore<PatrolRanger> travelRepository;
    public EntityStore<AttendanceRecord> signRecordRepository;
    public EntityStore<BaseOrg> organizationRepository;
    public EntityStore<BaseHumanPhoto> photoFileRepository;
    public EntityStore<BaseHumans> photoRepository;
    public EntityStore<AttendanceSite> siteRepository;
    public EntityStore<AttendanceTime> scheduleRepository;
    public SyncRecordStore entitySyncManager;
    /**
     * Ids of the four pending download queries in the sync store. Each id is non-null only while
     * its query is outstanding and is set back to null once the query is seen to succeed;
     * clearSyncedRecord and the on*Synced callbacks use these ids to tell which query a result
     * belongs to.
     */
    public Long recordSyncId;
    public Long scheduleSyncId;
    public Long siteSyncId;
    public Long timeSyncId;
    public SyncRecordStore.ApiCallbackListener entitySyncListener;
    public AuthManager sessionManager;
    public AuthManager.AuthObserver sessionObserver;
    public SettingsStore settingsManager;
    public SettingsStore.SettingsListener settingsListener;
    public LocationService locationService;
    public ResourceChecker notifier;
    public AuthRequestInfo currentUser;
    /**
     * The schedule, site and time rule chosen by updateSignState. They are null when no schedule
     * applies to the user, and showSyncError then blocks signing.
     */
    public AttendanceSchedule currentAttendant = null;
    public AttendanceSite currentSite = null;
    public AttendanceTime currentSchedule = null;
    /**
     * Today's sign-in and sign-out records for the current time rule. Once a record is set, its
     * button shows the record's HH:mm time and stops offering a click.
     */
    public AttendanceRecord signInRecord = null;
    public AttendanceRecord signOutRecord = null;
    /**
     * The fix last processed by updateLocation. signIn and signOut accept it only if it is at most
     * 10 minutes old according to locationService.now().
     */
    public Location lastLocation = null;
    /**
     * Time of the fix last processed; updateLocation skips any fix that is not newer than this.
     * updateSignState resets it to 0 when the site changes, so the same fix is measured again
     * against the new site.
     */
    public long lastLocationTime = 0L;
    /**
     * Distance in metres and initial bearing from the current site to lastLocation, as filled in
     * by Location.distanceBetween. Both stay 0 when there is no site.
     */
    public float distanceMeters = 0.0f;
    public float bearingDegrees = 0.0f;
    /**
     * Whether lastLocation lies inside the site's buffer. updateLocation sets it to true for each
     * new fix and makes it false only when the site has a buffer and the distance exceeds it.
     */
    public boolean withinRange = false;
    /**
     * Only loadSettings writes these flags, and it runs only when the settings listener fires, so
     * both flags stay false until a settings change is delivered.
     */
    public boolean autoSignInEnabled = false;
    public boolean autoSignOutEnabled = false;

    /**
     * Shows a syncing toast, then after 3 seconds asks the sync store whether query syncId has
     * reached SYNC with SUCCEEDED and passes that result to callback. If the view is gone at the
     * start, it returns at once and the callback is never called.
     */
    public void authUpload(Long syncId, SyncCallback callback) {
        View view = getView();
        if (view == null) return;
        Toast.makeText(view.getContext(), getString(R.string.patrol_checkpoint_syncing), Toast.LENGTH_SHORT).show();
        // The delayed check runs on the view's message queue. If clearSyncedRecord has already
        // consumed the query by then, the callbacks' id check filters the result out.
        view.postDelayed(() -> notifySynced(syncId, callback), 3 * 1000);
    }

    /**
     * Receives location fixes. Fixes without an accuracy value are dropped; every other fix
     * replaces latestLocation and triggers a sign-state refresh posted to the view.
     */
    public LocationListenerBase locationListener = new LocationListenerBase() {
        @Override
        public void onLocation(Location loc, boolean hasMoved) {
            if (!loc.hasAccuracy()) return;
            // This lock is shared with updateLocation, which reads the holder on the view's
            // thread.
            synchronized (latestLocation) {
                latestLocation.set(loc);
            }
            View view = getView();
            if (view == null) return;
            // Posting moves the refresh onto the view's thread, where the buttons and radar are
            // changed. Without a view, the fix is still stored and is picked up on the next
            // refresh.
            view.postDelayed(() -> refresh(), 1);
        }

        private void refresh() {
            refreshSignState();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Services and all ten entity stores are fetched before the view check, so these fields
        // are set even when there is no view yet. The listeners and the initial sync are
        // registered only when a view exists.
        ApiImplContext ctx = apiImplContext();
        notifier = ctx.getApi(ResourceChecker.class);
        locationService = ctx.getApi(LocationService.class);
        sessionManager = ctx.getApi(AuthManager.class);
        currentUser = sessionManager.getRequest();
        entitySyncManager = entitySync(ctx);
        absenceRepository = repository(ctx, AttendanceAbsence.class);
        signRecordRepository = repository(ctx, AttendanceRecord.class);
        attendantRepository = repository(ctx, AttendanceSchedule.class);
        scheduleRepository = repository(ctx, AttendanceTime.class);
        siteRepository = repository(ctx, AttendanceSite.class);
        travelRepository = repository(ctx, PatrolRanger.class);
        photoRepository = repository(ctx, BaseHumans.class);
        photoFileRepository = repository(ctx, BaseHumanPhoto.class);
        organizationRepository = repository(ctx, BaseOrg.class);
        assignmentRepository = repository(ctx, BaseOrgMember.class);

        View view = getView();
        if (view == null) return;
        // The callback receives this fragment and the view, and reports finished sync records back
        // through onEntitySynced.
        entitySyncListener = new AttendanceSignCallback(this, ctx, view);
        entitySyncManager.addListener(entitySyncListener);

        // The observer passes only state and errorCode on to the online/offline indicator; the
        // other session values are ignored.
        sessionObserver = (sessionServer, userId, sessionKey, account, username, connected, state, errorCode) ->
                onStateChanged(sessionServer, userId, sessionKey, account, username, connected, state, errorCode);
        sessionManager.registerObserver(sessionObserver);
        settingsManager = ctx.getApi(SettingsStore.class);
        // A SettingsStore may be missing. In that case no settings listener is added and both
        // auto-sign flags keep their false defaults.
        if (settingsManager != null) {
            settingsListener = list -> loadSettings(list);
            settingsManager.addListener(settingsListener);
        }

        // Queues all four download queries. Their completion later fills currentAttendant,
        // currentSite and currentSchedule through updateSignState.
        syncAll(ctx);
    }

    // Entry point used by the entity sync listener.
    public static void onEntitySynced(AttendanceSignFragment fragment, ApiImplContext ctx, View view, SyncRecord syncRecord) {
        fragment.dispatchSync(ctx, view, syncRecord);
    }

    /**
     * Logs the record id in debug mode, then posts the handling to the view with a 1 ms delay.
     * This way the fields that clearSyncedRecord changes are changed only from the view's message
     * queue, like the UI code that reads them.
     */
    private void dispatchSync(ApiImplContext ctx, View view, SyncRecord syncRecord) {
        if (ctx.isDebugEnabled()) {
            assert syncRecord != null;
            ctx.debug("EntitySyncObserver sync : " + syncRecord.getId());
        }
        view.postDelayed(() -> onSyncRecord(syncRecord), 1);
    }

    private void onSyncRecord(SyncRecord syncRecord) {
        clearSyncedRecord(syncRecord);
    }

    /**
     * Acts only on a succeeded record whose id matches one of the four pending query ids. It
     * clears the matching id, deletes the query row, and calls updateSignState to reload schedule,
     * site and records from the local stores. Records with any error or a non-matching id are left
     * alone.
     */
    private void clearSyncedRecord(SyncRecord syncRecord) {
        if (syncRecord == null) return;
        SyncError error = syncRecord.getError();
        if (error != SyncError.SUCCEEDED) return;
        Long recordId = syncRecord.getId();
        // The ids are checked in the order schedule, record, site, time. The final branch returns
        // when no id matches, so only a matching record reaches the delete and refresh below.
        if (equalsSafe(recordId, scheduleSyncId)) scheduleSyncId = null;
        else if (equalsSafe(recordId, recordSyncId)) recordSyncId = null;
        else if (equalsSafe(recordId, siteSyncId)) siteSyncId = null;
        else if (!equalsSafe(recordId, timeSyncId)) return;
        else timeSyncId = null;
        deleteQuery(syncRecord.getId());
        updateSignState();
    }

    /**
     * The sync store hands out one task per query, so another screen waiting on the same query may
     * have deleted it already.
     */
    private void deleteQuery(long syncId) {
        // A failed delete is only logged in debug mode. A query already removed elsewhere
        // therefore does not stop the caller from clearing its id and refreshing.
        try {
            entitySyncManager.delete(syncId);
        } catch (android.database.SQLException ex) {
            if (apiImplContext().isDebugEnabled())
                apiImplContext().debug(ex);
        }
    }

    /**
     * Passes isSynced(syncId) to the callback together with the id, so the callback can compare
     * the id against the query that is pending now.
     */
    private void notifySynced(Long syncId, SyncCallback callback) {
        callback.onSynced(isSynced(syncId), syncId);
    }

    /**
     * Returns false when the store is not set up or the record no longer exists. A query already
     * deleted by clearSyncedRecord reads as a failure, but by then its id field is null, so the
     * callback returns early and ignores it.
     */
    private boolean isSynced(Long id) {
        if (entitySyncManager == null) return false;
        SyncRecord syncRecord = entitySyncManager.get(id);
        SyncState state = syncRecord != null ? syncRecord.getStatus() : null;
        SyncError error = syncRecord != null ? syncRecord.getError() : null;
        return state == SyncState.SYNC && error == SyncError.SUCCEEDED;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Repaints every part of the screen from the current fields. updateSignState runs last; it
        // reloads schedule and records and repaints again only the parts whose data changed.
        super.onViewStateRestored(savedInstanceState);
        refreshPhoto();
        refreshConnectionState();
        refreshSignInButton();
        refreshSignOutButton();
        refreshTimeLabels();
        refreshTravelStats();
        updateRadar();
        updateSignState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Only the more button is wired here. The sign buttons get their click listeners in
        // refreshSignInButton and refreshSignOutButton, and only while a window is open.
        View view = inflater.inflate(R.layout.fragment_attendance_sign, container, false);
        view.findViewById(R.id.attendance_sign_more).setOnClickListener(v -> showMoreMenu(v));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removing the three listeners stops sync, session and settings callbacks from reaching a
        // fragment whose view is gone. Each field is set to null, so a second call does nothing.
        if (entitySyncListener != null) {
            entitySyncManager.removeListener(entitySyncListener);
            entitySyncListener = null;
        }

        if (sessionObserver != null) {
            sessionManager.unregisterObserver(sessionObserver);
            sessionObserver = null;
        }

        // settingsListener is set only when a SettingsStore was found, so this check also covers a
        // missing store.
        if (settingsListener != null) {
            settingsManager.removeListener(settingsListener);
            settingsListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates run only while the fragment is resumed. Clearing refreshTask makes the
        // next posted refreshPeriodically call return without posting again, which ends the
        // one-minute loop.
        locationListener.stop();
        refreshTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An interval of 0 and a minimum distance of 0.0 ask for every fix the provider delivers.
        locationListener.startWithInterval(apiImplContext(), 0, 0.0f);
        // A loop is started only when none is running. run() paints the buttons at once and then
        // reposts itself every 60 seconds.
        if (refreshTask == null) {
            refreshTask = () -> refreshPeriodically();
            refreshTask.run();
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

    @Override
    public boolean stash() {
        return true;
    }

    /**
     * Closes the popup and, when a network is available, requeues the record and schedule
     * downloads. Without a network it shows a toast and queues nothing.
     */
    private void onAttendanceMenuClick(PopupWindow popup, Context ctx, View v) {
        popup.dismiss();

        if (!new NetworkChecker(ctx).isNetworkAvailable()) {
            Toast.makeText(ctx.getApplicationContext(), R.string.upgrade_webnet, Toast.LENGTH_SHORT).show();
            return;
        }

        syncSignRecords(apiImplContext());
        syncSchedules(apiImplContext());
    }

    /**
     * Works like the attendance entry, but requeues only the site download.
     */
    private void onSiteMenuClick(PopupWindow popup, Context ctx, View v) {
        popup.dismiss();

        if (!new NetworkChecker(ctx).isNetworkAvailable()) {
            Toast.makeText(ctx.getApplicationContext(), R.string.upgrade_webnet, Toast.LENGTH_SHORT).show();
            return;
        }
        syncSites(apiImplContext());
    }

    /**
     * Works like the attendance entry, but requeues only the time-rule download.
     */
    private void onTimeMenuClick(PopupWindow popup, Context ctx, View v) {
        popup.dismiss();

        if (!new NetworkChecker(ctx).isNetworkAvailable()) {
            Toast.makeText(ctx.getApplicationContext(), R.string.upgrade_webnet, Toast.LENGTH_SHORT).show();
            return;
        }
        syncTimes(apiImplContext());
    }

    private void onStateChanged(UUID sessionServer, String userId, String sessionKey,
                                String account, String username, Boolean connected,
                                AuthState state, ErrorCode errorCode) {
        updateConnectionState(state, errorCode);
    }

    private void onSignInClick(View v) {
        signIn();
    }

    private void onSignOutClick(View v) {
        signOut();
    }

    /**
     * Builds the popup with the three refresh entries and places it centred on the anchor, kept
     * inside the visible frame. The content is measured before it is shown so that its size can be
     * used for placement.
     */
    private void showMoreMenu(View anchor) {
        Context ctx = anchor.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View content = inflater.inflate(R.layout.sign_more_update, null, false);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Measuring with UNSPECIFIED gives the content's natural size, since the popup has not
        // laid it out yet.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int viewWidth = content.getMeasuredWidth();
        int viewHeight = content.getMeasuredHeight();

        // Each entry is wired only if the layout provides it as a TextView; a missing entry is
        // skipped.
        View btnAtendance = content.findViewById(R.id.select_atendance);
        if (btnAtendance instanceof TextView) {
            TextView attendanceButton = (TextView) btnAtendance;
            attendanceButton.setOnClickListener(v -> onAttendanceMenuClick(popup, ctx, v));
        }

        View btnSite = content.findViewById(R.id.select_site);
        if (btnSite instanceof TextView) {
            TextView siteButton = (TextView) btnSite;
            siteButton.setOnClickListener(v -> onSiteMenuClick(popup, ctx, v));
        }

        View btnTime = content.findViewById(R.id.select_time);
        if (btnTime instanceof TextView) {
            TextView timeButton = (TextView) btnTime;
            timeButton.setOnClickListener(v -> onTimeMenuClick(popup, ctx, v));
        }

        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the popup a transparent background. Together with
        // setOutsideTouchable, this lets a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), (Bitmap) null));

        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);

        // Show above the anchor, or below it when there is no room on top
        int absTop = loc[1] - viewHeight;
        // Example: with the anchor's top at y=100, a popup 200 px tall and frame.top at 50, absTop
        // would be -100, which is above the frame. The popup is then placed at 100 plus the
        // anchor's height, just below the anchor.
        if (absTop < frame.top) {
            absTop = loc[1] + anchor.getHeight();
        }

        // Example: frame width 1080, popup width 300, and a 40-px anchor at x=1000. centerX is
        // 1020, only 60 px from the right edge and less than 150, so centerX becomes 930 and
        // absLeft becomes 780. The next check does the same for the left edge.
        int centerX = loc[0] + (anchor.getWidth() / 2);
        if ((frame.width() - centerX) < (viewWidth / 2)) {
            centerX = frame.width() - (viewWidth / 2);
        }
        if (centerX < (viewWidth / 2)) {
            centerX = viewWidth / 2;
        }
        int absLeft = centerX - (viewWidth / 2);

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, absLeft, absTop);
    }

    /**
     * Runs when the late sign-in dialog is confirmed. It stores the typed note on the record,
     * saves the record, queues it for upload, and shows it as today's sign-in.
     */
    private void onSignInConfirmed( Dialog dialog,  EditText editText,  AttendanceRecord signinRecord,  Activity activity,  View v) {
        dialog.dismiss();
        Editable editable = editText.getText();
        if (editable != null)
            signinRecord.note = editable.toString();
        // saveSignRecord returns the row as read back from the store, which carries the stored id
        // and syncTaskId.
        signInRecord = saveSignRecord(signinRecord);
        refreshSignInButton();
        if (notifier != null) {
            notifier.check("attendance", activity.getString(R.string.attendance_sign_in_succeed));
        }
    }

    /**
     * Builds an absence for the given schedule and time rule at the fix's position and time,
     * without saving it. The date field comes from the device clock rather than from the fix.
     */
    private AttendanceAbsence newAbsenceRecord(AttendanceSchedule attendant, AttendanceTime schedule,  Location location) {
        Point locationGeom = locationService.toPoint(location);
        AttendanceAbsence absence = new AttendanceAbsence();
        absence.bindAbsence(apiImplContext(), currentUser);
        absence.syncId = UUID.randomUUID();
        absence.theGeom = locationGeom;
        absence.timestamp = new Timestamp(location.getTime());
        absence.setDate(new Date(System.currentTimeMillis()));
        // type is required: the absence form's first type, as its type list starts selected
        Iterator<OptionProvider.Option> types = apiImplContext().getApi(OptionProvider.class).get(AttendanceAbsenceFragment.PICK_LIST_SYSTEM_LEAVE_TYPE, null);
        if (types != null && types.hasNext())
            absence.setType(Integer.valueOf(types.next().getValue()));

        // Either argument may be null. The matching schedule or time fields are then left unset.
        if (attendant != null)
            absence.setSchedule(attendant.syncId);
        if (schedule != null) {
            absence.setTime(schedule.syncId);
            absence.setTimeLabel(schedule.name);
        }
        return absence;
    }

    /**
     * Works like onSignInConfirmed, but for the sign-out record, which becomes signOutRecord and
     * refreshes the sign-out button.
     */
    private void onSignOutConfirmed( Dialog dialog,  EditText editText,  AttendanceRecord signoutRecord,  Activity activity,  View v) {
        dialog.dismiss();
        Editable editable = editText.getText();
        if (editable != null)
            signoutRecord.note = editable.toString();
        signOutRecord = saveSignRecord(signoutRecord);
        refreshSignOutButton();
        if (notifier != null) {
            notifier.check("attendance", activity.getString(R.string.attendance_sign_out_succeed));
        }
    }

    /**
     * Copies the comment text onto the absence and saves it. When the edit text returns no
     * Editable, nothing is saved.
     */
    private void onAbsenceConfirmed( Dialog dialog,  EditText editText,  AttendanceAbsence absence,  View v) {
        dialog.dismiss();
        Editable editable = editText.getText();
        if (editable != null) {
            absence.comments = editable.toString();
            saveAbsence(absence);
        }
    }

    /**
     * Opens the shared comment dialog with the absentee tip. Confirming saves the absence with the
     * typed comment, and cancel just closes the dialog. Nothing happens when there is no activity.
     */
    public void showAbsenceDialog( AttendanceAbsence absence) {
        Activity activity = getActivity();
        if (activity == null) return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dialog = new Dialog(activity, R.style.loginingDlg);
        assert inflater != null;
        View dialogView = inflater.inflate(R.layout.fragment_signcommit, null);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((TextView) dialogView.findViewById(R.id.signtimetip)).setText(R.string.SignAbsenteeisTip);
        dialog.show();
        EditText editText = dialogView.findViewById(R.id.sign_commits);
        View confirmButton = dialogView.findViewById(R.id.signcommit_Sure);
        // The cancel button is wired only when the confirm button was found as a Button.
        if (confirmButton instanceof Button) {
            Button button = (Button) confirmButton;
            button.setOnClickListener(v -> onAbsenceConfirmed(dialog, editText, absence, v));
            View cancelButton = dialogView.findViewById(R.id.signcommit_Cancel);
            if (cancelButton instanceof Button) {
                Button cancel = (Button) cancelButton;
                cancel.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }

    /**
     * Opens the comment dialog with the sign-out tip, for a sign-out made before the close time.
     * Confirming goes through onSignOutConfirmed, which saves the record as today's sign-out.
     */
    private void showSignInDialog( AttendanceRecord signinRecord) {
        Activity activity = getActivity();
        if (activity == null) return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dialog = new Dialog(activity, R.style.loginingDlg);
        assert inflater != null;
        View dialogView = inflater.inflate(R.layout.fragment_signcommit, null, false);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((TextView) dialogView.findViewById(R.id.signtimetip)).setText(R.string.SignOutTip);
        dialog.show();
        EditText editText = dialogView.findViewById(R.id.sign_commits);
        View sureButton = dialogView.findViewById(R.id.signcommit_Sure);
        if (sureButton instanceof Button) {
            Button button = (Button) sureButton;
            button.setOnClickListener(v -> onSignOutConfirmed(dialog, editText, signinRecord, activity, v));
            View cancelButton = dialogView.findViewById(R.id.signcommit_Cancel);
            if (cancelButton instanceof Button) {
                Button cancel = (Button) cancelButton;
                cancel.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }

    /**
     * Opens the comment dialog with the sign-in tip, for a sign-in made after the start time.
     * Confirming goes through onSignInConfirmed.
     */
    public void showLaterDialog( AttendanceRecord signinRecord) {
        Activity activity = getActivity();
        if (activity == null) return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dialog = new Dialog(activity, R.style.loginingDlg);
        assert inflater != null;
        View dialogView = inflater.inflate(R.layout.fragment_signcommit, null);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((TextView) dialogView.findViewById(R.id.signtimetip)).setText(R.string.SignInTip);
        dialog.show();
        EditText editText = dialogView.findViewById(R.id.sign_commits);
        View sureButton = dialogView.findViewById(R.id.signcommit_Sure);
        if (sureButton instanceof Button) {
            Button button = (Button) sureButton;
            button.setOnClickListener(v -> onSignInConfirmed(dialog, editText, signinRecord, activity, v));
            View cancelButton = dialogView.findViewById(R.id.signcommit_Cancel);
            if (cancelButton instanceof Button) {
                Button cancel = (Button) cancelButton;
                cancel.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }

    /**
     * Rereads both auto-sign keys whenever settings change; the list of changed keys is not used.
     * A missing or empty value leaves the flag as it was, and any other value that is not "true"
     * (case ignored) turns the flag off.
     */
    private void loadSettings( List keys) {
        String value = settingsManager.get(AttendanceAutoSignIn);
        if (value != null && !value.isEmpty()) {
            try {
                autoSignInEnabled = Boolean.valueOf(value);
            } catch (Exception ignored) {
            }
        }

        value = settingsManager.get(AttendanceAutoSignOut);
        if (value != null && !value.isEmpty()) {
            try {
                autoSignOutEnabled = Boolean.valueOf(value);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The running refresh loop, non-null between onResume and onPause. refreshPeriodically checks
     * it, so the loop stops once onPause clears it.
     */
    public Runnable refreshTask = null;

    /**
     * Repaints both sign buttons so their windows move on with the clock even when no new fix
     * arrives, then reposts refreshTask after 60 seconds.
     */
    private void refreshPeriodically() {
        View view = getView();
        if (view == null || refreshTask == null) return;
        refreshSignInButton();
        refreshSignOutButton();
        view.postDelayed(refreshTask, 60 * 1000);
    }

    /**
     * Cancels any site query still pending, then queues a fresh download of all sites ordered by
     * label and starts the 3-second status check. The new id replaces the old one, so late results
     * for the cancelled query fail the id check in onSiteSynced.
     */
    public void syncSites(ApiImplContext ctx) {
        if (siteSyncId != null) {
            try {
                entitySyncManager.cancel(siteSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }

        // The store's schema name is passed to the sync store as the bucket the query targets.
        String bucket = siteRepository.getSchema().name();
        Query where = ctx.getService(Query.class);
        where.orderBy("label", Query.Order.Direction.ASC);
        siteSyncId = entitySyncManager.insert(
                getString(R.string.sync_tag_attendance_site),
                null, null, bucket, where.getCondition(), where.getSortOrder());
        authUpload(siteSyncId, (success, syncId) ->
                onSiteSynced(success, syncId));
    }

    /**
     * On success, clears the pending id, deletes the finished query and reloads the sign state. On
     * failure, cancels the query but keeps the id, so showSyncError can still find the failed
     * record and report it.
     */
    private void onSiteSynced(boolean success, long syncId) {
        // The sync listener may have consumed this query already (clearSyncedRecord).
        if (!equalsSafe(siteSyncId, syncId)) return;
        if (success) {
            if (siteSyncId.equals(syncId)) {
                siteSyncId = null;
                deleteQuery(syncId);
                updateSignState();
            }
        } else {
            try {
                entitySyncManager.cancel(siteSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }
    }

    /**
     * Follows the same pattern as syncSites, for the time rules.
     */
    public void syncTimes(ApiImplContext ctx) {
        if (timeSyncId != null) {
            try {
                entitySyncManager.cancel(timeSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }

        String bucket = scheduleRepository.getSchema().name();
        Query where = ctx.getService(Query.class);
        where.orderBy("label", Query.Order.Direction.ASC);
        timeSyncId = entitySyncManager.insert(
                getString(R.string.sync_tag_attendance_time),
                null, null, bucket, where.getCondition(), where.getSortOrder());
        authUpload(timeSyncId, (success, syncId) ->
                onTimeSynced(success, syncId));
    }

    /**
     * Handles the time-rule query the same way onSiteSynced handles the site query.
     */
    private void onTimeSynced(boolean success, long syncId) {
        // The sync listener may have consumed this query already (clearSyncedRecord).
        if (!equalsSafe(timeSyncId, syncId)) return;
        if (success) {
            if (timeSyncId.equals(syncId)) {
                timeSyncId = null;
                deleteQuery(syncId);
                updateSignState();
            }
        } else {
            try {
                entitySyncManager.cancel(timeSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }
    }

    /**
     * Queues a download of the current user's sign records whose timestamp lies within 24 hours
     * either side of now, oldest first. It replaces any record query still pending.
     */
    public void syncSignRecords(ApiImplContext ctx) {
        if (recordSyncId != null) {
            try {
                entitySyncManager.cancel(recordSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so a call at 12:00 covers 12:00 yesterday to 12:00
        // tomorrow. The product fits in an int before it is subtracted from the long now.
        long now = System.currentTimeMillis();
        String bucket = signRecordRepository.getSchema().name();
        Query where = ctx.getService(Query.class)
                .and("signature", Query.Condition.Operator.EQ, currentUser.getUserId())
                .and("timestamp", Query.Condition.Operator.GTE, new Timestamp(now - 24 * 60 * 60 * 1000))
                .and("timestamp", Query.Condition.Operator.LTE, new Timestamp(now + 24 * 60 * 60 * 1000))
                .orderBy("timestamp", Query.Order.Direction.ASC);
        recordSyncId = entitySyncManager.insert(
                getString(R.string.sync_tag_attendance_record),
                null, null, bucket, where.getCondition(), where.getSortOrder());
        authUpload(recordSyncId, (success, syncId) ->
                onRecordSynced(success, syncId));
    }

    /**
     * Handles the record query the same way onSiteSynced handles the site query.
     */
    private void onRecordSynced(boolean success, long syncId) {
        // The sync listener may have consumed this query already (clearSyncedRecord).
        if (!equalsSafe(recordSyncId, syncId)) return;
        if (success) {
            if (recordSyncId.equals(syncId)) {
                recordSyncId = null;
                deleteQuery(syncId);
                updateSignState();
            }
        } else {
            try {
                entitySyncManager.cancel(recordSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }
    }

    /**
     * Queues a download of schedules whose attendant is the current user's id, ordered by
     * timeLabel. Schedules reached through roles or organisations are not part of this query.
     */
    public void syncSchedules(ApiImplContext ctx) {
        if (scheduleSyncId != null) {
            try {
                entitySyncManager.cancel(scheduleSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }

        String bucket = attendantRepository.getSchema().name();
        Query where = ctx.getService(Query.class);
        where.and("attendant", Query.Condition.Operator.EQ, currentUser.getUserId());
        where.orderBy("timeLabel", Query.Order.Direction.ASC);
        scheduleSyncId = entitySyncManager.insert(
                getString(R.string.sync_tag_attendance_schedule),
                null, null, bucket, where.getCondition(), where.getSortOrder());
        authUpload(scheduleSyncId, (success, syncId) ->
                onScheduleSynced(success, syncId));
    }

    /**
     * Handles the schedule query the same way onSiteSynced handles the site query.
     */
    private void onScheduleSynced(boolean success, long syncId) {
        // The sync listener may have consumed this query already (clearSyncedRecord).
        if (!equalsSafe(scheduleSyncId, syncId)) return;
        if (success) {
            if (scheduleSyncId.equals(syncId)) {
                scheduleSyncId = null;
                deleteQuery(syncId);
                updateSignState();
            }
        } else {
            try {
                entitySyncManager.cancel(scheduleSyncId);
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(ex);
            }
        }
    }

    /**
     * Queues all four downloads. Each gets its own delayed status check, and each completion calls
     * updateSignState separately.
     */
    public void syncAll(ApiImplContext ctx) {
        syncSignRecords(ctx);
        syncSchedules(ctx);
        syncSites(ctx);
        syncTimes(ctx);
    }

    /**
     * Returns false, which allows signing, only when schedule, site and time rule are all known.
     * Otherwise it shows one toast and returns true. A failed schedule, site or time query is
     * reported, checked in that order; if none has failed, the user is told that no schedule
     * exists.
     */
    private boolean showSyncError() {
        if (currentAttendant != null &&
                currentSchedule != null &&
                currentSite != null)
            return false;

        if (scheduleSyncId != null) {
            SyncRecord syncRecord = entitySyncManager.get(scheduleSyncId);
            // A record counts as failed here only when its status is not SYNC and its error is not
            // SUCCEEDED. A record with SYNC status or a SUCCEEDED error is passed over.
            if (syncRecord != null && syncRecord.getStatus() != SyncState.SYNC
                    && syncRecord.getError() != SyncError.SUCCEEDED) {
                Toast.makeText(getActivity(), R.string.attendance_schedule_error, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        if (siteSyncId != null) {
            SyncRecord syncRecord = entitySyncManager.get(siteSyncId);
            if (syncRecord != null && syncRecord.getStatus() != SyncState.SYNC
                    && syncRecord.getError() != SyncError.SUCCEEDED) {
                Toast.makeText(getActivity(), R.string.attendance_site_error, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        if (timeSyncId != null) {
            SyncRecord syncRecord = entitySyncManager.get(timeSyncId);
            if (syncRecord != null && syncRecord.getStatus() != SyncState.SYNC
                    && syncRecord.getError() != SyncError.SUCCEEDED) {
                Toast.makeText(getActivity(), R.string.attendance_time_error, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        Toast.makeText(getActivity(), R.string.attendance_schedule_empty, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Checks, in order, that the data is loaded, the fix is fresh, the user is within range, and
     * it is not too early. A fix after the close time opens the absence dialog, a fix after the
     * start time opens the late dialog, and a fix in the early window is saved at once.
     */
    private void signIn() {
        if (showSyncError()) return;
        Activity activity = getActivity();
        if (activity == null) return;
        // Processes any newer fix first, so the checks below use the current distance and range.
        refreshSignState();
        if ((lastLocation != null) &&
                (locationService.now() - lastLocation.getTime()) <= 10 * 60 * 1000) {
            long timestamp = lastLocation.getTime();
            if (!withinRange) {
                Toast.makeText(getActivity(), R.string.attendance_sign_distance_error, Toast.LENGTH_SHORT).show();
                if (notifier != null) {
                    notifier.check("attendance", activity.getString(R.string.attendance_sign_distance_error));
                }
                return;
            }

            // Example, with start time 08:30, amCheckIn of 30 min and amCheckOut of 60 min, both
            // in ms: fixes before 08:00 are refused, 08:00 to 08:30 signs in on time, after 08:30
            // up to 09:30 opens the late dialog, and after 09:30 opens the absence dialog.
            long startTimestamp = toDayStartMillis(currentSchedule.getStartTime());
            long latestTime = startTimestamp - currentSchedule.getAmCheckIn();
            // The record's date is the start time on today's date, not the fix time. The fix time
            // goes into the record's timestamp.
            Date timeProperty = new Date(startTimestamp);
            if (timestamp < latestTime) {
                Toast.makeText(getActivity(), R.string.attendance_sign_on_time_error, Toast.LENGTH_SHORT).show();
                if (notifier != null) {
                    notifier.check("attendance", activity.getString(R.string.attendance_sign_on_time_error));
                }
                return;
            }

            long closeTimestamp = startTimestamp + currentSchedule.getAmCheckOut();
            if (timestamp > closeTimestamp) {
                AttendanceAbsence absence = newAbsenceRecord(currentAttendant, currentSchedule, lastLocation);
                showAbsenceDialog(absence);
                return;
            }

            AttendanceSchedule attendant = currentAttendant;
            AttendanceSite task = currentSite;
            AttendanceTime schedule = currentSchedule;
            Location location = lastLocation;
            if (timestamp > startTimestamp) {
                // The last argument is true in both sign-in cases. The one before it is true only
                // when the fix is not after the start time.
                AttendanceRecord signin = newSignRecord(timeProperty, attendant, task, schedule, location, false, true);
                showLaterDialog(signin);
                return;
            }

            AttendanceRecord signin = newSignRecord(timeProperty, attendant, task, schedule, location, true, true);
            signInRecord = saveSignRecord(signin);
            refreshSignInButton();
            if (notifier != null) {
                notifier.check("attendance", activity.getString(R.string.attendance_sign_in_succeed));
            }
        } else {
            Toast.makeText(activity, R.string.attendance_location_error, Toast.LENGTH_SHORT).show();
            if (notifier != null) {
                notifier.check("attendance", activity.getString(R.string.attendance_location_error));
            }
        }
    }

    /**
     * Mirrors signIn using the afternoon rule. It refuses a fix before the early limit, refuses a
     * fix after the overtime limit with an absence toast, opens the early-leave dialog before the
     * close time, and saves at once from the close time to the overtime limit.
     */
    private void signOut() {
        if (showSyncError()) return;
        Activity activity = getActivity();
        if (activity == null) return;
        refreshSignState();
        if ((lastLocation != null) &&
                (locationService.now() - lastLocation.getTime()) <= 10 * 60 * 1000) {
            long timestamp = lastLocation.getTime();
            if (!withinRange) {
                Toast.makeText(getActivity(), R.string.attendance_sign_distance_error, Toast.LENGTH_SHORT).show();
                if (notifier != null) {
                    notifier.check("attendance", activity.getString(R.string.attendance_sign_distance_error));
                }
                return;
            }

            // Example, with start 08:30, pmCheckIn 9 h, pmCheckOut 30 min and overtimeCheckOut 2
            // h: the close time is 17:30. Fixes before 17:00 are refused, 17:00 up to before 17:30
            // opens the dialog, 17:30 to 19:30 saves directly, and after 19:30 is refused.
            // pmCheckIn is an offset from the start time, not a time of day.
            long startTimestamp = toDayStartMillis(currentSchedule.getStartTime());
            long closeTimestamp = startTimestamp + currentSchedule.getPmCheckIn();
            long earlierTime = closeTimestamp - currentSchedule.getPmCheckOut();
            long overtimeTime = closeTimestamp + currentSchedule.getOvertimeCheckOut();
            Date timeProperty = new Date(startTimestamp);
            if (timestamp < earlierTime) {
                Toast.makeText(getActivity(), R.string.attendance_sign_out_time_error, Toast.LENGTH_SHORT).show();
                if (notifier != null) {
                    notifier.check("attendance", activity.getString(R.string.attendance_sign_out_time_error));
                }
                return;
            }

            if (timestamp > overtimeTime) {
                Toast.makeText(getActivity(), R.string.attendance_sign_out_absent, Toast.LENGTH_SHORT).show();
                if (notifier != null) {
                    notifier.check("attendance", activity.getString(R.string.attendance_sign_out_absent));
                }
                return;
            }

            AttendanceSchedule attendant = currentAttendant;
            AttendanceSite task = currentSite;
            AttendanceTime schedule = currentSchedule;
            Location location = lastLocation;
            if (timestamp < closeTimestamp) {
                // Both flags are false for a sign-out before the close time; the direct save below
                // passes true, then false.
                AttendanceRecord signout = newSignRecord(timeProperty, attendant, task, schedule, location, false, false);
                showSignInDialog(signout);
                return;
            }

            AttendanceRecord signout = newSignRecord(timeProperty, attendant, task, schedule, location, true, false);
            signOutRecord = saveSignRecord(signout);
            refreshSignOutButton();
            if (notifier != null) {
                notifier.check("attendance", activity.getString(R.string.attendance_sign_out_succeed));
            }
        } else {
            Toast.makeText(activity, R.string.attendance_location_error, Toast.LENGTH_SHORT).show();
            if (notifier != null) {
                notifier.check("attendance", activity.getString(R.string.attendance_location_error));
            }
        }
    }

    /**
     * Repaints the radar, the buttons and the travel stats only when updateLocation measured a new
     * fix against a known site and time rule. Otherwise nothing on screen changes.
     */
    private void refreshSignState() {
        if (updateLocation()) {
            updateRadar();
            refreshSignInButton();
            refreshSignOutButton();
            refreshTravelStats();
        }
    }

    /**
     * Places the position marker on the radar image. The distance sets how far the marker is from
     * the centre, and the bearing sets its direction, with north pointing up.
     */
    private void updateRadar() {
        View view = getView();
        if (view == null) return;

        View parentView = view.findViewById(R.id.attendance_sign_position_p);
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();
        View radarView = view.findViewById(R.id.attendance_sign_location);
        int radarWidth = radarView.getWidth() / 2;
        int radarHeight = radarView.getHeight() / 2;
        View targetView = view.findViewById(R.id.attendance_sign_position);
        int viewWidth = targetView.getWidth();
        int viewHeight = targetView.getHeight();

        // Views not laid out yet; try again shortly
        if (viewWidth == 0 || viewHeight == 0 ||
            radarWidth == 0 || radarHeight == 0 ||
            parentWidth == 0 || parentHeight == 0) {
            view.postDelayed(() -> updateRadar(), 100);
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Distances up to 2000 m are mapped onto the radar radius
        double level = distanceMeters / 2000.0f;
        // Example: 500 m gives level 0.25. With a radar 200 px wide and 240 px tall the radius is
        // 100 px, so the marker sits 25 px from the centre. Distances beyond 2000 m stay on the
        // rim.
        if (level > 1.0) level = 1.0;
        if (level < 0.0) level = 0.0;

        int radiusPx = (radarWidth < radarHeight) ? radarWidth : radarHeight;
        double circleRadiusPx = level * radiusPx;
        // Bearing runs clockwise from north, while cos and sin run counter-clockwise from east.
        // Using 90 minus the bearing converts between them, so 0° points up and 90° points right.
        // Screen y grows downward, which is why pointY is subtracted from the top margin below.
        double angleRad = Math.toRadians(90 - bearingDegrees);
        double ovalRadiusX = circleRadiusPx;
        double ovalRadiusY = circleRadiusPx;
        double pointX = ovalRadiusX * Math.cos(angleRad);
        double pointY = ovalRadiusY * Math.sin(angleRad);

        // centerX centres the marker horizontally in the parent. centerY puts the marker's top
        // 0.92 of its height above the parent's middle.
        int centerX = (parentWidth - viewWidth) / 2;
        int centerY = parentHeight / 2 - (int)(viewHeight * 0.92);
        layoutParams.leftMargin = centerX + (int) pointX;
        layoutParams.topMargin = centerY - (int) pointY;

        targetView.setLayoutParams(layoutParams);
    }

    /**
     * Chooses the label and icon. The button shows done once signInRecord exists. Otherwise, when
     * in range with a time rule, it shows yes in the on-time window, yes with a warning icon in
     * the late window, and error after the close time. It keeps the default no before the window
     * opens or when out of range. The window is judged on lastLocationTime, not on the clock.
     */
    private void refreshSignInButton() {
        View view = getView();
        if (view == null) return;

        int labelResId = R.string.attendance_sign_on_no;
        int iconResId = R.drawable.attendance_sign_no;
        if (signInRecord != null) {
            labelResId = R.string.attendance_sign_on_ok;
            iconResId = R.drawable.attendance_sign_ok;
        } else if (withinRange && currentSchedule != null) {
            long startTimestamp = toDayStartMillis(currentSchedule.getStartTime());
            long earlierTime = startTimestamp - currentSchedule.getAmCheckIn();
            long closeTimestamp = startTimestamp + currentSchedule.getAmCheckOut();
            if (earlierTime <= lastLocationTime && lastLocationTime <= startTimestamp) {
                labelResId = R.string.attendance_sign_on_yes;
                iconResId = R.drawable.attendance_sign_yes;
            } else if (startTimestamp < lastLocationTime &&
                    lastLocationTime <= closeTimestamp) {
                labelResId = R.string.attendance_sign_on_yes;
                iconResId = R.drawable.attendance_sign_warn;
            } else if (closeTimestamp < lastLocationTime) {
                labelResId = R.string.attendance_sign_on_no;
                iconResId = R.drawable.attendance_sign_error;
            }
        }

        TextView textView = view.findViewById(R.id.attendance_sign_on_label);
        if (signInRecord != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            textView.setText(timeFormat.format(signInRecord.timestamp));
        } else {
            textView.setText(labelResId);
        }
        ImageView imageView = view.findViewById(R.id.attendance_sign_on);
        imageView.setImageResource(iconResId);
        // Only the yes label makes the image clickable. With auto sign-in on, the on-time state
        // clicks the image at once, which runs signIn. After a successful save signInRecord is
        // set, so the next refresh shows the done state and does not click again.
        if (labelResId == R.string.attendance_sign_on_yes) {
            imageView.setOnClickListener(v -> onSignInClick(v));
            if (autoSignInEnabled &&
                iconResId == R.drawable.attendance_sign_yes) {
                imageView.performClick();
            }
        } else {
            // setClickable(false) undoes the clickability that an earlier setOnClickListener
            // turned on, while that listener stays attached.
            imageView.setClickable(false);
        }
    }

    /**
     * Works like refreshSignInButton with the afternoon rule, but with the icons swapped. The
     * early window up to the close time gets the warning icon, and the window after the close time
     * up to the overtime limit gets the yes icon, so auto sign-out fires only after the close
     * time.
     */
    private void refreshSignOutButton() {
        View view = getView();
        if (view == null) return;

        int labelResId = R.string.attendance_sign_out_no;
        int iconResId = R.drawable.attendance_sign_no;
        if (signOutRecord != null) {
            labelResId = R.string.attendance_sign_out_ok;
            iconResId = R.drawable.attendance_sign_ok;
        } else if (withinRange && currentSchedule != null) {
            long startTimestamp = toDayStartMillis(currentSchedule.getStartTime());
            long closeTimestamp = startTimestamp + currentSchedule.getPmCheckIn();
            long earlierTime = closeTimestamp - currentSchedule.getPmCheckOut();
            long overTime = closeTimestamp + currentSchedule.getOvertimeCheckOut();
            if (earlierTime <= lastLocationTime && lastLocationTime <= closeTimestamp) {
                labelResId = R.string.attendance_sign_out_yes;
                iconResId = R.drawable.attendance_sign_warn;
            } else if (closeTimestamp < lastLocationTime &&
                        lastLocationTime <= overTime) {
                labelResId = R.string.attendance_sign_out_yes;
                iconResId = R.drawable.attendance_sign_yes;
            } else if (overTime < lastLocationTime) {
                labelResId = R.string.attendance_sign_out_no;
                iconResId = R.drawable.attendance_sign_error;
            }
        }

        TextView textView = view.findViewById(R.id.attendance_sign_out_label);
        if (signOutRecord != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            textView.setText(timeFormat.format(signOutRecord.timestamp));
        } else {
            textView.setText(labelResId);
        }
        ImageView imageView = view.findViewById(R.id.attendance_sign_out);
        imageView.setImageResource(iconResId);
        if (labelResId == R.string.attendance_sign_out_yes) {
            imageView.setOnClickListener(v -> onSignOutClick(v));
            if (autoSignOutEnabled &&
                iconResId == R.drawable.attendance_sign_yes) {
                imageView.performClick();
            }
        } else {
            imageView.setClickable(false);
        }
    }

    /**
     * Shows the empty layout when there is no time rule. Otherwise it puts the schedule name in
     * the title and writes six HH:mm bounds: earliest, start and latest for sign-in, then
     * earliest, close and overtime limit for sign-out.
     */
    private void refreshTimeLabels() {
        View view = getView();
        if (view == null) return;

        if (currentSchedule == null) {
            view.findViewById(R.id.attendance_sign_empty_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.attendance_sign_time_layout).setVisibility(View.INVISIBLE);
            return;
        }

        view.findViewById(R.id.attendance_sign_empty_layout).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.attendance_sign_time_layout).setVisibility(View.VISIBLE);

        AppTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitle("签到 （" + currentSchedule.name + "）");

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        long startTimestamp = toDayStartMillis(currentSchedule.getStartTime());
        long earlierTime = startTimestamp - currentSchedule.getAmCheckIn();
        TextView startTextView = view.findViewById(R.id.attendance_sign_on_start);
        startTextView.setText(timeFormat.format(new Date(earlierTime)));
        TextView timeTextView = view.findViewById(R.id.attendance_sign_on_time);
        timeTextView.setText(timeFormat.format(new Date(startTimestamp)));
        long closeTimestamp = startTimestamp + currentSchedule.getAmCheckOut();
        TextView endTextView = view.findViewById(R.id.attendance_sign_on_end);
        endTextView.setText(timeFormat.format(new Date(closeTimestamp)));

        // startTimestamp is reused as the sign-out close time (start plus pmCheckIn), so the three
        // lower labels follow the same arithmetic as signOut.
        startTimestamp = startTimestamp + currentSchedule.getPmCheckIn();
        earlierTime = startTimestamp - currentSchedule.getPmCheckOut();
        startTextView = view.findViewById(R.id.attendance_sign_out_start);
        startTextView.setText(timeFormat.format(new Date(earlierTime)));
        timeTextView = view.findViewById(R.id.attendance_sign_out_time);
        timeTextView.setText(timeFormat.format(new Date(startTimestamp)));
        closeTimestamp = startTimestamp + currentSchedule.getOvertimeCheckOut();
        endTextView = view.findViewById(R.id.attendance_sign_out_end);
        endTextView.setText(timeFormat.format(new Date(closeTimestamp)));
    }

    /**
     * Shows the user name, and shows the user's photo when the photo record points at a local file
     * URL. In every other case, including a decode failure, the default drawable is shown.
     */
    private void refreshPhoto() {
        View view = getView();
        if (view == null) return;

        TextView label = view.findViewById(R.id.attendance_sign_label);
        String text = (currentUser != null) ? currentUser.getUsername() : null;
        if (text == null) text = "";
        label.setText(text);

        Bitmap bitmap = null;
        // The photo is found in two steps: the person row by the user id, then the photo row by
        // that person's uuid.
        BaseHumans human = photoRepository.findBy("syncId", currentUser.getUserId());
        if (human != null) {
            UUID uniqueId = human.getUuid();
            if (uniqueId != null) {
                BaseHumanPhoto file = photoFileRepository.findBy("syncId", uniqueId);
                if (file != null) {
                    URL url = file.getUrl();
                    // Only file URLs are decoded, and url.getFile() gives the path that
                    // BitmapFactory reads.
                    if (url != null && "file".equals(url.getProtocol().toLowerCase())) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            bitmap = BitmapFactory.decodeFile(url.getFile(), options);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        ImageView photo = view.findViewById(R.id.attendance_sign_photo);
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            photo.setImageResource(R.drawable.attendance_sign_photo);
        }
    }

    /**
     * Shows online in blue only for LOGIN or PAUSE together with SUCCEEDED. Any other combination,
     * including nulls, shows offline in red.
     */
    private void updateConnectionState(AuthState state, ErrorCode errorCode) {
        View view = getView();
        if (view == null) return;

        int labelResId, iconResId;
        TextView label = view.findViewById(R.id.attendance_sign_line_label);
        ImageView image = view.findViewById(R.id.attendance_sign_line);
        if ((AuthState.LOGIN.equals(state) ||
                AuthState.PAUSE.equals(state)) &&
                ErrorCode.SUCCEEDED.equals(errorCode)) {
            labelResId = R.string.attendance_sign_on_line;
            iconResId = R.drawable.attendance_sign_on_line;
            label.setTextColor(Color.BLUE);
            label.setText(getString(labelResId));
        } else {
            labelResId = R.string.attendance_sign_off_line;
            iconResId = R.drawable.attendance_sign_off_line;
            label.setTextColor(Color.RED);
            label.setText(getString(labelResId));
        }
        image.setImageResource(iconResId);
    }

    /**
     * Reads the state from the current request, so the indicator is correct before the first
     * observer callback arrives. With no user it shows offline.
     */
    private void refreshConnectionState() {
        if (currentUser != null) {
            updateConnectionState(currentUser.getState(), currentUser.error());
        } else {
            updateConnectionState(null, null);
        }
    }

    /**
     * Two sites count as the same when both lack a point or when their points have equal x and y.
     * Other fields are not compared, so only the position decides whether the location is measured
     * again.
     */
    private boolean isSiteChanged( AttendanceSite last, AttendanceSite current) {
        Coordinate lastCoord = null;
        if (last != null) {
            Point point = last.theGeom;
            if (point != null)
                lastCoord = point.getCoordinate();
        }
        Coordinate currentCoord = null;
        if (current != null) {
            Point point = current.theGeom;
            if (point != null)
                currentCoord = point.getCoordinate();
        }

        if (lastCoord == null)
            return currentCoord != null;
        if (currentCoord == null)
            return true;
        return !lastCoord.equals2D(currentCoord);
    }

    /**
     * Compares the start times by their string form, which java.sql.Time prints as hh:mm:ss, and
     * compares the five window offsets. Any difference, or a null on only one side, counts as a
     * change.
     */
    private boolean isScheduleChanged( AttendanceTime last,  AttendanceTime current) {
        if (last == null)
            return current != null;
        if (current == null)
            return true;
        Time startLast = last.getStartTime();
        Time startCurrent = current.getStartTime();
        if (startLast == null)
            return startCurrent != null;
        if (startCurrent == null)
            return true;
        if (!startLast.toString().equals(startCurrent.toString()))
            return true;

        if (!equalsSafe(last.getAmCheckIn(), current.getAmCheckIn()))
            return true;
        if (!equalsSafe(last.getAmCheckOut(), current.getAmCheckOut()))
            return true;
        if (!equalsSafe(last.getPmCheckIn(), current.getPmCheckIn()))
            return true;
        if (!equalsSafe(last.getPmCheckOut(), current.getPmCheckOut()))
            return true;
        if (!equalsSafe(last.getOvertimeCheckOut(), current.getOvertimeCheckOut()))
            return true;
        return false;
    }

    /**
     * True when both arguments are the same reference, both are null, or o1.equals(o2) holds.
     * Boxed numbers of different types, such as an Integer and a Long, compare as unequal.
     */
    private boolean equalsSafe( Object o1,  Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Takes the newest stored fix and, if it is newer than the last processed one, records it and
     * measures its distance and bearing from the site. Returns true only when a new fix was
     * measured against a site and time rule. A new fix without them is still recorded, with
     * withinRange true and distance 0.
     */
    private boolean updateLocation() {
        Location location;
        synchronized (latestLocation) {
            location = latestLocation.get();
        }
        if (location == null) return false;
        // Equal times count as old, so the same fix is not processed twice unless lastLocationTime
        // has been reset to 0.
        if (lastLocationTime >= location.getTime()) return false;

        lastLocation = location;
        lastLocationTime = location.getTime();
        distanceMeters = 0.0f;
        bearingDegrees = 0.0f;
        withinRange = true;

        if (currentSite == null) return false;
        if (currentSchedule == null) return false;
        Point locationPoint = currentSite.theGeom;
        if (locationPoint == null) return false;
        Coordinate coordinate = locationPoint.getCoordinate();
        if (coordinate == null) return false;
        float[] results = {0.0f, 0.0f};
        // JTS coordinates keep longitude in x and latitude in y. distanceBetween fills results[0]
        // with metres and results[1] with the initial bearing from the site to the fix.
        Location.distanceBetween(coordinate.y, coordinate.x,
                location.getLatitude(), location.getLongitude(), results);
        distanceMeters = results[0];
        bearingDegrees = results[1];
        Double range = currentSite.getBuffer();
        // The buffer is compared in metres. When the site has no buffer, every fix counts as in
        // range.
        if (range != null) withinRange = distanceMeters <= range;

        return true;
    }

    /**
     * Reloads from the local stores the applicable schedule, its site and time rule, and today's
     * sign-in and sign-out. It stores them in the fields, then repaints only what changed. Sign
     * records are compared only for presence, so replacing one record with another does not
     * repaint its button.
     */
    private void updateSignState() {
        AttendanceSchedule attendant = findAttendant();
        AttendanceTime schedule = null;
        AttendanceSite task = null;
        AttendanceRecord signin = null;
        AttendanceRecord signout = null;
        if (attendant != null) {
            task = siteRepository.findBy("syncId", attendant.getSite());
            schedule = scheduleRepository.findBy("syncId", attendant.getTime());
            if (schedule != null) {
                signin = findSignIn(schedule);
                signout = getSignOut(schedule);
            }
        }

        boolean siteChanged = isSiteChanged(currentSite, task);
        boolean scheduleChanged = isScheduleChanged(currentSchedule, schedule);
        boolean signinChanged = (signInRecord == null && signin != null) ||
                (signInRecord != null && signin == null);
        boolean signoutChanged = (signOutRecord == null && signout != null) ||
                (signOutRecord != null && signout == null);

        currentAttendant = attendant;
        currentSite = task;
        currentSchedule = schedule;
        signInRecord = signin;
        signOutRecord = signout;

        // On a new site the location state is reset, so updateLocation measures the stored fix
        // again against the new site and the radar marker moves to match.
        if (siteChanged) {
            lastLocationTime = 0L;
            withinRange = false;
            bearingDegrees = 0.0f;
            distanceMeters = 0.0f;
            updateLocation();
            updateRadar();
        }

        if (scheduleChanged) {
            refreshTimeLabels();
        }

        if (siteChanged || scheduleChanged || signinChanged) {
            refreshSignInButton();
        }

        if (siteChanged || scheduleChanged || signoutChanged) {
            refreshSignOutButton();
        }
    }

    // Moves the time of day onto today's date.
    private long toDayStartMillis( Time t) {
        // Example: a start time of 08:30 becomes today's 08:30 in the default time zone, as epoch
        // milliseconds. The seconds and milliseconds of t are kept.
        Calendar cal = Calendar.getInstance();
        cal.setTime(t);
        Calendar currentTime = Calendar.getInstance();
        cal.set(currentTime.get(Calendar.YEAR),
                currentTime.get(Calendar.MONTH),
                currentTime.get(Calendar.DAY_OF_MONTH));
        return cal.getTimeInMillis();
    }

    /**
     * Builds a sign record from the fix for the given schedule, site and time rule, without saving
     * it. The fix time goes into timestamp, which findSignIn and getSignOut later search by. The
     * schedule, task and attendant arguments are dereferenced directly, so each must be non-null.
     */
    private AttendanceRecord newSignRecord( Date date,  AttendanceSchedule attendant,  AttendanceSite task,  AttendanceTime schedule,  Location location, boolean checkedOut, boolean checkedIn) {
        Point locationGeom = locationService.toPoint(location);
        AttendanceRecord record = new AttendanceRecord();
        record.readFields(apiImplContext(), currentUser);
        record.syncId = UUID.randomUUID();
        record.enabled = true;
        record.deleted = false;
        record.setDate(date);
        record.setLocation(locationGeom);
        record.setStatus(location.getProvider());
        record.setSpeed(Float.valueOf(location.getAccuracy()));
        record.setDistance(location.getAltitude());
        record.setAltitude(location.getBearing());
        record.setAccuracy(location.getSpeed());
        record.timestamp = new Timestamp(location.getTime());
        record.setCheckedOut(checkedOut);
        record.setUserId(schedule.syncId);
        record.setRemark(schedule.name);
        record.setTaskId(task.syncId);
        record.setName(task.label);
        record.setCheckedIn(checkedIn);
        record.setRegionId(attendant.syncId);
        return record;
    }

    /**
     * Inserts the record, queues a POST upload task for the new row, and writes the task id back
     * into the row. It then returns the row as read back from the store. An SQLException is only
     * logged in debug mode.
     */
    private AttendanceRecord saveSignRecord( AttendanceRecord record) {
        try {
            record.id = signRecordRepository.insert(record);
            String bucket = signRecordRepository.getSchema().name();
            record.syncTaskId = entitySyncManager.insert(
                    getString(R.string.sync_tag_attendance_record),
                    null, null, HttpClient.HttpMethod2.POST, bucket, record.id.longValue());
            signRecordRepository.update(record, "syncTaskId");
        } catch (SQLException ex) {
            if (apiImplContext().isDebugEnabled())
                apiImplContext().debug(ex);
        }
        return signRecordRepository.get(record.id.longValue());
    }

    /**
     * Inserts the absence and queues a POST upload task for its row. Unlike saveSignRecord, it
     * does not read the row back.
     */
    private void saveAbsence( AttendanceAbsence absence) {
        try {
            absence.id = absenceRepository.insert(absence);
            String bucket = absenceRepository.getSchema().name();
            absence.syncTaskId = entitySyncManager.insert(
                    getString(R.string.sync_tag_attendance_absence),
                    null, null, HttpClient.HttpMethod2.POST, bucket, absence.id.longValue());
        } catch (SQLException ex) {
            if (apiImplContext().isDebugEnabled())
                apiImplContext().debug(ex);
        }
    }

    /**
     * Fills four labels. Actual work time and run length come from the preferences named by
     * PatrolTaskStatsButton.prefsName, and the required values come from the ranger row for the
     * current user. Each label shows "-" when its source is missing.
     */
    private void refreshTravelStats() {
        View view = getView();
        if (view == null) return;

        TextView timeInfact = view.findViewById(R.id.attendance_sign_travel_time_infact);
        String time = "-";
        if (locationService != null && PatrolTaskStatsButton.prefsName != null) {
            Long millis = PreferencesHelper.getInstance().getValue(PatrolTaskStatsButton.prefsName, "RangerTask_valid_work_time", 0L);
            // The stored work time is in milliseconds, and dividing by 60000 gives whole minutes;
            // for example, 5,400,000 ms shows as 90.
            time = "" + (int)(millis / 60000);
        }
        timeInfact.setText(time);

        PatrolRanger ranger = travelRepository.findBy("syncId", currentUser.getUserId());
        TextView timeRequired = view.findViewById(R.id.attendance_sign_travel_time_required);
        Integer valid = (ranger != null) ? ranger.getLevel() : null;
        time = "-";
        if (valid != null) {
            // A level of 0 is shown as "-", the same as no value.
            if (valid != 0) time = "" + valid;
        }
        timeRequired.setText(time);

        TextView distanceInfact = view.findViewById(R.id.attendance_sign_travel_distance_infact);
        String distance = "-";
        if (locationService != null && PatrolTaskStatsButton.prefsName != null) {
            Long length = PreferencesHelper.getInstance().getValue(PatrolTaskStatsButton.prefsName, "RangerTask_all_run_length", 0L);
            distance = "" + (int)(length.longValue());
        }
        distanceInfact.setText(distance);
        TextView distanceRequired = (TextView) view.findViewById(R.id.attendance_sign_travel_distance_required);
        // The required distance is the ranger's getLatitude value cut to an int; 0.0 also shows as
        // "-".
        Double total = (ranger != null) ? ranger.getLatitude() : null;
        distance = "-";
        if (total != null) {
            if (total != 0.0) distance = "" + total.intValue();
        }
        distanceRequired.setText(distance);
    }

    /**
     * Returns the first sign record of the current user with signIn true whose timestamp falls in
     * today's sign-in window, from the earliest time to the close time, both inclusive. Returns
     * null if there is none.
     */
    private AttendanceRecord findSignIn( AttendanceTime schedule) {
        long startTimestamp = toDayStartMillis(schedule.getStartTime());
        Timestamp earlierTime = new Timestamp(startTimestamp - schedule.getAmCheckIn());
        Timestamp overTime = new Timestamp(startTimestamp + schedule.getAmCheckOut());
        Query where = apiImplContext().getService(Query.class)
                .and("signature", Query.Condition.Operator.EQ, currentUser.getUserId())
                .and("signIn", Query.Condition.Operator.EQ, true)
                .and("timestamp", Query.Condition.Operator.GTE, earlierTime)
                .and("timestamp", Query.Condition.Operator.LTE, overTime);
        Iterator<AttendanceRecord> cursor = signRecordRepository.get(where);
        if (cursor.hasNext()) return cursor.next();
        return null;
    }

    /**
     * Works like findSignIn, but for signIn false and the afternoon window, from the early limit
     * before the close time up to the overtime limit.
     */
    public AttendanceRecord getSignOut( AttendanceTime schedule) {
        long startTimestamp = toDayStartMillis(schedule.getStartTime());
        long startTime = startTimestamp + schedule.getPmCheckIn();
        Timestamp earlierTime = new Timestamp(startTime - schedule.getPmCheckOut());
        Timestamp overTime = new Timestamp(startTime + schedule.getOvertimeCheckOut());
        Query where = apiImplContext().getService(Query.class)
                .and("signature", Query.Condition.Operator.EQ, currentUser.getUserId())
                .and("signIn", Query.Condition.Operator.EQ, false)
                .and("timestamp", Query.Condition.Operator.GTE, earlierTime)
                .and("timestamp", Query.Condition.Operator.LTE, overTime);
        Iterator<AttendanceRecord> cursor = signRecordRepository.get(where);
        if (cursor.hasNext()) return cursor.next();
        return null;
    }

    // Looks up the schedule for the user, then for the user's roles, then for the user's organisations and their parents.
    public AttendanceSchedule findAttendant() {
        // The first lookup matches a schedule assigned to the person directly, with attendantPath
        // "baseHumans" or empty. Only this lookup also requires deleted false and enabled true.
        Query.Condition pathCond = apiImplContext().getService(Query.class)
                .condition("attendantPath", Query.Condition.Operator.EQ, "baseHumans")
                .or("attendantPath", Query.Condition.Operator.EQ, "");
        Query where = apiImplContext().getService(Query.class).and(pathCond)
                .and("attendant", Query.Condition.Operator.EQ, currentUser.getUserId())
                .and("deleted", Query.Condition.Operator.EQ, false)
                .and("enabled", Query.Condition.Operator.EQ, true);
        Iterator<AttendanceSchedule> cursor = attendantRepository.get(where);
        if (cursor.hasNext())
            return cursor.next();

        // roles is read as a list of maps that each hold an "id". Roles in any other form are
        // skipped, and each id is tried in list order.
        Object roles = currentUser.get("roles");
        ArrayList<Object> roleIdList = new ArrayList<>();
        if (roles instanceof ArrayList) {
            ArrayList<?> values = (ArrayList<?>) roles;
            for (Object value : values) {
                Map<?, ?> role = (Map<?, ?>) value;
                roleIdList.add(role.get("id"));
            }
        }

        for (Object roleId : roleIdList) {
            Query rolesWhere = apiImplContext().getService(Query.class)
                    .and("attendantPath", Query.Condition.Operator.EQ, "securityRoles")
                    .and("attendant", Query.Condition.Operator.EQ, (String) roleId);
            cursor = attendantRepository.get(rolesWhere);
            if (cursor.hasNext())
                return cursor.next();
        }

        // Organisation memberships are tried in assignToLabel order. For each one, the
        // organisation and then its parents, reached through assignTo, are tried until a schedule
        // is found or the chain ends at a null id or an organisation missing from the local store.
        Query orgsWhere = apiImplContext().getService(Query.class)
                .and("human", Query.Condition.Operator.EQ, currentUser.getUserId())
                .orderBy("assignToLabel", Query.Order.Direction.ASC);
        Iterator<BaseOrgMember> query = assignmentRepository.get(orgsWhere);
        while (query.hasNext()) {
            BaseOrgMember assignment = query.next();
            UUID orgId = assignment.assignTo;
            if (orgId == null) continue;
            while (orgId != null) {
                BaseOrg organization = organizationRepository.findBy("syncId", orgId);
                if (organization == null) break;
                Query orgWhere = apiImplContext().getService(Query.class)
                        .and("attendantPath", Query.Condition.Operator.EQ, "baseOrgs")
                        .and("attendant", Query.Condition.Operator.EQ, organization.syncId);
                cursor = attendantRepository.get(orgWhere);
                if (cursor.hasNext())
                    return cursor.next();
                orgId = organization.assignTo;
            }
        }
        return null;
    }

    /**
     * Receives the result of authUpload's delayed check: whether the query reached SYNC with
     * SUCCEEDED, and the query's id.
     */
    public interface SyncCallback {
        void onSynced(boolean success, long syncId);
    }
}
