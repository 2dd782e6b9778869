package com.apps.lifecycle;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * What a TimePickerView shows: which of the year, month, day, hour, minute and second columns
 * (type), their labels, the start value (date), the allowed range, looks, and whom to tell.
 */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public final int pickerType;
    public Context context;
    public OnDateSelectListener listener;
    public boolean[] type = {true, true, true, false, false, false};
    public String labelYear, labelMonth, labelDay, labelHours, labelMinutes, labelSeconds;
    /** Start value; now when null. */
    public Calendar date;
    /** Allowed range; open at a null end. */
    public Calendar startDate, endDate;
    /** The view handed to the listener. */
    public View decorView;
    public boolean isDialog = true;
    public boolean cyclic;
    public boolean centerLabel;
    public int submitColor;
    public int textColor;
    public int textSizeContent;
    public float lineSpacing;
    public int startYear, startMonth, startDay, startHour, startMinute, startSecond;

    public PickerOptions(int pickerType) {
        this.pickerType = pickerType;
    }
}
