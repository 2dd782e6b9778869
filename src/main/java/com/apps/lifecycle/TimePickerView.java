package com.apps.lifecycle;

import android.view.View;

/**
 * A date and time picker shown as a dialog; see TimePickerImpl.
 */
public abstract class TimePickerView {
    public final PickerOptions options;
    /** The view handed to the listener; the options' decorView at first. */
    public View decorView;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        this.decorView = options.decorView;
    }

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();
}
