package com.apps.lifecycle;

import android.view.View;

import java.util.Date;

/**
 * Told the date and time picked in a TimePickerView, with the view the picker was opened for.
 */
public interface OnDateSelectListener {
    void onDateSelected(Date date, View view);
}
