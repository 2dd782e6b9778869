/*
 * Screen for filing a patrol alarm. It tracks the device location and collects an alarm type, a
 * note and attached media files. It then stores the alarm, its location and its media as local
 * records, each queued for upload, and can send the alarm text by SMS and e-mail. Lifecycle
 * callbacks keep a FormState in step with the views, so input survives view recreation. Saving
 * runs as a chain: onSaveAlarm checks the fix, its accuracy and the chosen type, dialogs confirm,
 * then saveAlarm writes location, media and alarm in that order so each upload record can name the
 * ones it depends on.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.MediaUtils;
import com.rallatra.patrol.PatrolAlarm;
import com.rallatra.patrol.PatrolLocation;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolRanger;
import com.rallatra.patrol.PhotoAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.PermissionHandler;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.SyncRecord;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.sqlite.database.SQLException;

public class AlarmFragment extends BaseFragment implements FragmentHost.BackPressListener {
    public static final String PICK_LIST_ALARM_TYPE = "patrol.alarms.type";//告警类型选项
    /**
     * Settings keys read by sendTextMail; host, port and sender are required, while username and
     * password switch authentication on only when both are non-empty.
     */
    public static final String PARAM_MAIL_SMTP_HOST = "mail.smtp.host";
    public static final String PARAM_MAIL_SMTP_PORT = "mail.smtp.port";
    public static final String PARAM_MAIL_SMTP_FROM = "mail.smtp.from";
    public static final String PARAM_MAIL_SMTP_USERNAME = "mail.smtp.username";
    public static final String PARAM_MAIL_SMTP_PASSWORD = "mail.smtp.password";

    public SyncRecordStore entitySync;
    public EntityStore<PatrolAlarm> alarmRepository;
    public EntityStore<PatrolMedia> mediaRepository;
    public EntityStore<PatrolLocation> locationRepository;
    public EntityStore<PatrolRanger> syncRepository;
    public OptionProvider dictionary;
    public AuthManager session;
    public AuthRequestInfo currentUser;
    public LocationService locationSettings;
    public SettingsStore settings;
    public ValueFormatter coordinateFormatter;
    public ApiImplContext mailContext;
    /**
     * Media attached to the alarm being filed; the photo grid shows it and saveAlarm stores and
     * links every non-null entry.
     */
    public final List<PatrolMedia> mediaList = new ArrayList<>();
    /**
     * While true, back presses open the cancel dialog instead of leaving; it is cleared just
     * before a deliberate exit.
     */
    public boolean confirmOnExit=true;
    public Spinner typeSpinner;
    /**
     * Spinner entries: the placeholder at position 0 followed by the dictionary labels in
     * dictionary order, so position n corresponds to option n-1.
     */
    public ArrayList<String> alarmTypeLabels;

    /**
     * Held on the fragment instance rather than in the views, so input and the last fix outlive
     * view destruction; created lazily by getFormState.
     */
    public AlarmFragment.FormState formState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLocationSettings();
        getSettings();
        getDictionary();
        getCoordinateFormatter();
        importPendingMedia();
    }

    @Override
    public boolean onBackPressed() {
        if (confirmOnExit) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops location updates so the listener no longer writes into a fragment whose views are
        // gone.
        locationListener.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

        View rootView = getView();
        if (rootView == null) {
            return;
        }
        TextView txtComments = rootView.findViewById(R.id.patrol_alarm_comments);
        getFormState().comments = txtComments.getText().toString();

        Spinner spinner = rootView.findViewById(R.id.patrol_alarm_ype);
        getFormState().typeIndex = spinner.getSelectedItemPosition();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateResource();
        View root = getView();
        if (root != null) {
            CheckBox chkSendMsg = root.findViewById(R.id.patrol_alarm_send);
            root.findViewById(R.id.patrol_alarm_send_group).setVisibility(chkSendMsg.isChecked() ? View.VISIBLE : View.GONE);

            if (!chkSendMsg.isChecked()) {
                CheckBox chkSendSms = root.findViewById(R.id.patrol_alarm_send_sms);
                chkSendSms.setChecked(false);
                CheckBox chkSendEmail = root.findViewById(R.id.patrol_alarm_send_email);
                chkSendEmail.setChecked(false);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        AppActionBar actionBar = rootView.findViewById(R.id.action_bar);//找到action_bar布局
        actionBar.addAction(R.string.patrol_alarm_media, v -> {
            onAddMediaClicked(v);
        });

        View btnPosition = rootView.findViewById(R.id.patrol_alarm_location);//找到patrol_alarm_location
        btnPosition.setOnClickListener(v -> {
            onRefreshClicked(v);
        });

        CheckBox chkSendMsg = rootView.findViewById(R.id.patrol_alarm_send);
        chkSendMsg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rootView.findViewById(R.id.patrol_alarm_send_group).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked) {
                //非必选组，不选择的话，则把那两个发送短信发送邮件都不转勾。
                CheckBox chkSendSms = rootView.findViewById(R.id.patrol_alarm_send_sms);
                chkSendSms.setChecked(false);
                CheckBox chkSendEmail = rootView.findViewById(R.id.patrol_alarm_send_email);
                chkSendEmail.setChecked(false);
            }
        });

        typeSpinner = rootView.findViewById(R.id.patrol_alarm_ype);
        // Dictionary options for alarm types; their iteration order defines the spinner positions
        // that saveAlarm later maps back to codes by label.
        Iterator<OptionProvider.Option> catalogData = getDictionary().get(PICK_LIST_ALARM_TYPE,null);
        alarmTypeLabels = new ArrayList<>(); //数组，用于APAPTER显示数据
        //设置默认选项
        alarmTypeLabels.add("==请选择报警类型==");
        while (catalogData.hasNext()) {
            String tmp = catalogData.next().getLabel();//获取选项组
            alarmTypeLabels.add(tmp);
        }
        ArrayAdapter apterList = new ArrayAdapter(getContext(), R.layout.item_select,alarmTypeLabels);
        typeSpinner.setAdapter(apterList);

        String strUsername = "";
        // Falls back to an empty name when no session or username is available.
        if(getCurrentUser() != null && getCurrentUser().getUsername() != null){
            strUsername = getCurrentUser().getUsername();
        }
        AppTitleBar titleBar = (AppTitleBar)getView().findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.patrol_alarm_title) + " （" + strUsername + "）");

        Date nowtime = new Date(System.currentTimeMillis());//新建时间
        TextView txtDateTime = rootView.findViewById(R.id.patrol_alarm_datetime);
        // SS prints milliseconds with at least two digits: 5 ms shows as 05 and 123 ms as 123.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault());
        txtDateTime.setText(df.format(nowtime));

        if (getFormState() != null) {
            if (typeSpinner != null) {
                // Index 0 is the placeholder, which is also the value a fresh FormState holds.
                typeSpinner.setSelection(getFormState().typeIndex);
            }

            TextView txtComments = rootView.findViewById(R.id.patrol_alarm_comments);
            txtComments.setText(getFormState().comments != null ? getFormState().comments : "");

            Location lastLoc = getFormState().lastLocation;
            if (lastLoc != null){
                TextView txtLongitude = rootView.findViewById(R.id.patrol_alarm_longitude);
                txtLongitude.setText(getCoordinateFormatter().formatLongitude(lastLoc.getLongitude()));

                TextView txtLatitude = rootView.findViewById(R.id.patrol_alarm_latitude);
                txtLatitude.setText(getCoordinateFormatter().formatLatitude(lastLoc.getLatitude()));
            }
        }
        // Starts updates only if the listener is not already running.
        refreshLocation();
    }

    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean apply() {
        onSaveAlarm();
        return false;
    }

    private AlarmFragment.FormState getFormState() {
        if (this.formState == null) {
            this.formState = new AlarmFragment.FormState();
        }
        return formState;
    }
    /**
     * Paths handed to the permission handler by onPickMedia; importPendingMedia drains them into
     * mediaList and empties the list.
     */
    public final List<String> pendingMediaPaths = new ArrayList<>();
    /**
     * accuracyOk holds the flag the location listener reports with each fix; onSaveAlarm asks the
     * user about accuracy when it is false.
     */
    public static class FormState {
        public Location lastLocation;
        public boolean accuracyOk;

        //form state
        public int typeIndex; public String comments;
    }

    /**
     * Builds one PatrolMedia per queued path. The remote path holds the upper-cased extension,
     * which onPhotoClicked passes to MediaUtils.getMimeType: photo_1.jpg gives remote path JPG and
     * local path photo_1.jpg, and a name without a dot is upper-cased whole. A path whose URL
     * cannot be formed is skipped, and the queue is cleared afterwards either way.
     */
    private void importPendingMedia() {
        PatrolMedia media; File file; String name;
        for (String path : this.pendingMediaPaths) {
            try {
                media = new PatrolMedia();
                media.bindTo(apiImplContext(), getCurrentUser());

                file = new File(path);
                name = file.getName();
                media.setRemotePath(name.substring(name.lastIndexOf(".") + 1).toUpperCase());
                media.setLocalPath(name);
                media.timestamp = new Timestamp(System.currentTimeMillis());
                media.setUrl(file.toURI().toURL());

                this.mediaList.add(media);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        this.pendingMediaPaths.clear();
    }

    /**
     * Receives fixes from the location service. Fixes without an accuracy value are dropped;
     * otherwise the fix and its accuracy flag go into FormState, and the coordinates and fix time
     * are shown.
     */
    public LocationListenerBase locationListener = new LocationListenerBase() {
        @Override
        public void onLocation(Location loc, boolean accuracyOk) {
            if (!loc.hasAccuracy()) {
                return; //check accuracy
            }
            formStateOf(AlarmFragment.this).accuracyOk = accuracyOk;
            formStateOf(AlarmFragment.this).lastLocation = loc;
            showLocation(AlarmFragment.this, loc.getLongitude(), loc.getLatitude(), new Date(loc.getTime()));
        }
    };

    public static AlarmFragment.FormState formStateOf(AlarmFragment fragment) {
        return fragment.getFormState();
    }

    /**
     * Stores the coordinates in the fragment arguments as LAT and LNG, using -1 for a missing
     * value, before touching any view, so they are kept even when the view is gone. The text
     * fields show empty strings for missing values.
     */
    public static void showLocation(AlarmFragment fragment, Double longitude, Double latitude, Date timestamp) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putDouble("LAT", latitude != null ? latitude.doubleValue() : -1);
        args.putDouble("LNG", longitude != null ? longitude.doubleValue() : -1);

        View root = fragment.getView();
        if (root == null) {
            return;
        }

        TextView txtLongitude = root.findViewById(R.id.patrol_alarm_longitude);
        txtLongitude.setText(longitude != null ? fragment.getCoordinateFormatter().formatLongitude(longitude.doubleValue()) : "");

        TextView txtLatitude = root.findViewById(R.id.patrol_alarm_latitude);
        txtLatitude.setText(latitude != null ? fragment.getCoordinateFormatter().formatLatitude(latitude.doubleValue()) : "");

        TextView txtDateTime = root.findViewById(R.id.patrol_alarm_datetime);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault());
        txtDateTime.setText(timestamp != null ? df.format(timestamp) : "");
    }

    /**
     * Static entry used by the photo adapter callback; asks for confirmation before anything is
     * removed.
     */
    public static void deleteMedia(AlarmFragment fragment, PhotoAdapter adapter, int index) {
        fragment.showDeleteDialog(adapter, index);
    }

    private void showDeleteDialog(PhotoAdapter adapter, int index) {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getActivity());
        dialogBuilder.title = getString(R.string.DeleteTips);
        dialogBuilder.message = getString(R.string.SureToDelete);

        dialogBuilder.positiveText = getString(R.string.Sure);
        dialogBuilder.positiveListener = (dialog, which) -> {
            deleteMediaLocally(adapter, index, dialog, which);
        };

        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };
        dialogBuilder.show();
    }

    /**
     * Removes the entry at index through the adapter. A toast is shown only when removeAt returns
     * a media, and the dialog is dismissed in every case.
     */
    private void deleteMediaLocally(PhotoAdapter adapter, int index, DialogInterface dialog, int which) {
        PatrolMedia media = adapter.removeAt(index);
        if (media != null) {
            String path = media.getUrl().getPath();
            boolean isDeleted = apiImplContext().getService(PermissionHandler.class).hasPermission(path);

            String msg = isDeleted ? "本地删除成功" : "本地删除失败";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    public static List getMediaList (AlarmFragment fragment) {
        return fragment.mediaList;
    }

    /**
     * Creates a new adapter over mediaList on each call, so the grid reflects the list as it is
     * now. Clicking a photo opens the file with a MIME type derived from its remote path; deleting
     * goes through the confirmation dialog.
     */
    public void updateResource() {
        final View v = getView();
        if(v == null){
            return;
        }
        View photoGrid = v.findViewById(R.id.patrol_alarm_medias);
        if (photoGrid instanceof GridView) {
            GridView gridView = (GridView) photoGrid;
            final PhotoAdapter adapter = new PhotoAdapter(mediaList, getActivity());
            gridView.setAdapter(adapter);
            adapter.setListener(new PhotoAdapter.OnPhotoActionListener() {
                @Override
                public void onPhotoClicked(int index) {
                    PatrolMedia photo = (PatrolMedia)getMediaList(AlarmFragment.this).get(index);
                    MediaUtils.openFile(getContext(), new File(photo.getUrl().getPath()), MediaUtils.getMimeType(photo.getRemotePath()));
                }

                @Override
                public void onDeleteClicked(int index) {
                    deleteMedia(AlarmFragment.this, adapter, index);
                }
            });
        }
    }

    private void onAddMediaClicked(View v) {
        onPickMedia();
    }

    /**
     * Passes the arguments bundle, or a fresh one if none is set, together with the pending path
     * list to the permission handler. Nothing happens if the handler is missing or the activity is
     * not a FragmentHost.
     */
    public void onPickMedia() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        PermissionHandler permHandler = apiImplContext().getService(PermissionHandler.class);
        if (permHandler != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity instanceof FragmentHost) {
                permHandler.requestPermissions((FragmentHost) activity, args, this.pendingMediaPaths, 0);
            }
        }
    }

    /**
     * On a successful save the exit guard is cleared first, so the re-issued back press leaves the
     * screen instead of reopening the cancel dialog; on failure the screen stays open.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        boolean rsl = saveAlarm();
        if (rsl) {
            confirmOnExit=false;
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Steps run in order because each upload record needs the ids of earlier ones: location, then
     * media, then the alarm, whose sync record depends on all collected task ids. Returns false
     * and shows a toast when the location or alarm write fails.
     */
    private boolean saveAlarm() {
        final View view = getView();
        if (view == null) {
            return false;
        }

        showLoadingDialog("正在保存数据...");
        //step 1. save PatrolAlarm
        PatrolAlarm alarm = new PatrolAlarm();
        alarm.initializeFromWithKeys(apiImplContext(), getCurrentUser());

        TextView txtComments = view.findViewById(R.id.patrol_alarm_comments);
        alarm.note = txtComments.getText().toString();

        // Copies the assignment fields from the ranger record whose syncId equals the current user
        // id, when one exists.
        RemoteEntity info = getSyncRepository().findBy("syncId", getCurrentUser().getUserId());
        if (info != null) {
            alarm.assignTo = info.assignTo;
            alarm.assignToPath = info.assignToPath;
            alarm.assignToLabel = info.assignToLabel;
        }

        String type = (String)typeSpinner.getSelectedItem();//类型，中文名。
        Iterator<OptionProvider.Option> catalogData = getDictionary().get(PICK_LIST_ALARM_TYPE,null);
        // Maps the chosen label back to its code. The placeholder matches no option and leaves the
        // code unset; with duplicate labels the last match wins, since the loop does not stop
        // early.
        while (catalogData.hasNext()) {
            OptionProvider.Option tmp = catalogData.next();//获取选项组
            if(tmp.getLabel().equals(type))
                alarm.setCode(tmp.getValue());
        }

        // Sync task ids the alarm upload must wait for; the location task is added first, then
        // each media task in syncMedias.
        List<Long> dependRev = new ArrayList<>();
        if (getFormState().lastLocation != null) {
            //step 2. save PatrolLocation
            PatrolLocation loc = PatrolLocation.fromLocation(apiImplContext(), getCurrentUser(), getLocationSettings(), this.getFormState().lastLocation);
            alarm.setLocation(loc.point);
            alarm.setRangerId(loc.syncId);

            //step 3. update geometry of the medias, and bind them to the alarm
            for (PatrolMedia media : mediaList) {
                media.setGeometry(loc.point);
                media.setLabel(alarm.getCode());
                media.note = alarm.note;
            }

            //step 4. insert PatrolLocation to database
            try {
                loc.id = getLocationRepository().insert(loc);
                // Reuses an existing sync record for this location row if one is found; otherwise
                // creates a POST record for patrolLocations. Either way the task id is written
                // back to the row, which needed its own id first.
                Iterator syncIt = getEntitySync().query("patrolLocations", loc.id);
                if (syncIt != null && syncIt.hasNext()) {
                    loc.syncTaskId = ((SyncRecord) syncIt.next()).getId();
                    getLocationRepository().update(loc, "syncTaskId");
                } else {
                    loc.syncTaskId = getEntitySync().insert(getString(R.string.sync_tag_location),
                            null, null, HttpClient.HttpMethod2.POST, "patrolLocations", loc.id);
                    getLocationRepository().update(loc, "syncTaskId");
                }
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(ex);
                }
                closeLoadingDialog();
                showToast("保存失败");
                return false;
            }
            dependRev.add(loc.syncTaskId);
        }

        //step 5. save PatrolMedia
        if (!syncMedias(alarm, dependRev)) {
            return false;
        }

        //step 6. insert PatrolAlarm to database
        try {
            alarm.id = getAlarmRepository().insert(alarm);
            // The alarm row is inserted first because its id goes into the sync record; the
            // record's id is then written back to the row.
            alarm.syncTaskId = getEntitySync().insert(getString(R.string.sync_tag_patrol_alarm),
                    null, dependRev, HttpClient.HttpMethod2.POST, "patrolAlarms", alarm.id);
            getAlarmRepository().update(alarm, "syncTaskId");
        } catch (SQLException ex) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(ex);
            }
            closeLoadingDialog();
            showToast("保存失败");
            return false;
        }

        //step 7. send SMS / e-mail notifications
        doSendMsgs(alarm);
        closeLoadingDialog();
        return true;
    }

    public void doSendMsgs(PatrolAlarm alarm) {
        View view = getView();
        if (view == null) {
            return;
        }

        // Reads each option and then unchecks it, so the choice applies to this save only.
        CheckBox chkSendSms = view.findViewById(R.id.patrol_alarm_send_sms);
        boolean sendSms = chkSendSms.isChecked();
        chkSendSms.setChecked(false);

        CheckBox chkSendEmail = view.findViewById(R.id.patrol_alarm_send_email);
        boolean sendEmail = chkSendEmail.isChecked();
        chkSendEmail.setChecked(false);

        sendMsg(alarm, sendSms, sendEmail);
    }

    /**
     * Returns early when neither channel is wanted, when the alarm code is not in the dictionary,
     * or when no recipient list is configured. The list comes from the per-code key
     * mobile.alarm.sos.<code>, falling back to mobile.alarm.sos; the dictionary name serves only
     * as an existence check. alarm.location must be set, which onSaveAlarm ensures by requiring a
     * fix.
     */
    public void sendMsg(PatrolAlarm alarm, boolean sendSms, boolean sendEmail) {
        if (alarm == null || (!sendSms && !sendEmail)) {
            return; //do nothing
        }

        String alarmCode = alarm.getCode();
        String name = getDictionary().resolve(PICK_LIST_ALARM_TYPE, alarmCode);
        if (name == null || "".equals(name)) {
            // 告警类型不存在
            return;
        }

        String sendList = getSettings().get("mobile.alarm.sos." + alarmCode);
        if (sendList == null) {
            sendList = getSettings().get("mobile.alarm.sos");
        }
        if (sendList == null || sendList.isEmpty()) {
            return;
        }

        List<String> phones = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        parseAddress(sendList, phones, emails);

        if (phones.isEmpty() && emails.isEmpty()) {
            return;
        }

        String username = getCurrentUser().getUsername();
        if (username == null) {
            username = "?";
        }
        MessageFormat mf = new MessageFormat(getString(R.string.patrol_alarm_sos_msg));
        Point point = alarm.location;
        // Message pattern arguments: {0} alarm time, {1} point X and Y joined by a comma, {2}
        // alarm code, {3} user name, or ? when missing.
        String msg = mf.format(new Object[]{
                alarm.timestamp,
                point.getX() + "," + point.getY(),
                alarm.getCode(),
                username
        });
        if (sendSms) {
            for (String phone : phones) {
                sendSms(phone, msg);
            }
        }
        if (sendEmail) {
            for (String email : emails) {
                sendEmail(email, msg);
            }
        }
    }

    /**
     * Inserts each media not yet stored, with a POST sync record depending on the ids collected so
     * far, then links its syncId to the alarm and adds its task id to dependRev. When a media
     * record is inserted, the list holds the location task and the tasks of the media before it.
     * Null entries are skipped; media that already have an id are only linked.
     */
    private boolean syncMedias(PatrolAlarm alarm, List<Long> dependRev) {
        for (PatrolMedia media : mediaList) {
            if (media == null) {
                continue;
            }

            if (media.id == null) {
                try {
                    media.id = getMediaRepository().insert(media);
                    media.syncTaskId = getEntitySync().insert(getString(R.string.sync_tag_media),
                            null, dependRev,
                            HttpClient.HttpMethod2.POST, "patrolMedias", media.id);
                    getMediaRepository().update(media, "syncTaskId");
                } catch (SQLException ex) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(ex);
                    }
                }
            }

            alarm.getOrCreateAssignedIds().add(media.syncId);
            dependRev.add(media.syncTaskId);
        }
        return true;
    }

    /**
     * Splits on semicolons and sorts each non-empty entry by whether it contains @: 111;x@y;;222
     * yields phones 111 and 222 and the e-mail x@y.
     */
    public void parseAddress(String sendList, List<String> phones, List<String> emails) {
        String[] lists = sendList.split(";");
        for (String target : lists) {
            if (target == null || target.isEmpty()) {
                continue;
            }

            if (target.contains("@")) {
                emails.add(target);
            } else {
                phones.add(target);
            }
        }
    }

    /**
     * Last step before saving; OK dismisses the dialog and runs saveAlarm through onSaveConfirmed.
     */
    public void showSaveDialog() {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getActivity());
        dialogBuilder.title = getString(R.string.MessageTips);
        dialogBuilder.message = getString(R.string.SaveTips);

        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = (dialog, which) -> {
            onSaveConfirmed(dialog, which);
        };

        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };

        dialogBuilder.show();
    }

    @Override
    public void showCancelDialog() {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getActivity());
        dialogBuilder.title = getString(R.string.MessageTips);
        dialogBuilder.message = getString(R.string.CancelTips);

        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = (dialog, which) -> {
            onExitConfirmed(dialog, which);
        };

        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };

        dialogBuilder.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        confirmOnExit = false;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Repository getters create their store on first use and keep it for the fragment's life.
     */
    private EntityStore<PatrolAlarm> getAlarmRepository() {
        if (alarmRepository == null) {
            alarmRepository = BaseFragment.repository(apiImplContext(), PatrolAlarm.class);
        }
        return alarmRepository;
    }

    private EntityStore<PatrolLocation> getLocationRepository() {
        if (locationRepository == null) {
            locationRepository = BaseFragment.repository(apiImplContext(), PatrolLocation.class);
        }
        return locationRepository;
    }

    private EntityStore<PatrolMedia> getMediaRepository() {
        if (mediaRepository == null) {
            mediaRepository = BaseFragment.repository(apiImplContext(), PatrolMedia.class);
        }
        return mediaRepository;
    }

    private EntityStore<PatrolRanger> getSyncRepository() {
        if (syncRepository == null) {
            syncRepository = BaseFragment.repository(apiImplContext(), PatrolRanger.class);
        }
        return syncRepository;
    }

    /**
     * Service getters return null while apiImplContext is null and retry on the next call; once
     * found, the service is cached.
     */
    private OptionProvider getDictionary() {
        if (apiImplContext() != null && dictionary == null) {
            dictionary = apiImplContext().getService(OptionProvider.class);
        }
        return dictionary;
    }

    private SyncRecordStore getEntitySync() {
        if (entitySync == null) {
            entitySync = BaseFragment.entitySync(apiImplContext());
        }
        return entitySync;
    }

    private AuthManager getSession() {
        if (apiImplContext() != null && session == null) {
            session = apiImplContext().getService(AuthManager.class);
        }
        return session;
    }

    /**
     * Caches the first request obtained from the session; it is not refreshed later.
     */
    private AuthRequestInfo getCurrentUser() {
        if (getSession() != null && currentUser == null) {
            currentUser = getSession().getRequest();
        }
        return currentUser;
    }

    private LocationService getLocationSettings() {
        if (apiImplContext() != null && locationSettings == null) {
            locationSettings = apiImplContext().getService(LocationService.class);
        }
        return locationSettings;
    }

    private SettingsStore getSettings() {
        if (apiImplContext() != null && settings == null) {
            settings = apiImplContext().getService(SettingsStore.class);
        }
        return settings;
    }

    public void refreshLocation() {
        // Prevents registering the listener twice, since both the location button and
        // onViewStateRestored call this.
        if (locationListener.isListening()) {
            return;
        }

        locationListener.start(apiImplContext());
    }

    private ValueFormatter getCoordinateFormatter() {
        if (apiImplContext() != null && coordinateFormatter == null) {
            coordinateFormatter = apiImplContext().getService(ValueFormatter.class);
        }
        return coordinateFormatter;
    }

    private void onRefreshClicked(View v) {
        refreshLocation();
    }

    /**
     * Shows a toast from any thread by posting to the UI thread; the message is dropped if the
     * fragment is detached.
     */
    public void showResult(String msg) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                showToast(msg);
            });
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the fix's accuracy next to the configured requirement; OK continues to the type check.
     * Needs lastLocation to be non-null, which onSaveAlarm checks before calling, and
     * locationSettings to be resolved already.
     */
    public void showAccuracyDialog() {
        Float accs = locationSettings.getConfiguredAccuracy();
        String sb =
                getString(R.string.patrol_alarm_accuracy_current) + getFormState().lastLocation.getAccuracy() +
                        getString(R.string.patrol_alarm_accuracy_required) + accs +
                        getString(R.string.patrol_alarm_accuracy_question);

        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getActivity());
        dialogBuilder.title = getString(R.string.patrol_alarm_accuracy_title);
        dialogBuilder.message = sb;

        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = (dialog, which) -> {
            showSaveDialogAfter(dialog, which);
        };

        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };

        dialogBuilder.show();
    }

    private void showSaveDialogAfter(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveIfTypeChosen();
    }

    public boolean sendTextMail(String toUser, String subject) {
        String smtpHost = getSettings().get(PARAM_MAIL_SMTP_HOST);
        String smtpPort = getSettings().get(PARAM_MAIL_SMTP_PORT);      //普通是25，
        String smtpFrom = getSettings().get(PARAM_MAIL_SMTP_FROM);
        String smtpUser = getSettings().get(PARAM_MAIL_SMTP_USERNAME);
        String smtpPass = getSettings().get(PARAM_MAIL_SMTP_PASSWORD);

        if (smtpHost == null || smtpPort == null || smtpFrom == null) {
            return false;
            //no setting, exit here
        }

        boolean smtpAuth = smtpUser != null && !smtpUser.isEmpty() && smtpPass != null && !smtpPass.isEmpty();
        boolean smtpSsl = smtpHost.startsWith("https://");
        if (smtpSsl) {
            smtpHost = smtpHost.substring("https://".length());
        }
        SmtpAuthenticator authenticator = null;
        if (smtpAuth) {
            authenticator = new SmtpAuthenticator(smtpUser, smtpPass);
        }

        // 1. configuration setup
        Properties config = new Properties();
        config.put("mail.smtp.host", smtpHost);                    // for example, smtp.mailtrap.io
        config.put("mail.smtp.port", smtpPort);
        config.put("mail.transport.protocol", "smtp");
        config.put("mail.smtp.auth", smtpAuth ? "true" : "false");
        config.put("mail.smtp.socketFactory.port", smtpPort);   //普通是465
        if (smtpSsl) {
            config.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        // With fallback off, a failed connection through the socket factory is not retried over a
        // plain socket.
        config.put("mail.smtp.socketFactory.fallback", "false");

        // 2. session creation
        Session session = Session.getInstance(config, authenticator);

        // 3. message to be sent
        try {
            MimeMessage mail = new MimeMessage(session);
            mail.setHeader("From", new InternetAddress(smtpFrom).toString());
            mail.setRecipient(Message.RecipientType.TO, new InternetAddress(toUser));

            mail.setSubject(mailContext.getString(R.string.AlarmEmail));
            mail.setSentDate(new Date());

            mail.setText(subject, null, "plain");
            mail.saveChanges();

            // 4. messages sending
            Transport.send(mail);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void sendEmail(String phoneNumber, String msg) {
        // Sending is moved off the calling thread; the parameter carries the e-mail address from
        // sendMsg. The screen may be closed by then, so strings come from the app context.
        mailContext = apiImplContext();
        mailContext.execute(() -> {
            sendEmailNow(phoneNumber, msg);
        });
    }

    /**
     * Reports success or failure with a toast; any exception counts as failure.
     */
    private void sendEmailNow(String phoneNumber, String msg) {
        try {
            boolean result = sendTextMail(phoneNumber, msg);
            showResult(mailContext.getString(result ? R.string.patrol_alarm_send_email_success : R.string.patrol_alarm_send_email_failed));
        } catch (Exception ex) {
            showResult(mailContext.getString(R.string.patrol_alarm_send_email_failed));
        }
    }

    /**
     * Sends through the default SmsManager with a broadcast PendingIntent for the sent status.
     * Send errors are only printed; the copy in the system sent box is written whenever an
     * activity is attached, whatever the send outcome.
     */
    public void sendSms(String phoneNumber, String msg) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return;
        }

        try {
            SmsManager smsManager = SmsManager.getDefault();

            // 短信的发送状态监听
            String sentAction = "com.dranotix.android.patrol.AlarmSendSmsBroadcastReceiver.SMS_SEND_ACTION";
            Intent sendIntent = new Intent(sentAction);
            PendingIntent sendPI = PendingIntent.getBroadcast(getActivity(), 0, sendIntent, 0);
            smsManager.sendTextMessage(phoneNumber, null, msg, sendPI, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //向系统短信发件箱插入一条数据
        ContentValues values = new ContentValues();
        // In the system SMS provider, type 2 marks a sent message and read 0 leaves it unread.
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        values.put("type", 2);
        values.put("address", phoneNumber);
        values.put("body", msg);
        Activity activity = getActivity();
        if (activity != null) {
            activity.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
        }
    }

    public void onSaveAlarm() {
        // Checks run in order: a fix exists, the accuracy is acceptable (or accepted at its question),
        // then a type is chosen. Only then does the save dialog open.
        if (getFormState().lastLocation == null) {
            Toast.makeText(getActivity(), getString(R.string.patrol_alarm_no_location_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        // check location accuracy
        if (!getFormState().accuracyOk) {
            showAccuracyDialog();
            return;
        }
        saveIfTypeChosen();
    }

    /**
     * ArrayAdapter ids equal positions, so id 0 is the placeholder entry and means no type has
     * been chosen.
     */
    private void saveIfTypeChosen() {
        //type spinner is not selected, let's check it.
        long selectedId=typeSpinner.getSelectedItemId();
        if (selectedId==0) {
            showHintDialog(getString(R.string.patrol_alarm_type_error));
            return;
        }
        showSaveDialog();

    }

}
