/*
 * Shows a date dialog seeded from the year, month and day in the fragment's arguments, with its
 * title and cancel label taken from app resources. It passes this fragment in as the date
 * listener.
 */
package com.velvitor.pinpointm.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.velvitor.pinpointm.R;

public class DatePickerFragment extends DialogFragment  implements DatePickerDialog.OnDateSetListener {


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set before the dialog is created; any missing key reads as 0.
        Bundle dateArgs=this.getArguments();

        int year = dateArgs.getInt("year");
        int month = dateArgs.getInt("month");
        int day = dateArgs.getInt("day");

        // Create a new instance of MyDatePickerDialog and return it
        MyDatePickerDialog dpd= new MyDatePickerDialog(getActivity(), this, year, month, day);
        dpd.setTitle(getResources().getString(R.string.title_pick_date));
        // The cast picks the listener-taking setButton overload; with no listener the cancel
        // button adds no callback of its own.
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);

        return dpd;
    }
    public void onDateSet(DatePicker view, int year, int month, int day) {

    }
}
