/*
 * Lets the signed-in user file an absence request by picking a date, one of their scheduled
 * shifts, a leave type from the option dictionary and a reason, then stores it locally and queues
 * it for upload. onCreate resolves the services, loads the user's schedules from the local store
 * and registers sync records for schedules and shift times; initViews then wires the spinners and
 * the date picker. Picking a date calls rebuildShiftList, which fills shiftNames and
 * filteredSchedules together, and submitAbsence later matches the chosen label back to a schedule.
 * Saving runs through apply, submitForm and submitAbsence, while back asks for confirmation before
 * popping.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.AttendanceAbsence;
import com.rallatra.patrol.AttendanceAbsenceApprove;
import com.rallatra.patrol.AttendanceSchedule;
import com.rallatra.patrol.AttendanceTime;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.OnDateSelectListener;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.OptionAdapter;
import com.apps.lifecycle.PickerOptions;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.TimePickerImpl;
import com.apps.lifecycle.ValueFormatter;
import com.dranotix.view.AppActionBar;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.SQLException;

public class AttendanceAbsenceFragment extends BaseFragment {
    /**
     * Option dictionary key whose entries fill the leave type spinner in initViews.
     */
    public static final String PICK_LIST_SYSTEM_LEAVE_TYPE = "system.absence.type";

    public static final String TAG = AttendanceLeaveRecordFragment.class.getSimpleName();

    public ImageView dateButton;
    public TextView nameText;
    public TextView dateText;
    public EditText reasonEdit;
    public Spinner typeSpinner;
    public Spinner shiftSpinner;

    public Date leaveDate;

    /**
     * Written by the type spinner listener, but submitAbsence reads the selected item from the
     * spinner itself rather than this index.
     */
    public int selectedTypeIndex;
    /**
     * Label chosen in the shift spinner, taken from shiftNames at the same position; submitAbsence
     * calls equals on it against the two placeholder texts.
     */
    public String shiftName;
    public String reason;

    public Context context;

    public AuthRequestInfo currentUser;

    public EntityStore<AttendanceAbsence> absenceRepository;
    public EntityStore<AttendanceTime> shiftRepository;
    public EntityStore<AttendanceSchedule> scheduleRepository;

    public SyncRecordStore entitySync;

    public ShiftNameAdapter shiftAdapter;
    /**
     * Labels shown by shiftAdapter, which holds this same list. Once rebuildShiftList has found
     * any schedule, index 0 is the placeholder, so label i+1 pairs with filteredSchedules entry i.
     */
    public List<String> shiftNames;
    /**
     * Every schedule of the current user in the local store, ordered by time; read once in
     * onCreate and not reloaded afterwards.
     */
    public List<AttendanceSchedule> schedules;
    /**
     * Subset of schedules kept for the chosen date, rebuilt in place by rebuildShiftList and
     * searched by label on submit.
     */
    public List<AttendanceSchedule> filteredSchedules;

    public OptionProvider dictionary;

    public ValueFormatter mUserInterface = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        ApiImplContext context = apiImplContext();

        AuthManager authManager = context.getApi(AuthManager.class);

        dictionary = context.getApi(OptionProvider.class);

        mUserInterface = context.getApi(ValueFormatter.class);

        // 获取当前登录用户信息
        currentUser = authManager.getRequest();


        // These must be set before loadSchedules below, which queries scheduleRepository filtered
        // by currentUser's id.
        this.absenceRepository = BaseFragment.repository(context, AttendanceAbsence.class);
        this.shiftRepository = BaseFragment.repository(context, AttendanceTime.class);
        this.scheduleRepository = BaseFragment.repository(context, AttendanceSchedule.class);
        BaseFragment.repository(context, AttendanceAbsenceApprove.class);
        this.entitySync = BaseFragment.entitySync(context);

        // 初始化数据
        schedules = loadSchedules();
        filteredSchedules = new ArrayList<>();
        // Only queues sync records; schedules was already read from the local store above and is
        // not refreshed by these calls.
        syncAttendanceSchedules(context);
        syncAttendanceTimes(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_absence, container, false);
        initViews(view);
        return view;
    }

    //region 视图初始化
    private void initViews(View view) {
        AppActionBar actionBar = view.findViewById(R.id.action_bar);

        dateButton = view.findViewById(R.id.head_right_img);
        dateButton.setImageResource(R.mipmap.ic_date);
        // The header image opens AttendanceAbsencesFragment, which lists this user's stored
        // requests.
        dateButton.setOnClickListener(this::openAbsenceList);

        // 日期选择
        dateText = view.findViewById(R.id.tv_time);
        dateText.setOnClickListener(this::showDatePicker);

        // 原因输入
        reasonEdit = view.findViewById(R.id.et_reason);

        // 类型选择
        typeSpinner = view.findViewById(R.id.spinner_type);
        // Leave types come from the option dictionary. submitAbsence casts the selected item to
        // OptionProvider.Option and parses its value as an integer.
        OptionAdapter spinnerAdapter = new OptionAdapter(dictionary.get(PICK_LIST_SYSTEM_LEAVE_TYPE, null));
        typeSpinner.setAdapter(spinnerAdapter);
        typeSpinner.setSelection(0);
        typeSpinner.setSelection(0);
        // The listener stores the position, and onNothingSelected falls back to the first option.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                typeSpinner.setSelection(position);
                selectedTypeIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                typeSpinner.setSelection(0);
            }
        });

        // 班次选择
        shiftSpinner = view.findViewById(R.id.spinner_shift);
        String[] items = new String[]{"未选择", "上午", "中午", "下午","白天","晚上"};
        ArrayAdapter<String> shiftAdapter2 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        shiftAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shiftSpinner.setAdapter(shiftAdapter);
        shiftSpinner.setSelection(0);

        // The position indexes shiftNames directly, which lines up because shiftAdapter wraps that
        // same list.
        shiftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shiftSpinner.setSelection(position);
                shiftName=shiftNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                shiftSpinner.setSelection(0);
            }
        });


        // 当前用户
        nameText = view.findViewById(R.id.tv_name);
        nameText.setText(currentUser.getUsername());

        // 初始化班次数据结构
        shiftNames = new ArrayList<>();
        // Until a date is picked, the spinner offers only this placeholder, so a submit stops at
        // the date or shift check.
        shiftNames.add("未选择");

        // 初始化适配器
        shiftAdapter = new ShiftNameAdapter(context, shiftNames);
        shiftAdapter.notifyDataSetChanged();
        shiftSpinner.setAdapter(shiftAdapter);
        shiftSpinner.setSelection(0);

    }


    //endregion
    //region 列表管理
    private List<AttendanceSchedule> loadSchedules() {
        // Collects every schedule whose attendant equals the current user's id, ascending by time,
        // by draining the store's iterator into a new list.
        List<AttendanceSchedule> schedules = new ArrayList<>();
        ApiImplContext context = apiImplContext();
        Query query = context.getService(Query.class);
        query.and("attendant", Query.Condition.Operator.EQ, currentUser.getUserId());

        query.orderBy("time", Query.Order.Direction.ASC);
        Iterator<AttendanceSchedule> results = scheduleRepository.get(query);
        while (results.hasNext()) {
            schedules.add(results.next());
        }
        return schedules;
    }

    private void openAbsenceList(View view) {
        loadFragment(new AttendanceAbsencesFragment(), true);
    }

    private void removeCurrentFragment() {
        // Pops through the fragment's own manager once a submit has succeeded.
        getFragmentManager().popBackStack();
    }

    //endregion
    //region 表单提交
    private void submitForm() {
        // When submitAbsence returns true, the record is already stored; on false, its own toast
        // has explained why and the form stays open.
        boolean valid = submitAbsence();

        if (!valid) {
            closeLoadingDialog();
            return;
        }

        showLoadingDialog("正在提交申请...");

        closeLoadingDialog();
        removeCurrentFragment();
    }

    /**
     * Checks run in this order: date, shift, type, reason. The first missing one shows a toast and
     * returns false before anything is stored. Once validation passes, it returns true unless the
     * insert throws SQLException, in which case a toast is shown and it returns false.
     */
    private boolean submitAbsence() {
        // The submission timestamp and the signer's id and name are filled before validation; the
        // object is simply dropped if a check fails.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        AttendanceAbsence absence = new AttendanceAbsence();
        absence.setDatetime(now);
        absence.signature = currentUser.getUserId();
        absence.signatory = currentUser.getUsername();
        if (leaveDate == null) {
            Toast.makeText(context,"请选择请假时间", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            // Converts to java.sql.Date, keeping the same millisecond value.
            absence.setDate(new java.sql.Date(leaveDate.getTime()));
        }
        // "未选择" is the placeholder at index 0, and "没有班次" is the only entry when no schedule
        // matched the date.
        if (shiftName.equals("未选择")) {
            Toast.makeText(context,"请选择班次", Toast.LENGTH_SHORT).show();
            return false;
        }else if(shiftName.equals("没有班次")){
            Toast.makeText(context,"没有班次，无法请假", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            absence.setTimeLabel(shiftName);
        }
        OptionProvider.Option selectedOption=(OptionProvider.Option) typeSpinner.getSelectedItem();
        if(selectedOption==null){
            Toast.makeText(context,getString(R.string.select_attendance_leave_type), Toast.LENGTH_SHORT).show();

            return false;
        }else{
            // The option value is parsed as a decimal integer; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            absence.setType(Integer.valueOf(Integer.valueOf(selectedOption.getValue())));
        }

        reason=reasonEdit.getText().toString();
        if(!reason.isEmpty()){
            absence.comments = reason;
        }else{
            Toast.makeText(context,"请输入请假原因", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 获取选中的班次并预加载关联数据
        absence.setApproved("null");
        AttendanceSchedule selectedShift = null;

        // Matches by label, and the loop never breaks, so with duplicate labels the last matching
        // schedule wins.
        for (int i = 0; i < filteredSchedules.size(); i++) {
            if(filteredSchedules.get(i).getTimeLabel().equals(shiftName)){
                selectedShift =filteredSchedules.get(i);
            }
        }
        AttendanceTime shift=null;
        if(selectedShift!=null){
            // The schedule's time field is looked up as the syncId of an AttendanceTime; each link
            // is set only when its lookup found something.
            shift=shiftRepository.findBy("syncId",selectedShift.getTime());
        }

        if (selectedShift != null) {
            // 设置关联实体的UUID
            absence.setSchedule(selectedShift.syncId);
            if (shift != null) {
                absence.setTime(shift.syncId);
            }
        }

        absence.bindAbsence(apiImplContext(), currentUser);


        try {
            // The insert comes first so its id exists for the sync record, which POSTs to
            // attendanceAbsences. After that, only the syncTaskId column is written back, and a
            // SQLException from any of these three calls lands in the catch below.
            absence.id = absenceRepository.insert(absence);
            absence.syncTaskId=entitySync.insert(
                    getString(R.string.sync_tag_attendance_absence),
                    null,
                    null,
                    HttpClient.HttpMethod2.POST,
                    "attendanceAbsences",
                    absence.id
            );
            absenceRepository.update(absence,"syncTaskId");
        } catch (SQLException e) {
            // The exception goes to the debug log only when debugging is enabled; the user always
            // gets the failure toast.
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            Toast.makeText(context,"提交失败", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // ShiftNameAdapter内部类
    public static class ShiftNameAdapter extends BaseAdapter {

        /**
         * String list adapter drawing each row with item_string. It keeps the caller's list
         * itself, not a copy, so callers edit that list and then call notifyDataSetChanged.
         */
        public Context context;
        public List<String> items;

        public ShiftNameAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
            LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since plain strings carry no key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row gets a ViewHolder, which tags itself onto the view in its constructor; a
            // recycled row gets it back with getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_string, null);
                holder = new ViewHolder(convertView);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setText(items.get(position));
            return convertView;
        }

        /**
         * Caches the row's content TextView so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView content;

            public ViewHolder(View view) {
                content = view.findViewById(R.id.content);
                view.setTag(this);
            }
        }
    }
    //endregion

    @Override
    public boolean onBackPressed() {
        // Consumes back and only shows the dialog; the fragment is popped only if the user
        // confirms in onExitConfirmed.
        showExitConfirm();
        return true;
    }

    @Override
    public boolean apply() {
        // Runs the whole submit flow and returns false whether or not the submission succeeded.
        submitForm();
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }
    private void showExitConfirm() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.CancelTips);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = this::onExitConfirmed;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();

        builder.show();
    }
    private void showDatePicker(View view) {
        // The picker shows year, month and day only, since just the first three type flags are
        // set, and it opens on the current moment.
        Calendar calendar = Calendar.getInstance();
        Calendar selectedDate =  Calendar.getInstance();

        //开始时间 //终止时间 //设置时间范围
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // The range ends on day 30 of December of the year after the current one; set changes only
        // the date fields, so time of day comes from getInstance.
        startDate.set(2010, Calendar.JANUARY, 1);
        endDate.set(calendar.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 30);

        PickerOptions pvOptions = new PickerOptions(2);
        pvOptions.type = new boolean[]{true, true, true, false, false, false};
        pvOptions.context = getContext();

        pvOptions.labelYear = "年";
        pvOptions.labelMonth = "月";
        pvOptions.labelDay = "日";
        pvOptions.labelHours = "";
        pvOptions.labelMinutes = "";
        pvOptions.labelSeconds = "";

        pvOptions.centerLabel = true;
        pvOptions.textColor = 0xFF444444;
        pvOptions.textSizeContent = 21;
        pvOptions.date = selectedDate;
        pvOptions.startDate = startDate;
        pvOptions.endDate = endDate;
        pvOptions.decorView = null;
        pvOptions.listener = new OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date, View v) {
                // Keeps the chosen Date for submitAbsence, shows it in Chinese form, then rebuilds
                // the shift choices for that day.
                leaveDate=date;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String selectedDate=format.format(date);
                dateText.setText(toChineseDate(selectedDate));
                rebuildShiftList();
            }
        };
        TimePickerImpl date = new TimePickerImpl(pvOptions);
        date.show();
    }
    /**
     * Splits a yyyy-MM-dd string on hyphens and appends 年, 月 and 日 after the three parts; input
     * with fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public String toChineseDate(String str) {
        String[] temp = str.split("-");
        StringBuffer buffer = new StringBuffer();
        buffer.append(temp[0]).append("年").append(temp[1]).append("月").append(temp[2]).append("日");
        return buffer.toString();
    }


    private void rebuildShiftList() {
        // Both lists are cleared together and filled in step, so the label at spinner position i+1
        // belongs to filteredSchedules entry i.
        shiftNames.clear();
        filteredSchedules.clear();

        // 格式化选择的日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(leaveDate);

        // 过滤对应日期的班次
        for (int i = 0; i < schedules.size(); i++) {
            AttendanceSchedule schedule = schedules.get(i);

            // A schedule is kept only when compareTo returns -1. For example, a start at 1000 ms
            // against a leaveDate at 2000 ms gives -1 and is listed, while equal instants give 0
            // and are skipped.
            if (schedule.getStart().compareTo(leaveDate)==-1) {
                shiftNames.add(schedule.getTimeLabel());
                filteredSchedules.add(schedule);
            }
        }
        // With no match, the list holds only "没有班次", which submitAbsence rejects; otherwise the
        // placeholder goes in front.
        if (shiftNames.size() == 0) {
            shiftNames.add("没有班次");
        } else {
            shiftNames.add(0, "未选择"); // 插入默认选项到列表头部
        }

        shiftAdapter.notifyDataSetChanged();
        // Resetting the adapter and selection returns the spinner to position 0, so any earlier
        // shift choice has to be made again.
        shiftSpinner.setAdapter(shiftAdapter);
        shiftSpinner.setSelection(0);
    }


    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Pops through the activity's support fragment manager after the user confirms leaving.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    // 同步班次时间段信息

    public void syncAttendanceTimes(ApiImplContext api) {
        // Registers a sync record for AttendanceTime with no filter, ordered only by label; a
        // SQLException is swallowed and logged only in debug mode.
        String entityName = shiftRepository.getSchema().name();
        Query query = api.getService(Query.class);

        query.orderBy("label", Query.Order.Direction.ASC);
        try{
            entitySync.insert(
                    getString(R.string.sync_tag_attendance_time),
                    null,
                    null,
                    entityName,
                    query.getCondition(),
                    query.getSortOrder()
            );
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }

    }

    // 同步班次安排信息

    public void syncAttendanceSchedules(ApiImplContext api) {
        // Works like syncAttendanceTimes, but limited to schedules whose attendant is the current
        // user and ordered by timeLabel, so currentUser must already be set.
        String entityName = scheduleRepository.getSchema().name();
        Query query = api.getService(Query.class);

        query.and("attendant", Query.Condition.Operator.EQ, currentUser.getUserId());

        query.orderBy("timeLabel", Query.Order.Direction.ASC);

        try{
            entitySync.insert(
                    getString(R.string.sync_tag_attendance_schedule),
                    null,
                    null,
                    entityName,
                    query.getCondition(),
                    query.getSortOrder()
            );
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }

    }
}
