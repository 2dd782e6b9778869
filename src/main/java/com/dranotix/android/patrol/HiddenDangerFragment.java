/*
 * A form fragment for creating or editing a hidden-danger report. It collects the comments, label,
 * area, type, level, a location fix and attached media, writes them to local repositories with
 * queued sync tasks, and can notify configured recipients by SMS and email. onActivityCreated
 * resolves the services and loads the record named in the arguments. onViewStateRestored fills the
 * inputs and starts location listening. The save path runs apply, then onSaveAlarm, then a
 * confirmation dialog, then saveAlarmData, then doSendMsgs. The listener's onLocation keeps
 * location and locationQualified current, and exitAllowed decides whether a back press asks for
 * confirmation first.
 */
package com.dranotix.android.patrol;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.MediaUtils;
import com.rallatra.patrol.PatrolHiddenDanger;
import com.rallatra.patrol.PatrolLocation;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolRanger;
import com.rallatra.patrol.PhotoAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import com.apps.lifecycle.OptionAdapter;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.PermissionHandler;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;
import com.dranotix.view.AppActionBar;
import com.dranotix.view.AppTitleBar;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.sqlite.database.SQLException;

/**
 * As a BackPressListener, onBackPressed returns true while exitAllowed holds, which keeps the
 * screen open behind the cancel dialog. Once a dialog has confirmed and cleared the flag, it
 * returns false so the host can finish the back navigation.
 */
public class HiddenDangerFragment extends BaseFragment implements FragmentHost.BackPressListener {
    /**
     * The argument is read with getLong, so a missing key yields 0. onActivityCreated treats 0 as
     * a new report and any other value as the row id of a report to edit.
     */
    public static final String ARGUMENTS_ALARM_ID = "arguments.alarm.id";

    public static final String PARAM_MAIL_SMTP_HOST = "mail.smtp.host";
    public static final String PARAM_MAIL_SMTP_PORT = "mail.smtp.port";
    public static final String PARAM_MAIL_SMTP_FROM = "mail.smtp.from";
    public static final String PARAM_MAIL_SMTP_USERNAME = "mail.smtp.username";
    public static final String PARAM_MAIL_SMTP_PASSWORD = "mail.smtp.password";

    /**
     * Set from AuthManager in onActivityCreated. Its user id and name feed the new record, the
     * ranger lookup, the signatory field, the title bar and the outgoing message text.
     */
    public AuthRequestInfo currentUser;
    public SettingsStore configStore;
    public EntityStore<PatrolHiddenDanger> dangerRepository;
    public EntityStore<PatrolMedia> mediaRepository;
    public EntityStore<PatrolLocation> locationRepository;
    /**
     * It is queried by syncId with the current user's id, and the match supplies the assignTo
     * fields copied onto the saved report.
     */
    public EntityStore<PatrolRanger> syncRecordRepository;
    public OptionProvider dictionary;
    public ValueFormatter coordinateFormatter;
    public SyncRecordStore entitySync;
    public LocationService locationProvider;

    /**
     * This same list is handed to every PhotoAdapter built in updateResource. attachPendingMedia
     * fills it from picked paths. Entries whose id is still null are inserted into the media
     * repository when the report is saved.
     */
    public final List<PatrolMedia> medias = new ArrayList<>();
    public EditText labelEdit;
    public EditText areaEdit;
    public Spinner typeSpinner;
    public Spinner levelSpinner;
    public OptionProvider.Option selectedType;
    public OptionProvider.Option selectedLevel;

    /**
     * Null means a new report. When it is set, the save issues a PATCH task instead of a POST, and
     * onSaveAlarm skips the location checks.
     */
    public PatrolHiddenDanger alarm = null;

    /**
     * Holds the latest accepted fix from onLocation, a fix restored from saved state, or the
     * placeholder that onSaveAlarm creates when no fix has arrived.
     */
    public Location location = null;
    public boolean locationQualified = false;
    /**
     * Starts true, so a back press opens the cancel dialog. The cancel and save confirmations
     * clear it before calling the activity's onBackPressed, so the second pass through this
     * fragment returns false instead of reopening the dialog.
     */
    public boolean exitAllowed = true;

    /**
     * Forwards each fix to the fragment's onLocation. It is started by onViewStateRestored or
     * onRefreshLocation and stopped in onDestroy.
     */
    public LocationListenerBase locationListener = new LocationListenerBase() {
        @Override
        public void onLocation(Location location, boolean qualified) {
            HiddenDangerFragment.this.onLocation(location, qualified);
        }

    };
    /**
     * Filled in by sendEmail so the background mail task can still resolve strings for the subject
     * and the result toast.
     */
    public ApiImplContext mailContext;
    /**
     * This field and the fields that follow it up to latitudeText are a snapshot taken by
     * onPickMedia. onViewStateRestored writes them back over the inputs whenever savedLabel is
     * non-null, so typed text survives a view rebuilt after picking media.
     */
    public String savedLabel = null;
    public int savedTypePosition = 0;
    public int savedLevelPosition = 0;
    public String savedArea = null;
    public String savedComments = null;
    public String longitudeText;
    public String latitudeText;
    /**
     * The list is passed to requestPermissions in onPickMedia. attachPendingMedia turns each path
     * in it into a PatrolMedia and then clears it.
     */
    public final List<String> pendingMediaPaths = new ArrayList<>();

    // placeholder location with random coordinates, used when no fix is available yet; its
    // provider marks it, so it is never saved as the report's location
    private static final String PLACEHOLDER_PROVIDER = "placeholder";

    /**
     * Every call produces different coordinates, because Math.random adds a value in [0, 1) to
     * each base. Only the provider name tells it apart from a real fix, and saveAlarmData relies
     * on that name to skip it.
     */
    private Location createFakeLocation() {
        Location fakeLocation = new Location(PLACEHOLDER_PROVIDER);
        fakeLocation.setAccuracy(1.0f);
        fakeLocation.setAltitude(20.0d);
        fakeLocation.setBearing(10.0f);
        fakeLocation.setLongitude(Math.random() + 116.0d);
        fakeLocation.setLatitude(Math.random() + 39.0d);
        fakeLocation.setSpeed(1.0f);
        fakeLocation.setTime(System.currentTimeMillis());
        return fakeLocation;
    }

    /**
     * Media with a null id are new. Each is inserted, given a POST sync task, and has the task id
     * written back to its row. Media that already have an id are only linked. Each non-null
     * media's syncId goes into the report's media ids and its syncTaskId into versions, so the
     * report's task is created with them. An insert failure is only logged, and the media is still
     * linked with whatever ids it holds. Every path shown returns true.
     */
    private boolean attachMedias(PatrolHiddenDanger alarm, List<Long> versions) {
        for (PatrolMedia media : medias) {
            if (media == null) {
                continue;
            }
            if (media.id == null) {
                try {
                    media.id = mediaRepository.insert(media);
                    // The shared versions list is passed here as it stands at this point, holding
                    // the location task id when a fix was saved earlier in saveAlarmData.
                    media.syncTaskId = entitySync.insert(this.getString(R.string.sync_tag_location), null, versions, HttpClient.HttpMethod2.POST, "patrolMedias", media.id);
                    mediaRepository.update(media, "syncTaskId");
                } catch (SQLException e) {
                    if (this.apiImplContext().isDebugEnabled()) {
                        this.apiImplContext().debug(e);
                    }
                }
            }
            alarm.getOrCreateMediaIds().add(media.syncId);
            versions.add(media.syncTaskId);
        }
        return true;
    }

    /**
     * Removes the entry at the position from the adapter, then picks the toast text by asking
     * PermissionHandler about the media's file path. The dialog is dismissed even when removeAt
     * returns null.
     */
    private void deleteMedia(PhotoAdapter adapter, int position, DialogInterface dialog, int which) {
        PatrolMedia media = adapter.removeAt(position);
        if (media != null) {
            String path = media.getUrl().getPath();
            PermissionHandler permissionHandler = apiImplContext()
                    .getApi(PermissionHandler.class);
            String message = permissionHandler.hasPermission(path) ?
                    getString(R.string.hint_native_delete_succeed) :
                    getString(R.string.hint_native_delete_fail);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    /**
     * Called from onCreateView, before onActivityCreated has resolved the services, so it looks up
     * OptionProvider itself and stores it in dictionary. updateView later replaces both spinner
     * adapters and selects the stored values for an edit.
     */
    private void initViews(View contentView) {
        AppActionBar actionBar = contentView.findViewById(R.id.action_bar);
        actionBar.addAction(R.string.patrol_alarm_media, view -> onMediaClick(view));
        labelEdit = contentView.findViewById(R.id.patrol_alarm_label);
        areaEdit = contentView.findViewById(R.id.patrol_alarm_area);
        contentView.findViewById(R.id.patrol_alarm_location).setOnClickListener(view -> onLocateClick(view));

        typeSpinner = contentView.findViewById(R.id.patrol_alarm_ype);
        levelSpinner = contentView.findViewById(R.id.patrol_danger_level);

        OptionProvider optionProvider;
        optionProvider = apiImplContext().getApi(OptionProvider.class);
        dictionary = optionProvider;
        OptionAdapter typeAdapter = new OptionAdapter(optionProvider.get("patrol.alarms.type", null));
        typeSpinner.setAdapter(typeAdapter);

        OptionAdapter levelAdapter = new OptionAdapter(dictionary.get("system.danger.level", null));
        levelSpinner.setAdapter(levelAdapter);

    }

    private void onMediaClick(View view) {
        onPickMedia();
    }

    /**
     * The user accepted the fix's accuracy. This goes straight to the save confirmation without
     * the type and level checks in onSaveAlarm.
     */
    private void onAccuracyConfirmed(DialogInterface dialog, int which) {
        showSaveDialog();
        dialog.dismiss();
    }

    /**
     * Static bridges used by the PhotoAdapter listener in updateResource. getMedias returns the
     * live list itself, so the positions the adapter reports index directly into it.
     */
    public static List getMedias(HiddenDangerFragment fragment) {
        return fragment.medias;
    }

    public static void delegateDeleteMedia(HiddenDangerFragment fragment, PhotoAdapter adapter, int position) {
        fragment.showDeleteMediaDialog(adapter, position);
    }

    /**
     * The delete runs only from the OK button. Cancel just dismisses, so the media stays in the
     * adapter.
     */
    private void showDeleteMediaDialog(PhotoAdapter adapter, int position) {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getContext());
        dialogBuilder.title = getString(R.string.DeleteTips);
        dialogBuilder.message = getString(R.string.SureToDelete);
        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = (dialog, which) -> deleteMedia(adapter, position, dialog, which);
        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();
        dialogBuilder.create().show();
    }

    @Override
    public void showCancelDialog() {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getContext());
        dialogBuilder.title = getString(R.string.MessageTips);
        dialogBuilder.message = getString(R.string.CancelTips);
        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = (dialog, which) -> onCancelConfirmed(dialog, which);
        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();
        dialogBuilder.create().show();
    }

    /**
     * Reached from onSaveAlarm after validation, or from onAccuracyConfirmed. OK runs
     * onSaveConfirmed, which saves the report and leaves the screen.
     */
    public void showSaveDialog() {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getContext());
        dialogBuilder.title = getString(R.string.MessageTips);
        dialogBuilder.message = getString(R.string.SaveTips);
        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = (dialog, which) -> onSaveConfirmed(dialog, which);
        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();
        dialogBuilder.create().show();
    }


    /**
     * exitAllowed must be cleared before activity.onBackPressed is called. Otherwise the
     * fragment's own onBackPressed would consume the press again and show another cancel dialog.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        this.exitAllowed = false;
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        dialog.dismiss();
    }

    /**
     * When saveAlarmData returns false, the dialog stays up and the screen stays open. The toast
     * shown by saveAlarmData then tells the user what to correct.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        if (saveAlarmData()) {
            this.exitAllowed = false;
            BaseActivity activity = (BaseActivity) this.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            dialog.dismiss();
        }
    }

    /**
     * Saves in a fixed order: location row, then media rows, then the danger record. Each step's
     * sync version goes into versions, which is handed on to the danger's task. It returns false
     * only on the paths that keep the form open (empty label, empty area, no location entity, a
     * failed record write). It returns true without saving when the view is already gone.
     */
    private boolean saveAlarmData() {
        View contentView = this.getView();
        if (contentView == null) {
            return true;
        }
        showLoadingDialog(this.getString(R.string.patrol_saving));

        // collect dirty properties
        Set<String> dirtyProperties = new HashSet<>();
        // The report written to the repository is a fresh object. For an edit it carries only the
        // stored id and syncId, plus the fields set below.
        PatrolHiddenDanger modified = new PatrolHiddenDanger();
        if (this.alarm != null) {
            modified.id = this.alarm.id;
            modified.syncId = this.alarm.syncId;
        } else {
            modified.init(apiImplContext(), currentUser);
        }

        String currentValue = null;
        EditText v = contentView.findViewById(R.id.patrol_alarm_comments);
        currentValue = v.getText().toString();
        // The comments text is stored in the code field and marked dirty when the report is new or
        // the text differs. For example, an edit whose stored code "leak" is unchanged leaves
        // modified.code unset and adds no "comments" entry.
        if (this.alarm == null || !currentValue.equals(alarm.code)) {
            dirtyProperties.add("comments");
            modified.code = currentValue;

        }
         // The label and area are required. Each failure closes the loading dialog and shows a
         // toast before returning false. The label is always marked dirty once present.
         if (labelEdit.getText().toString().isEmpty()) {
            closeLoadingDialog();
            Toast.makeText(getContext(), getString(R.string.patrol_hidden_danger_title_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        modified.setReportNo(labelEdit.getText().toString());
        dirtyProperties.add("label");
        // The assignment fields are copied only when a ranger row exists for the current user id.
        // Otherwise they stay unset on the new object.
        PatrolRanger syncDescriptor = syncRecordRepository.findBy("syncId", this.currentUser.getUserId());
        if (syncDescriptor != null) {
            modified.assignTo = syncDescriptor.assignTo;
            modified.assignToPath = syncDescriptor.assignToPath;
            modified.assignToLabel = syncDescriptor.assignToLabel;
        }

        if (areaEdit.getText().toString().isEmpty()) {
            closeLoadingDialog();
            Toast.makeText(getContext(), getString(R.string.patrol_hidden_danger_area_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only an empty area is rejected. Text that does not parse as an int becomes 0. For
        // example, "12" gives a weight of 12.0, while "12.5" or "abc" give 0.0.
        int area;
        try {
            area = Integer.parseInt(areaEdit.getText().toString());
        } catch (NumberFormatException e) {
            area = 0;
        }
        modified.setWeight(Double.valueOf(area));
        dirtyProperties.add("area");
        selectedType = (OptionProvider.Option) typeSpinner.getSelectedItem();
        // The type value is stored through setAddress. It is marked dirty only when the report is
        // new or when StringUtils4.isEqual reports a change from the stored value. The level check
        // below uses the same rule.
        if (selectedType != null && (this.alarm == null || !StringUtils4.isEqual(selectedType.getValue(), this.alarm.getAddressValue()))) {
            dirtyProperties.add("type");
            modified.setAddress(selectedType.getValue());
        }

        selectedLevel = (OptionProvider.Option) levelSpinner.getSelectedItem();
        if (selectedLevel != null && (this.alarm == null || !StringUtils4.isEqual(selectedLevel.getValue(), this.alarm.getLevel()))) {
            dirtyProperties.add("level");
            modified.setLevel(selectedLevel.getValue());
        }

        // versions collects sync task ids in a fixed order: the location task, then each media
        // task, then the previous report task for an edit. The final list is passed when the
        // report's own task is created.
        List<Long> versions = new ArrayList<>();
        // Runs whenever a fix is held, for new reports and edits alike, but not for the
        // placeholder. The location row is inserted first so its uuid can become the owner id and
        // its version can join versions.
        if (this.location != null && !PLACEHOLDER_PROVIDER.equals(this.location.getProvider())) {
            PatrolLocation newLocation = PatrolLocation.fromLocation(apiImplContext(), currentUser, locationProvider, location);
            // When fromLocation returns null, nothing has been written yet, and the save stops
            // with the form kept open.
            if (null == newLocation) {
                closeLoadingDialog();
                return false;
            } else {
                modified.setPosition(newLocation.point);
                // Each media receives the fix's point, the report's type value and its comments
                // before attachMedias runs, so new media rows are inserted with them.
                for (PatrolMedia media : medias) {
                    media.setGeometry(newLocation.point);
                    media.setLabel(modified.getAddressValue());
                    media.note = modified.code;
                }
                dirtyProperties.add("theGeom");

                modified.setOwnerId(newLocation.syncId);
                dirtyProperties.add("location");

                // save location
                try {
                    // The location row is inserted first, then its POST task is created, then the
                    // task id is written back to the row. A failed write is only logged, and the
                    // save goes on.
                    newLocation.id = locationRepository.insert(newLocation);
                    newLocation.syncTaskId = entitySync.insert(this.getString(R.string.sync_tag_location), null, null, HttpClient.HttpMethod2.POST, "patrolLocations", newLocation.id);
                    locationRepository.update(newLocation, "syncTaskId");
                } catch (SQLException e) {
                    if (this.apiImplContext().isDebugEnabled()) {
                        this.apiImplContext().debug(e);
                    }
                }
                versions.add(newLocation.syncTaskId);
            }
        }

        // save medias
        if (!attachMedias(modified, versions)) {
            return false;
        }

        modified.name = currentUser.getUsername();
        modified.signature = currentUser.getUserId();

        // The insert must come before the sync task is created, because the task is keyed on the
        // row id that the insert returns. The task id is then written back to the report row.
        if (this.alarm == null) {
            try {
                modified.id = dangerRepository.insert(modified);
                modified.syncTaskId = entitySync.insert(this.getString(R.string.sync_tag_patrol_hidden_danger), null, versions, HttpClient.HttpMethod2.POST, "patrolHiddenDangers", modified.id);
                dangerRepository.update(modified, "syncTaskId");
            } catch (SQLException e) {
                if (this.apiImplContext().isDebugEnabled()) {
                    this.apiImplContext().debug(e);
                }
                closeLoadingDialog();
                return false;
            }
        } else {
            // The previous task id is appended so the PATCH task follows it in versions. The PATCH
            // names only dirtyProperties. For example, an edit that changes only the level sends
            // "label", "area" and "level" when a fix was not saved.
            if (alarm.syncTaskId != null) {
                versions.add(alarm.syncTaskId);
            }

            try {
                dangerRepository.update(modified, new String[0]);
                modified.syncTaskId = entitySync.insert(this.getString(R.string.sync_tag_patrol_hidden_danger), null, versions, HttpClient.HttpMethod2.PATCH, "patrolHiddenDangers", modified.id, dirtyProperties.toArray(new String[0]));
                dangerRepository.update(modified, "syncTaskId");
            } catch (SQLException e) {
                if (this.apiImplContext().isDebugEnabled()) {
                    this.apiImplContext().debug(e);
                }
                closeLoadingDialog();
                return false;
            }
        }
        // Notifications go out only after the report row has been written, while the loading
        // dialog is still showing.
        doSendMsgs(modified);

        closeLoadingDialog();

        return true;
    }

    /**
     * Triggered by the location row's click listener. It restarts the listener unless it is
     * already running.
     */
    private void onLocateClick(View view) {
        onRefreshLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ApiImplContext context = apiImplContext();
        this.locationProvider = this.apiImplContext().getApi(LocationService.class);
        AuthManager authManager = context.getApi(AuthManager.class);
        this.currentUser = authManager.getRequest();
        this.configStore = context.getApi(SettingsStore.class);
        this.dictionary = context.getApi(OptionProvider.class);
        this.coordinateFormatter = context.getApi(ValueFormatter.class);
        this.dangerRepository = BaseFragment.repository(context, PatrolHiddenDanger.class);
        this.mediaRepository = BaseFragment.repository(context, PatrolMedia.class);
        this.locationRepository = BaseFragment.repository(context, PatrolLocation.class);
        this.syncRecordRepository = BaseFragment.repository(context, PatrolRanger.class);
        this.entitySync = BaseFragment.entitySync(context);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            long alarmId = arguments.getLong(ARGUMENTS_ALARM_ID);
            if (alarmId != 0L) {
                this.alarm = dangerRepository.get(alarmId);
            }
        }
        this.attachPendingMedia();
    }

    /**
     * Each path becomes an unsaved media. The remote path is set to the upper-cased extension and
     * the local path to the bare file name. For example, "IMG_1.jpg" gives "JPG" and "IMG_1.jpg",
     * and a name without a dot gives the whole name upper-cased, since lastIndexOf returns -1. A
     * path that cannot become a URL is printed and skipped. Clearing the list afterwards keeps the
     * same paths from being added twice.
     */
    private void attachPendingMedia() {
        for (String absolutePath : this.pendingMediaPaths) {
            try {
                PatrolMedia media = new PatrolMedia();
                media.bindTo(apiImplContext(), this.currentUser);
                File file = new File(absolutePath);
                String mediaName = file.getName();
                int i = mediaName.lastIndexOf(".");
                media.setRemotePath(mediaName.substring(i + 1).toUpperCase());
                media.setLocalPath(mediaName);
                media.timestamp = new Timestamp(System.currentTimeMillis());
                media.setUrl(file.toURI().toURL());
                this.medias.add(media);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        this.pendingMediaPaths.clear();
    }

    @Override
    public boolean onBackPressed() {
        if (exitAllowed) {
            showCancelDialog();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run here because the other methods use the fields it assigns.
        View contentView = inflater.inflate(R.layout.fragment_hidden_danger, container, false);
        this.initViews(contentView);
        return contentView;
    }

    /**
     * Fixes without an accuracy value are ignored, so location keeps the last accepted fix. The
     * qualified flag from the listener decides whether onSaveAlarm will ask about accuracy. The
     * coordinates are also written into the arguments through updateLocationView.
     */
    public void onLocation(Location loc, boolean qualified) {
        if (!loc.hasAccuracy()) {
            return;
        }
        this.location = loc;
        this.locationQualified = qualified;
        this.updateLocationView(loc.getLongitude(), loc.getLatitude(), new Date(loc.getTime()));
    }

    /**
     * It snapshots every input before leaving, because onViewStateRestored restores from these
     * fields. A request is made only when a PermissionHandler exists and the activity is a
     * FragmentHost, and it passes the arguments bundle, or a new one, together with
     * pendingMediaPaths and request code 0. getView must be non-null, as it is when called from
     * the action bar.
     */
    public void onPickMedia() {
        this.savedLabel = this.labelEdit.getText().toString() == null ? "" : this.labelEdit.getText().toString();
        this.savedTypePosition = this.typeSpinner.getSelectedItemPosition();
        this.savedLevelPosition = this.levelSpinner.getSelectedItemPosition();
        EditText v = getView().findViewById(R.id.patrol_alarm_comments);
        this.savedComments = v.getText().toString() == null ? "" : v.getText().toString();
        this.savedArea = this.areaEdit.getText().toString() == null ? "" : this.areaEdit.getText().toString();
        TextView lno = getView().findViewById(R.id.patrol_alarm_longitude);
        this.longitudeText = lno.getText().toString() == null ? "" : lno.getText().toString();
        TextView tno = getView().findViewById(R.id.patrol_alarm_latitude);
        this.latitudeText = tno.getText().toString() == null ? "" : tno.getText().toString();

        Bundle extras = this.getArguments() == null ? new Bundle() : this.getArguments();
        PermissionHandler permissionHandler = this.apiImplContext()
                .getApi(PermissionHandler.class);
        if (permissionHandler != null && getActivity() instanceof FragmentHost) {
            permissionHandler.requestPermissions(
                    (FragmentHost) getActivity(),
                    extras,
                    pendingMediaPaths,
                    0);
        }
    }

    /**
     * The isListening guard keeps repeated taps from starting the listener twice.
     */
    public void onRefreshLocation() {
        if (this.locationListener.isListening()) {
            return;
        }
        this.locationListener.start(this.apiImplContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateResource();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fix that never settles leaves the listener running; stop it with the page.
        this.locationListener.stop();
    }

    /**
     * Location checks apply only to new reports; edits go straight to validation. With no fix, the
     * first press only shows a tip and stores a placeholder, which is not saved. The next press
     * continues, and because locationQualified is still false it reaches the accuracy dialog unless
     * a real fix arrived.
     */
    public void onSaveAlarm() {
        if (this.alarm == null) {
            if (this.location == null) {
                Toast.makeText(getActivity(), getString(R.string.patrol_alarm_no_location_tips), Toast.LENGTH_SHORT).show();
                // The placeholder provider makes saveAlarmData skip the location write. A later
                // press passes this branch, because location is no longer null.
                this.location = this.createFakeLocation();
                return;
            }

            if (!this.locationQualified) {
                showAccuracyDialog();
                return;
            }
        }

        // validate

        selectedType = (OptionProvider.Option) typeSpinner.getSelectedItem();
        // A spinner returns null for getSelectedItem when its adapter has no items, so an empty
        // option list blocks the save here.
        if (selectedType == null) {
            showHintDialog(getString(R.string.patrol_alarm_type_error));
            return;
        }

        selectedLevel = (OptionProvider.Option) levelSpinner.getSelectedItem();
        if (selectedLevel == null) {
            showHintDialog(getString(R.string.patrol_hidden_danger_level_error));
            return;
        }

        showSaveDialog();
    }

    /**
     * The location is stored as a Parcelable. A failure while saving is swallowed, so the state
     * is saved without a location.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        try {
            // Only the fix and its flag go into the bundle. The saved* snapshot and the medias
            // list live only in this instance's fields.
            state.putBoolean("saved.state.location.qualified", this.locationQualified);
            if (this.location != null) {
                state.putParcelable("saved.state.location", this.location);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With saved state, only the location and its flag are restored. Without it, fields are filled
     * from the alarm or defaults. In both cases the saved* snapshot, once onPickMedia took one,
     * is then written over the inputs.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        View content = this.getView();
        assert content != null;
        // The send options group is shown only while the send box is checked. The listener is
        // attached again each time the view state is restored.
        CheckBox sendCheckBox = content.findViewById(R.id.patrol_alarm_send);
        sendCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            View sendOptions = content.findViewById(R.id.patrol_alarm_send_group);
            sendOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        if (savedInstanceState != null) {
            Location saved = savedInstanceState.getParcelable("saved.state.location");
            if (saved != null) {
                this.location = saved;
            }
            this.locationQualified = savedInstanceState.getBoolean("saved.state.location.qualified", false);
        } else {
            this.updateView();
        }

        // Listening starts automatically only for a new report that lacks a qualified fix and is
        // not already listening.
        if (this.alarm == null && !this.locationQualified && !this.locationListener.isListening()) {
            this.locationListener.start(this.apiImplContext());
        }

        if (savedLabel != null) {
        labelEdit.setText(savedLabel);
        typeSpinner.setSelection(savedTypePosition);
        levelSpinner.setSelection(savedLevelPosition);
        areaEdit.setText(savedArea);
        EditText v = this.getView().findViewById(R.id.patrol_alarm_comments);
        v.setText(savedComments);
        TextView lno = this.getView().findViewById(R.id.patrol_alarm_longitude);
        if (lno != null) {
            lno.setText(this.longitudeText);
        }
        TextView tno = this.getView().findViewById(R.id.patrol_alarm_latitude);
        if (tno != null) {
            tno.setText(this.latitudeText);
        }
        }
        // The title combines the menu string with the current user's name in full-width
        // parentheses.
        AppTitleBar titleBar = this.getView().findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.patrol_hidden_danger_menu) + " （"
                + currentUser.getUsername() + "）");
    }

    @Override
    public boolean apply() {
        onSaveAlarm();
        return false;
    }

    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * The coordinates go into the arguments as "LAT" and "LNG" even when there is no view, and a
     * missing argument bundle is created first. A null coordinate is stored as -1.0 and shown as
     * empty text. The date is formatted with the time_format string in the default locale.
     */
    public final void updateLocationView(Double longitude, Double latitude, Date timestamp) {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            this.setArguments(arguments);
        }
        arguments.putDouble("LAT", latitude != null ? latitude : -1.0d);
        arguments.putDouble("LNG", longitude != null ? longitude : -1.0d);

        View contentView = this.getView();
        if (contentView == null) {
            return;
        }

        TextView lno = contentView.findViewById(R.id.patrol_alarm_longitude);
        lno.setText(longitude != null ? this.coordinateFormatter.formatLongitude(longitude) : "");
        TextView tno = contentView.findViewById(R.id.patrol_alarm_latitude);
        tno.setText(latitude != null ? this.coordinateFormatter.formatLatitude(latitude) : "");
        TextView v = contentView.findViewById(R.id.patrol_alarm_datetime);
        SimpleDateFormat df = new SimpleDateFormat(getString(R.string.time_format), Locale.getDefault());
        v.setText(timestamp != null ? df.format(timestamp) : "");

    }

    /**
     * For edits, the spinners get fresh adapters with the stored type and level selected, and the
     * inputs show the stored values. A new report shows the current time and the user as signatory.
     */
    public void updateView() {
        View contentView = this.getView();
        if (contentView == null) {
            return;
        }

        Double longitude = null, latitude = null;
        Point position;
        // The point's X is shown as longitude and its Y as latitude. A new report or a report
        // without a position shows empty coordinates and the current time.
        if (this.alarm != null && (position = this.alarm.position) != null) {
            longitude = position.getX();
            latitude = position.getY();
        }
        Date timestamp = this.alarm != null ? this.alarm.timestamp : new Date(System.currentTimeMillis());
        this.updateLocationView(longitude, latitude, timestamp);

        Spinner typeSpinner = contentView.findViewById(R.id.patrol_alarm_ype);
        OptionAdapter typeAdapter = new OptionAdapter(dictionary.get("patrol.alarms.type", null));
        typeSpinner.setAdapter(typeAdapter);
        if (this.alarm != null) {
            typeSpinner.setSelection(typeAdapter.position(alarm.getAddressValue()));
        }

        Spinner levelSpinner = contentView.findViewById(R.id.patrol_danger_level);
        OptionAdapter levelAdapter = new OptionAdapter(dictionary.get("system.danger.level", null));
        levelSpinner.setAdapter(levelAdapter);
        if (this.alarm != null) {
            levelSpinner.setSelection(levelAdapter.position(this.alarm.level));
        }

        this.updateResource();

        TextView v = contentView.findViewById(R.id.patrol_alarm_comments);
        String initialValue = null;
        if (this.alarm != null) {
            initialValue = this.alarm.code;
            labelEdit.setText(alarm.reportNo);
            // The stored weight is shown truncated to an int. For example, 12.7 is shown as "12",
            // and a null weight leaves the field empty.
            areaEdit.setText(alarm.weight == null ? "" : String.valueOf(alarm.weight.intValue()));
        }
        v.setText(initialValue == null ? "" : initialValue);
        v = contentView.findViewById(R.id.patrol_alarm_signatory);
        if (this.alarm != null) {
            initialValue = alarm.name;
        } else if (this.currentUser != null) {
            initialValue = this.currentUser.getUsername();
        }
        v.setText(initialValue != null ? initialValue : "");
    }

    /**
     * A new PhotoAdapter is built over the live medias list on every call. A tap opens the file
     * with the MIME type derived from the remote path. A delete goes through the confirmation
     * dialog.
     */
    public void updateResource() {
        View contentView = this.getView();
        if (contentView == null) {
            return;
        }

        View resources = contentView.findViewById(R.id.patrol_alarm_medias);
        if (resources instanceof GridView) {
            GridView gridView = (GridView) resources;
            PhotoAdapter adapter = new PhotoAdapter(medias, this.getContext());
            gridView.setAdapter(adapter);
            adapter.setListener(new PhotoAdapter.OnPhotoActionListener() {
                @Override
                public void onPhotoClicked(int position) {
                    PatrolMedia media = (PatrolMedia) HiddenDangerFragment.getMedias(HiddenDangerFragment.this).get(position);
                    MediaUtils.openFile(HiddenDangerFragment.this.getContext(), new File(media.getUrl().getPath()), MediaUtils.getMimeType(media.getRemotePath()));
                }

                @Override
                public void onDeleteClicked(int position) {
                    HiddenDangerFragment.delegateDeleteMedia(HiddenDangerFragment.this, adapter, position);
                }

            });
        }
    }

    /**
     * It needs a non-null location, which onSaveAlarm guarantees before calling it. The message
     * joins the fix's current accuracy, the accuracy configured in LocationService, and the
     * question text. OK continues to the save dialog.
     */
    public void showAccuracyDialog() {
        float accuracy = this.location.getAccuracy();
        Float requiredAccuracy = this.locationProvider.getConfiguredAccuracy();
        StringBuilder msg = StringUtils4.newBuilder(getString(R.string.patrol_alarm_accuracy_current) + accuracy);
        msg.append(getString(R.string.patrol_alarm_accuracy_required));
        msg.append(requiredAccuracy);
        msg.append(getString(R.string.patrol_alarm_accuracy_question));
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = getString(R.string.patrol_alarm_accuracy_title);
        builder.message = msg.toString();
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (dialog, which) -> onAccuracyConfirmed(dialog, which);
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.create().show();
    }

    /**
     * Both boxes are read and then unchecked, so a later save on the same view does not send again
     * unless the user checks them again.
     */
    public void doSendMsgs(final PatrolHiddenDanger alarm) {
        View contentView = this.getView();
        if (contentView == null) {
            return;
        }

        CheckBox sendSmsCheckBox = contentView.findViewById(R.id.patrol_alarm_send_sms);
        boolean sms = sendSmsCheckBox.isChecked();
        sendSmsCheckBox.setChecked(false);
        CheckBox sendEmailCheckBox = contentView.findViewById(R.id.patrol_alarm_send_email);
        boolean email = sendEmailCheckBox.isChecked();
        sendEmailCheckBox.setChecked(false);
        this.sendMsg(alarm, sms, email);
    }

    /**
     * Sending stops early when neither channel is chosen, when the type does not resolve in the
     * dictionary, when no recipient setting exists, or when parsing yields no recipients. The
     * recipient setting is first read under the type-specific key and then under the general key.
     * For example, a type value T tries "mobile.alarm.sos.T" before "mobile.alarm.sos".
     */
    public void sendMsg(PatrolHiddenDanger alarm, boolean sendSms, boolean sendEmail) {
        if (alarm == null || !sendSms && !sendEmail) {
            return;
        }

        String type = alarm.getAddressValue();
        String alarmType = this.dictionary
                .resolve("patrol.alarms.type", type);
        if (alarmType == null || "".equals(alarmType)) {
            return;
        }
        String sos = this.configStore.get("mobile.alarm.sos." + type);
        if (sos == null) {
            sos = this.configStore.get("mobile.alarm.sos");
        }
        if (sos == null || sos.isEmpty()) {
            return;
        }

        List<String> phoneNumbers = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        this.parseAddress(sos, phoneNumbers, emails);
        if (phoneNumbers.isEmpty() && emails.isEmpty()) {
            return;
        }

        String loginName = this.currentUser.getUsername();
        if (loginName == null) {
            loginName = "?";
        }
        Point position = alarm.position;
        // When the saved object has no position, which happens on an edit without a new fix, the
        // position falls back to the loaded report.
        if (position == null && this.alarm != null) {
            position = this.alarm.position;
        }
        // Format arguments: {0} timestamp, {1} "x,y" of the position or "?", {2} type value, {3}
        // login name or "?".
        MessageFormat messageFormat = new MessageFormat(this.getString(R.string.patrol_alarm_sos_msg));
        String text = messageFormat.format(new Object[]{
                alarm.timestamp,
                position != null ? position.getX() + "," + position.getY() : "?",
                alarm.getAddressValue(),
                loginName});

        if (sendSms) {
            for (String phoneNumber : phoneNumbers) {
                this.sendSms(phoneNumber, text);
            }
        }
        if (sendEmail) {
            for (String mailAddress : emails) {
                this.sendEmail(mailAddress, text);
            }
        }
    }

    /**
     * The string is split on ";", and empty tokens are dropped. Tokens containing "@" count as
     * emails and all others as phone numbers, kept untrimmed. For example, "123;a@b;;456" gives
     * the phones [123, 456] and the emails [a@b].
     */
    public void parseAddress(String addresses, List<String> phoneNumbers, List<String> emails) {
        String[] tokens = addresses.split(";");
        for (String token : tokens) {
            if (token == null || token.isEmpty()) {
                continue;
            }

            if (token.contains("@")) {
                emails.add(token);
            } else {
                phoneNumbers.add(token);
            }
        }
    }

    /**
     * A send failure is only printed and nothing is written to the sent box. Nothing is recorded
     * when the fragment is detached.
     */
    public void sendSms(String phoneNumber, String text) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return;
        }

        // Send to network
        try {
            SmsManager smsManager = SmsManager.getDefault();
            Intent intent = new Intent("com.dranotix.android.patrol.AlarmSendSmsBroadcastReceiver.SMS_SEND_ACTION");
            // The send result is broadcast with this action string, request code 0 and no flags.
            // No delivery intent is given.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getActivity(), 0, intent, 0);
            smsManager.sendTextMessage(phoneNumber, null, text, pendingIntent, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Record in db
        ContentValues values = new ContentValues();
        // The row records the current time, the recipient and the text in the sent box content
        // provider.
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        values.put("type", 2);
        values.put("address", phoneNumber);
        values.put("body", text);
        Activity context = this.getActivity();
        if (context != null) {
            context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        }
    }

    /**
     * The send is handed to context.execute, so this method returns without waiting. Each receiver
     * gets its own task and its own result toast.
     */
    public void sendEmail(final String receiver, final String text) {
        ApiImplContext context = this.apiImplContext();
        // The screen may be closed when the mail goes out, so strings come from the app context.
        this.mailContext = context;
        final HiddenDangerFragment self = this;
        context.execute(() -> self.sendEmailAndReport(receiver, text));
    }

    /**
     * Any exception thrown by the send is reported with the same failure toast as a false result.
     */
    private void sendEmailAndReport(String receiver, String text) {
        try {
            boolean ok = sendTextMail(receiver, text);
            showResult(mailContext.getString(ok ? R.string.patrol_alarm_send_email_success : R.string.patrol_alarm_send_email_failed));
        } catch (Exception e) {
            showResult(mailContext.getString(R.string.patrol_alarm_send_email_failed));
        }
    }

    public boolean sendTextMail(String mailTo, String text) {

        Properties props = new Properties();
        String host = this.configStore.get(PARAM_MAIL_SMTP_HOST);
        String port = this.configStore.get(PARAM_MAIL_SMTP_PORT);
        String mailForm = this.configStore.get(PARAM_MAIL_SMTP_FROM);
        String username = this.configStore.get(PARAM_MAIL_SMTP_USERNAME);
        String password = this.configStore.get(PARAM_MAIL_SMTP_PASSWORD);
        if (host == null || port == null || mailForm == null) {
            return false;
        }

        boolean authOn = username != null && !username.isEmpty() && password != null && !password.isEmpty();
        boolean ssl = host.startsWith("https://");
        if (ssl) {
            host = host.substring("https://".length());
        }

        Authenticator authenticator = null;
        if (authOn) {
            authenticator = new SmtpAuthenticator(username, password);
        }
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.auth", authOn ? "true" : "false");

        props.put("mail.smtp.socketFactory.port", port);
        if (ssl) {
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        props.put("mail.smtp.socketFactory.fallback", "false");

        Session session = Session.getInstance(props, authenticator);

        try {
            MimeMessage message = new MimeMessage(session);
            // The sender is parsed through InternetAddress, so a malformed setting throws. That is
            // caught below and returns false, as does any failure from Transport.send.
            mailForm = new InternetAddress(mailForm).toString();
            message.setHeader("From", mailForm);

            InternetAddress address = new InternetAddress(mailTo);
            message.addRecipient(Message.RecipientType.TO, address);

            message.setSubject(mailContext.getString(R.string.AlarmEmail));

            message.setSentDate(new Date());

            // The body is sent as plain text, with no charset given.
            message.setText(text, null, "plain");
            message.saveChanges();
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * This method is called from the mail task, so the toast is posted to the UI thread. Nothing
     * is shown once the fragment has no activity.
     */
    public void showResult(final String message) {
        Activity parent = this.getActivity();
        if (parent != null) {
            final HiddenDangerFragment self = this;
            parent.runOnUiThread(() -> self.showToast(message));
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
