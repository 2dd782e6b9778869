/*
 * Shows leave records in a RecyclerView, one row per record with its type label, start and stop
 * times and number of days. The adapter keeps the caller's list itself, so that list's size and
 * order are the rows. Type codes become labels through the OptionProvider passed to setDictionary,
 * which must be set before a row with a non-null type is bound; the code-to-label table is read
 * from it once and then cached in typeLabels.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.lifecycle.OptionProvider;
import com.dranotix.android.patrol.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 巡护人员请销假记录
 */

public class LeaveRecordAdapter extends RecyclerView.Adapter<LeaveRecordAdapter.LeaveRecordViewHolder> {

    public List<AttendanceLeaveRecord> records;
    public Context context;

    public OptionProvider dictionary;

    public HashMap<String, String> typeLabels;

    public LeaveRecordAdapter(Context context, List<AttendanceLeaveRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Fills typeLabels on first use from the "system.leave.record.type" options, keyed by the
     * option value, so an int code 2 is looked up as "2". If the provider returns no options, the
     * map stays unset and loading is tried again on the next call.
     */
    private String getTypeLabel(int type) {
        if (null == typeLabels || typeLabels.isEmpty()) {
            Iterator<OptionProvider.Option> options = dictionary.get("system.leave.record.type", null);
            if (options != null) {
                typeLabels = new HashMap<>();
                while (options.hasNext()) {
                    OptionProvider.Option map = options.next();
                    String value = map.getValue();
                    String label = map.getLabel();
                    typeLabels.put(value, label);
                }
            }
        }
        // With no labels loaded the row shows "其他"; with labels loaded, a code that has no option
        // gives null.
        return null != typeLabels && !typeLabels.isEmpty() ? typeLabels.get(String.valueOf(type)) : "其他";
    }

    @Override
    public LeaveRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_leave_record, parent, false);
        return new LeaveRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LeaveRecordViewHolder holder, int position) {
        AttendanceLeaveRecord record = records.get(position);
        Integer type = record.getType();
        if (null != type) {
            String typeStr = getTypeLabel(type);
            holder.typeView.setText(typeStr);
        } else {
            holder.typeView.setText("");
        }
        // The pattern prints year, month and day with Chinese unit characters plus the AM/PM
        // marker, so no hour is shown; start and stop times must be non-null.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy年MM月dd日 a");
        holder.startTimeView.setText(format.format(new Date(record.getStartTime().getTime())));
        holder.stopTimeView.setText(format.format(new Date(record.getStopTime().getTime())));
        holder.daysView.setText(String.valueOf(record.getDays()));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class LeaveRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView typeView;
        public TextView startTimeView;
        public TextView stopTimeView;
        public TextView daysView;

        public LeaveRecordViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.item_leave_record_type);
            startTimeView = (TextView) itemView.findViewById(R.id.item_leave_record_start_time);
            stopTimeView = (TextView) itemView.findViewById(R.id.item_leave_record_stop_time);
            daysView = (TextView) itemView.findViewById(R.id.item_leave_record_days);
        }
    }

    public void setDictionary(OptionProvider dictionary) {
        this.dictionary = dictionary;
    }
}
