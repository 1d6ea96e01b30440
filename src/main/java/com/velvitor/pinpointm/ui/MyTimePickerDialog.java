/*
 * Hands the context, the listener, the initial hour and minute and the 24-hour choice straight to
 * TimePickerDialog, adding no behaviour of its own.
 */
package com.velvitor.pinpointm.ui;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker dialog TimePickerFragment shows.
 */
public class MyTimePickerDialog extends TimePickerDialog {

    public MyTimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
        super(context, listener, hour, minute, is24HourView);
    }
}
