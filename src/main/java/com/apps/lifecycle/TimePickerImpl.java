package com.apps.lifecycle;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One number wheel per column the options turn on, each followed by its label. OK hands the
 * picked value, kept inside the allowed range, to the listener; columns not shown keep the
 * start value's fields.
 */
public class TimePickerImpl extends TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    public final NumberPicker[] wheels = new NumberPicker[6];
    public DialogBuilder dialog;

    public TimePickerImpl(PickerOptions options) {
        super(options);
    }

    @Override
    public void show() {
        Calendar start = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        LinearLayout row = new LinearLayout(options.context);
        row.setGravity(Gravity.CENTER);
        String[] labels = {options.labelYear, options.labelMonth, options.labelDay,
                options.labelHours, options.labelMinutes, options.labelSeconds};
        for (int i = 0; i < 6; i++) {
            if (options.type == null || i >= options.type.length || !options.type[i]) continue;
            NumberPicker wheel = new NumberPicker(options.context);
            int min = i == 0 ? (options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900) : i == 2 ? 1 : 0;
            int max = i == 0 ? (options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100)
                    : i == 1 ? 11 : i == 2 ? 31 : i == 3 ? 23 : 59;
            wheel.setMinValue(min);
            wheel.setMaxValue(Math.max(min, max));
            if (i == 1) wheel.setFormatter(v -> String.valueOf(v + 1));
            wheel.setValue(Math.min(Math.max(start.get(FIELDS[i]), min), wheel.getMaxValue()));
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
            wheels[i] = wheel;
            row.addView(wheel);
            TextView label = new TextView(options.context);
            label.setText(labels[i]);
            if (options.textColor != 0) label.setTextColor(options.textColor);
            if (options.textSizeContent > 0) label.setTextSize(options.textSizeContent);
            row.addView(label);
        }
        fitDays();
        DialogBuilder.Builder builder = new DialogBuilder.Builder(options.context);
        builder.view = row;
        builder.positiveText = options.context.getString(android.R.string.ok);
        builder.positiveListener = (d, which) -> submit(start);
        builder.negativeText = options.context.getString(android.R.string.cancel);
        builder.negativeListener = (d, which) -> d.dismiss();
        dialog = builder.show();
        if (options.submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(options.submitColor);
        }
    }

    /** Limits the day wheel to the days of the picked month. */
    private void fitDays() {
        if (wheels[2] == null) return;
        Calendar c = value(options.date != null ? options.date : Calendar.getInstance(), false);
        wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The start value with the shown wheels' fields set; the day is taken last. */
    public Calendar value(Calendar start, boolean withDay) {
        Calendar c = (Calendar) start.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null && i != 2) c.set(FIELDS[i], wheels[i].getValue());
        }
        int day = withDay && wheels[2] != null ? wheels[2].getValue() : start.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    public void submit(Calendar start) {
        Calendar c = value(start, true);
        if (options.startDate != null && c.before(options.startDate)) c = (Calendar) options.startDate.clone();
        if (options.endDate != null && c.after(options.endDate)) c = (Calendar) options.endDate.clone();
        dismiss();
        if (options.listener != null) {
            options.listener.onDateSelected(c.getTime(), decorView != null ? decorView : wheelsView());
        }
    }

    private android.view.View wheelsView() {
        for (NumberPicker wheel : wheels) if (wheel != null) return (android.view.View) wheel.getParent();
        return null;
    }

    @Override
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
