package net.mivira.android.timesticker.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that edits only the date part of a caller-supplied Date; setAll must run before the
 * dialog is shown, since onCreateDialog reads mDate.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerListener listener;
    private Date mDate;

    //call setAll instead of class constructor
    public void setAll(Date date, DatePickerListener listener) {
        this.mDate = date;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the stored date as the initial date in the picker
        final Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Write the chosen date into the stored date and notify the listener
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        // Writes into the caller's Date instance instead of replacing it, so every holder of that
        // reference sees the change; the time of day is kept.
        mDate.setTime(c.getTimeInMillis());

        if(listener != null) listener.onDateSet(mDate);
    }

    public interface DatePickerListener {
        void onDateSet(Date date);
    }
}
