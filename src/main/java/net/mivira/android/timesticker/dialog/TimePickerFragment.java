package net.mivira.android.timesticker.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that edits only hour and minute of a caller-supplied Date; setAll must run before the
 * dialog is shown, since onCreateDialog reads mDate.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimePickerListener listener;
    private Date mDate;

    //call setAll instead of class constructor
    public void setAll(Date date, TimePickerListener listener) {
        this.mDate = date;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the stored time as the initial values for the picker
        final Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Write the chosen time into the stored date and notify the listener
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the time lands on the chosen minute, e.g. 14:05:37 picked as 09:30
        // becomes 09:30:00; milliseconds are left unchanged.
        c.set(Calendar.SECOND, 0);
        // Writes into the caller's Date instance; the calendar date itself is unchanged.
        mDate.setTime(c.getTimeInMillis());

        if(listener != null) listener.onTimeSet(mDate);
    }

    public interface TimePickerListener {
        void onTimeSet(Date date);
    }
}
