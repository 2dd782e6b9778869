/*
 * Lets the signed-in user fill in a leave request and stores it locally together with a POST sync
 * task. onCreateView fetches the auth, option, formatter, entity and sync services from the API
 * context before initViews wires the widgets, so the handlers can rely on them. Start and stop
 * each combine a picked calendar day with a half-day spinner through buildTime, and each change to
 * either runs updateDays to refill the day count. Saving goes through a confirmation dialog and
 * then saveRecord's checks and writes. Back presses show a cancel dialog until a save succeeds.
 * The header image opens the list of earlier records.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.AttendanceLeaveRecord;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient.HttpMethod2;
import com.apps.lifecycle.OptionAdapter;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.OptionProvider.Option;
import com.apps.lifecycle.PickerOptions;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.TimePickerImpl;
import com.apps.lifecycle.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.sqlite.database.SQLException;

public class AttendanceLeaveRecordFragment extends BaseFragment {

    public static final String TAG = AttendanceLeaveRecordFragment.class.getSimpleName();

    /**
     * Key of the pick list whose options fill the leave-type spinner. It is passed to
     * OptionProvider.get with a null second argument.
     */
    public static final String PICK_LIST_SYSTEM_LEAVE_TYPE = "system.leave.record.type";
    /**
     * Tags carried from the click handlers through showDatePicker to onDatePicked, so one picker
     * path serves both ends of the range. The switch statements compare them as strings.
     */
    public static final String SELECT_START_TIME = "1";
    public static final String SELECT_STOP_TIME = "2";

    public Context context;
    public AuthRequestInfo user;
    /**
     * Both ends of the leave are always normalised by buildTime to minute 0 and second 1, at hour
     * 0 or 12. initViews sets both to today's 00:00:01, so they start out equal.
     */
    public Date startTime, stopTime;
    /**
     * Half-day spinner positions for start and stop: 0 means hour 0 and any other value means hour
     * 12. They start at 0 to match the spinners' initial selection, which lets the listeners
     * ignore the first callback.
     */
    public int startIndex = 0, stopIndex = 0;

    public ValueFormatter mUserInterface = null;
    public EntityStore<AttendanceLeaveRecord> leaveRepository;
    public SyncRecordStore syncStore;
    public OptionProvider dictionary;

    public TextView startTimeView, stopTimeView;
    public Spinner leaveTypeSpinner;
    public EditText daysEdit, reasonEdit;

    /**
     * Cleared only after a successful save, so the back press that follows leaves the screen
     * instead of asking whether to discard.
     */
    public boolean confirmOnBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_leave_record, container, false);
        context = getContext();

        ApiImplContext apiImplContext = apiImplContext();
        AuthManager authManager = apiImplContext.getApi(AuthManager.class);
        dictionary = apiImplContext.getApi(OptionProvider.class);
        mUserInterface = apiImplContext.getApi(ValueFormatter.class);

        user = authManager.getRequest();

        leaveRepository = repository(apiImplContext, AttendanceLeaveRecord.class);
        syncStore = entitySync(apiImplContext);

        initViews(view);

        return view;
    }

    /**
     * Consumes the back press and asks for confirmation while the form may hold unsaved input.
     * Returning false lets the default back handling run.
     */
    @Override
    public boolean onBackPressed() {
        if (confirmOnBack) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    /**
     * Only opens the save confirmation. The record is written later in onSaveConfirmed, so this
     * returns false without having saved anything.
     */
    @Override
    public boolean apply() {
        showSaveDialog();
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    private void initViews(View view) {
        view.findViewById(R.id.head_right_img)
                .setOnClickListener(this::openRecords);

        final SimpleDateFormat format = new SimpleDateFormat(getString(R.string.attendance_leave_date_format_ymd));

        startTimeView = view.findViewById(R.id.tv_start_time);
        final Spinner spinnerStartA = view.findViewById(R.id.tv_start_time_a);
        spinnerStartA.setSelection(0);
        spinnerStartA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerStartA.setSelection(i);
                // Android reports the initial spinner selection once the spinner is laid out.
                // Because startIndex starts at 0, that callback changes nothing. Only a real
                // change rebuilds the start time on the same day and recalculates the days.
                if (startIndex != i) {
                    startIndex = i;
                    startTime = buildTime(startTime, startIndex);
                    startTimeView.setText(format.format(startTime));
                    updateDays();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinnerStartA.setSelection(0);
            }
        });
        stopTimeView = view.findViewById(R.id.tv_stop_time);
        final Spinner spinnerStopA = view.findViewById(R.id.tv_stop_time_a);
        spinnerStopA.setSelection(0);
        spinnerStopA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerStopA.setSelection(i);
                if (stopIndex != i) {
                    stopIndex = i;
                    stopTime = buildTime(stopTime, stopIndex);
                    stopTimeView.setText(format.format(stopTime));
                    updateDays();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinnerStopA.setSelection(0);
            }
        });
        daysEdit = view.findViewById(R.id.tv_days);

        startTimeView.setOnClickListener(this::onStartTimeClick);
        stopTimeView.setOnClickListener(this::onStopTimeClick);

        // Both ends start as today's 00:00:01. With equal times updateDays would give 0.5, so that
        // value is written into the field directly here.
        Date now = new Date();
        startTime = buildTime(now, 0);
        stopTime = startTime;

        String timeText = format.format(startTime);
        startTimeView.setText(timeText);
        stopTimeView.setText(timeText);
        daysEdit.setText(String.valueOf(0.5f));

        reasonEdit = view.findViewById(R.id.et_reason);

        leaveTypeSpinner = view.findViewById(R.id.spinner_type);
        OptionAdapter adapterSpinner = new OptionAdapter(dictionary.get(PICK_LIST_SYSTEM_LEAVE_TYPE, null));
        leaveTypeSpinner.setAdapter(adapterSpinner);
        leaveTypeSpinner.setSelection(0);

        TextView nameView = view.findViewById(R.id.tv_name);
        nameView.setText(user.getUsername());
    }

    private void openRecords(View view) {
        this.loadFragment(new AttendanceLeaveRecordsFragment(), true);
    }

    private void onStopTimeClick(View view) {
        showDatePicker(SELECT_STOP_TIME);
    }

    private void onStartTimeClick(View view) {
        showDatePicker(SELECT_START_TIME);
    }

    /**
     * Keeps the calendar day of date and replaces the clock with 00:00:01 for index 0, or 12:00:01
     * for any other index. Milliseconds are not touched and carry over from date. Example:
     * 15:42:10.300 with index 1 becomes 12:00:01.300 on the same day.
     */
    private Date buildTime(Date date, int index) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        if (index == 0)
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        else
            calendar.set(Calendar.HOUR_OF_DAY, 12);

        return calendar.getTime();
    }

    /**
     * Opens a year-month-day picker whose allowed window depends on which end is being chosen. For
     * the start, the window ends at the current stop time and reaches a year back. For the stop,
     * it begins at the current start time and reaches a year ahead. The chosen date goes to
     * onDatePicked with the same tag.
     */
    private void showDatePicker(String selectTime) {
        Calendar calendar = Calendar.getInstance(); // 当前日期
        int year = calendar.get(Calendar.YEAR); // 获取年
        int month = calendar.get(Calendar.MONTH) + 1; // 获取月份，0表示1月份
        int day = calendar.get(Calendar.DATE); //获取当前天数
        int hour = calendar.get(Calendar.HOUR_OF_DAY); //获取小时

        Calendar selectedDate = Calendar.getInstance();// 系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        // Default window, kept only when the other end is null. It runs from year - 1 to year + 1
        // and uses the month, day and hour read above.
        startDate.set(year - 1, month, day, hour, 0);
        endDate.set(year + 1, month, day, hour, 0);

        switch (selectTime){
            case SELECT_START_TIME:
                if (stopTime != null) {
                    calendar.setTime(stopTime);
                    year = calendar.get(Calendar.YEAR); // 获取年
                    month = calendar.get(Calendar.MONTH); // 获取月份，0表示1月份
                    day = calendar.get(Calendar.DATE); //获取当前天数
                    hour = calendar.get(Calendar.HOUR_OF_DAY); //获取小时

                    selectedDate.setTime(stopTime);

                    startDate.set(year - 1, month, day, hour, 0);
                    endDate.set(year, month, day, hour, 0);
                }
                break;
            case SELECT_STOP_TIME:
                if (startTime != null) {
                    calendar.setTime(startTime);
                    year = calendar.get(Calendar.YEAR); // 获取年
                    month = calendar.get(Calendar.MONTH); // 获取月份，0表示1月份
                    day = calendar.get(Calendar.DATE); //获取当前天数
                    hour = calendar.get(Calendar.HOUR_OF_DAY); //获取小时

                    // Preselects the current stop time, so reopening the stop picker starts on the
                    // previous choice.
                    selectedDate.setTime(stopTime);

                    startDate.set(year, month, day, hour, 0);
                    endDate.set(year + 1, month, day, hour, 0);
                }
                break;
        }

        PickerOptions pickerOptions = new PickerOptions(2);
        pickerOptions.type = new boolean[]{true, true, true, false, false, false};
        pickerOptions.context = getContext();
        pickerOptions.labelYear = getString(R.string.year);
        pickerOptions.labelMonth = getString(R.string.month);
        pickerOptions.labelDay = getString(R.string.day);
        pickerOptions.labelHours = "";
        pickerOptions.labelMinutes = "";
        pickerOptions.labelSeconds = "";
        pickerOptions.isDialog = true; //是否显示为对话框样式
        pickerOptions.submitColor = Color.DKGRAY;
        pickerOptions.textSizeContent = 21;
        pickerOptions.date = selectedDate; //当前选中日期
        pickerOptions.startDate = startDate;
        pickerOptions.endDate = endDate;
        pickerOptions.decorView = null;
        pickerOptions.listener = (date, view) -> {
            onDatePicked(selectTime, date, view);
        };

        TimePickerImpl timePicker = new TimePickerImpl(pickerOptions);
        timePicker.show();
    }

    /**
     * Rebuilds the picked day with that end's current half-day index, so choosing a date keeps the
     * morning or afternoon set in the spinner. Either branch then feeds updateDays.
     */
    private void onDatePicked(String selectTime, Date date, View v) {
        final SimpleDateFormat format = new SimpleDateFormat(getString(R.string.attendance_leave_date_format_ymd));
        switch (selectTime) {
            case SELECT_START_TIME:
                startTime = buildTime(date, startIndex);
                startTimeView.setText(format.format(startTime));
                break;
            case SELECT_STOP_TIME:
                stopTime = buildTime(date, stopIndex);
                stopTimeView.setText(format.format(stopTime));
                break;
        }

        updateDays();
    }

    /**
     * Turns the span between start and stop into tenths of a day, adds five tenths and shows the
     * result in days. Example: if both ends are day 1 00:00:01, days is 0, then 5, shown as 0.5.
     * If the stop is day 2 12:00:01, the span is 129600000 ms, which is 15 tenths, then 20, shown
     * as 2.0.
     */
    private void updateDays() {

        if (startTime == null || stopTime == null)
            return;

        int days = 0;

        if (startTime.getTime() != stopTime.getTime()) {
            long range = stopTime.getTime() - startTime.getTime();

            days = (int) Math.round((double) range / 8640000);
        }

        // A count one below a multiple of 5 is bumped up. The span is rounded to the nearest
        // tenth, so a stop at 12:00:01.200 and a start at 00:00:01.500 give 43199700 ms, which
        // rounds to 5. A 23-hour span rounds to 10.
        if (((days + 5) % 5) == 4) {
            days++;
        }

        // Dividing by 10.0 turns the integer count of tenths into days with one fractional digit.
        days = days + 5;
        float fDays = (float) (days / 10.0);

        daysEdit.setText(String.valueOf(fDays));
    }

    /**
     * Checks type, start, stop, day count and reason in that order. It shows a toast for the first
     * failure and returns false. It returns true once the record and its sync task are stored,
     * and false if the database write fails.
     */
    private boolean saveRecord() {

        Option selectedType = (Option) leaveTypeSpinner.getSelectedItem();
        if (selectedType == null) {
            Toast.makeText(context, getString(R.string.select_attendance_leave_type), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Option values in this pick list must be integer strings. Otherwise Integer.valueOf
        // throws NumberFormatException, and nothing here catches it.
        int type = Integer.valueOf(selectedType.getValue());

        if (startTime == null) {
            Toast.makeText(context, getString(R.string.hint_select_leave_time_start), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (stopTime == null) {
            Toast.makeText(context, getString(R.string.hint_select_leave_time_end), Toast.LENGTH_SHORT).show();
            return false;
        }

        String daysString = daysEdit.getText().toString();
        if (daysString.isEmpty() || daysString.equals(".")) {
            Toast.makeText(context, getString(R.string.hint_input_leave_length), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A leading dot gets a 0 in front, so .5 becomes 0.5 before parsing.
        if (daysString.indexOf(".") == 0) {
            daysString = StringUtils4.concat("0.", daysString);
        }

        // Text ending in a dot is passed through StringUtils4.cut. The field is then set to the
        // normalised text, including any leading-zero change.
        if (daysString.indexOf(".") == daysString.length() - 1) {
            daysString = StringUtils4.cut(daysString, -2, 0);
        }
        daysEdit.setText(daysString);

        float days = Float.valueOf(daysString);
        // Zero in any spelling, such as 0, 0.0 or 00, parses to 0 and is refused with the length
        // hint.
        if (days == 0){
            Toast.makeText(context, getString(R.string.hint_input_leave_length), Toast.LENGTH_SHORT).show();
            return false;
        }

        String reason = reasonEdit.getText().toString();
        if (reason.isEmpty()) {
            Toast.makeText(context, getString(R.string.hint_input_leave_reason), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The loading dialog comes from BaseFragment. closeLoadingDialog below dismisses it after
        // a 2000 ms delay, on failure as well as on success.
        showLoadingDialog(getString(R.string.data_saving));

        AttendanceLeaveRecord record = new AttendanceLeaveRecord();
        record.reset(apiImplContext(), user);

        record.setStartTime(new java.sql.Timestamp(startTime.getTime()));
        record.setStopTime(new java.sql.Timestamp(stopTime.getTime()));
        record.setDays(days);
        record.setType(type);
        record.comments = reason;

        // The record is inserted first because the sync task needs its id. The sync task id
        // returned is then written back with an update limited to the syncTaskId field.
        try {
            record.id = leaveRepository.insert(record);
            record.syncTaskId = syncStore.insert(getString(R.string.sync_tag_attendance_leave_record), null, null, HttpMethod2.POST, "attendanceLeaveRecords", record.id);
            leaveRepository.update(record, "syncTaskId");
        } catch (SQLException e) {
            if(apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            closeLoadingDialog();
            return false;
        }

        closeLoadingDialog();

        return true;
    }

    /**
     * Confirming pops the fragment back stack directly and drops the form without saving.
     * Cancelling only closes the dialog.
     */
    @Override
    public void showCancelDialog(){
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getActivity());
        dialogBuilder.title = getString(R.string.MessageTips);
        dialogBuilder.message = getString(R.string.CancelTips);
        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = this::onCancelConfirmed;
        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();
        dialogBuilder.show();
    }

    public void showSaveDialog(){
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(context);
        dialogBuilder.title = getString(R.string.MessageTips);
        dialogBuilder.message = getString(R.string.SaveTips);
        dialogBuilder.positiveText = getString(android.R.string.ok);
        dialogBuilder.positiveListener = this::onSaveConfirmed;
        dialogBuilder.negativeText = getString(android.R.string.cancel);
        dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();
        dialogBuilder.show();
    }

    /**
     * A successful save clears confirmOnBack before calling the activity's back press, so that
     * press is not met by the cancel dialog again. If the save fails, the form stays as it is.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();

        if(saveRecord()) {
            confirmOnBack = false;

            BaseActivity activity = (BaseActivity) getActivity();
            if(activity != null){
                activity.onBackPressed();
            }
        }
    }

    /**
     * Leaves by popping the back stack of the hosting activity. Nothing entered is stored.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.getActivity().getSupportFragmentManager().popBackStack();
    }
}
