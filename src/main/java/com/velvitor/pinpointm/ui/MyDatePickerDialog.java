/*
 * Passes the context, the set listener and the initial year, month and day straight to
 * DatePickerDialog; as there, the month is zero-based.
 */
package com.velvitor.pinpointm.ui;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog DatePickerFragment shows.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }
}
