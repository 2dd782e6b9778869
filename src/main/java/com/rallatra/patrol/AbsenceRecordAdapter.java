/*
 * Binds a list of absence records to RecyclerView rows. Each row shows the approval state as
 * coloured text on a matching border, the record's time label, a type label looked up in an option
 * dictionary, and the date. The framework calls the generic onBindViewHolder, which casts the
 * holder and forwards it to the typed overload. setDictionary must be called before the first row
 * is bound, because the type lookup reads the dictionary whenever its label map is still missing
 * or empty.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 【缺勤记录Adapter】
 */
public class AbsenceRecordAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate rows and to fetch colours and drawables while binding.
     */
    public Context context;
    /** 缺勤记录列表 */
    public List<AttendanceAbsence> records;
    /** 字典 */
    public OptionProvider dictionary;
    /**
     * Maps an option value to its label. It is built on first use from the dictionary and stays
     * null if the dictionary returns no options.
     */
    public HashMap<String, String> typeLabels;

    /**
     * The list is stored as given, so rows and the item count follow whatever that list holds at
     * bind time.
     */
    public AbsenceRecordAdapter(Context context, List<AttendanceAbsence> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 创建item view
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.item_absence, parent, false);
        return new RecordViewHolder(view);
    }

    /**
     * 数据绑定
     * @param holder 视图holder
     * @param position 项索引
     */
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        AttendanceAbsence record = this.records.get(position);
        // Approval is compared as text. The literal string "null" (not yet handled) and "false"
        // both get the red style, and "true" gets the green style.
        if (record.getApproved().equals("null")) { // 未处理
            holder.approvedText.setText("未处理");
            holder.approvedText.setTextColor(this.context.getResources().getColor(R.color.red_disagree));
            holder.approvedText.setBackground(this.context.getResources().getDrawable(R.drawable.border_red));
        } else if (record.getApproved().equals("false")) { // 未通过
            holder.approvedText.setText("未通过");
            holder.approvedText.setTextColor(this.context.getResources().getColor(R.color.red_disagree));
            holder.approvedText.setBackground(this.context.getResources().getDrawable(R.drawable.border_red));
        } else if (record.getApproved().equals("true")) { // 已通过
            holder.approvedText.setText("已通过");
            holder.approvedText.setTextColor(this.context.getResources().getColor(R.color.green_agree));
            holder.approvedText.setBackground(this.context.getResources().getDrawable(R.drawable.border_green));
        }
        holder.labelText.setText(record.getTimeLabel());
        // The int type becomes a string key, so type 3 is looked up as "3".
        holder.typeText.setText(getTypeLabel(record.getType()));
        holder.dateText.setText(formatDate(record.getDate()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((RecordViewHolder) holder, position);
    }

    /**
     * Returns "其他" when no labels could be loaded. A missing or empty map is rebuilt on each call
     * until the dictionary supplies options.
     */
    private String getTypeLabel(int type) {
        if (this.typeLabels == null || this.typeLabels.isEmpty()) {
            Iterator<OptionProvider.Option> options = this.dictionary.get("system.absence.type", null);
            if (options != null) {
                this.typeLabels = new HashMap<>();
                while(options.hasNext()) {
                    OptionProvider.Option option = options.next();
                    this.typeLabels.put(option.getValue(), option.getLabel());
                }
            }
        }
        return (this.typeLabels != null && !this.typeLabels.isEmpty()) ? this.typeLabels.get(String.valueOf(type)) : "其他";
    }
    
    private String formatDate(Date date) {
        // A new formatter is made on each call, so no formatter instance is shared between calls.
        // The output has day precision in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @Override
    public int getItemCount() {
        // The count is exactly the size of the records list, with no extra header or footer rows.
        return this.records.size();
    }

    /**
     * 缺勤记录Item，继承RecyclerView的ViewHolder
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        /** 处理状态 */
        public TextView approvedText;
        /** 缺勤日期 */
        public TextView dateText;
        /** 名称 */
        public TextView labelText;
        /** 缺勤类型 */
        public TextView typeText;

        public RecordViewHolder(View view) {
            super(view);
            approvedText = (TextView) view.findViewById(R.id.record_approved);
            dateText = (TextView) view.findViewById(R.id.record_date);
            labelText = (TextView) view.findViewById(R.id.record_label);
            typeText = (TextView) view.findViewById(R.id.record_type);
        }
    }

    /**
     * 设置字典提供者
     * @param dictionary 字典提供者
     */
    public void setDictionary(OptionProvider dictionary) {
        this.dictionary = dictionary;
    }
}
