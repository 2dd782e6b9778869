package com.apps.lifecycle;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogBuilderTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void buttonsCallTheirListenersAndUnsetButtonsStayHidden() {
        List<String> calls = new ArrayList<>();
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        builder.params.title = "Tips";
        builder.message = "Save?";
        builder.positiveText = "OK";
        builder.positiveListener = (d, w) -> calls.add("ok " + w);
        builder.setNegativeButton("Cancel", (d, w) -> calls.add("cancel " + w));
        DialogBuilder dialog = builder.show();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ok " + DialogInterface.BUTTON_POSITIVE), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timePickerHandsOnThePickedDayKeptInsideTheRange() {
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.MARCH, 10, 8, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(2020, Calendar.MARCH, 20);
        PickerOptions options = new PickerOptions(PickerOptions.TYPE_PICKER_TIME);
        options.context = activity;
        options.date = (Calendar) start.clone();
        options.startDate = start;
        options.endDate = end;
        List<Date> picked = new ArrayList<>();
        options.listener = (date, view) -> picked.add(date);
        TimePickerImpl picker = new TimePickerImpl(options);
        picker.show();

        picker.wheels[2].setValue(15);
        Button ok = picker.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        ShadowLooper.idleMainLooper();
        picker.show();
        picker.wheels[2].setValue(31);
        picker.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Calendar c = Calendar.getInstance();
        c.setTime(picked.get(0));
        assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
        c.setTime(picked.get(1));
        assertEquals(20, c.get(Calendar.DAY_OF_MONTH));
        assertFalse(picker.isShowing());
    }
}
