/*
 * Shows a time dialog seeded from the hour, minute and 24-hour flag in the fragment's arguments,
 * with its title and cancel label taken from app resources. It passes this fragment in as the time
 * listener.
 */
package com.velvitor.pinpointm.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.velvitor.pinpointm.R;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set before the dialog is created; a missing hour or minute reads as 0
        // and a missing is24HourView reads as false.
        Bundle dateArgs=this.getArguments();

        int hour = dateArgs.getInt("hour");
        int minute = dateArgs.getInt("minute");
        boolean is24HourView = dateArgs.getBoolean("is24HourView");

        // Create a new instance of MyTimePickerDialog and return it
        MyTimePickerDialog tpd= new MyTimePickerDialog(getActivity(), this, hour, minute, is24HourView);
        tpd.setTitle(getResources().getString(R.string.title_pick_time));
        // As in DatePickerFragment, the cast selects the listener-taking setButton overload and no
        // listener is attached.
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);

        return tpd;
    }
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }
}
