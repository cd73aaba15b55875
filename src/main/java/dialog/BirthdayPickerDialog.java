package dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker used for a birthday or the date of a reported problem.
 */
public class BirthdayPickerDialog extends DatePickerDialog {

    public BirthdayPickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
