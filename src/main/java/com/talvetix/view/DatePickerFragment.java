package com.talvetix.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Displays a <code>DatePickerDialog</code> and notifies the registered
 * <code>DatePickerFragmentListener</code> when a date is selected.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public static DatePickerFragment newInstance(@StringRes int titleRes, int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle(4);
        args.putInt("titleResource", titleRes);
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        fragment.setArguments(args);

        return fragment;
    }

    private DatePickerFragmentListener _listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int titleResource = args.getInt("titleResource");
        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Year 0 means no date was given: the year and month are then today's. Month 0 is January
        // in Calendar numbering, so it is kept whenever a year is given. A day of 0 is today's.
        month = year == 0 ? c.get(Calendar.MONTH) : month;
        year = year == 0 ? c.get(Calendar.YEAR) : year;
        day = day == 0 ? c.get(Calendar.DAY_OF_MONTH) :day;

        // If a theme is defined, then that theme is applied by the wrapper context
        Context context = getTheme() == 0 ? getContext() : new ContextThemeWrapper(getContext(), getTheme());

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
        if (titleResource != 0) {
            dialog.setTitle(titleResource);
        }
        return dialog;
    }

    /**
     * The fragment is dismissed before the listener runs. The month passed on is zero-based.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        dismiss();

        if (_listener != null) {
            _listener.onDateSet(year, month, day);
        }
    }

    /**
     * This is a plain field, so a recreated fragment reports nothing until a listener is set
     * again.
     */
    public void setDatePickerFragmentListener(DatePickerFragmentListener l) {
        _listener = l;
    }
    public interface DatePickerFragmentListener {
        void onDateSet(int year, int month, int day);
    }
}
