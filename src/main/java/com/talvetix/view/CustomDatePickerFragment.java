/*
 * Shows a DatePicker inside an alert dialog. newInstance stores the start date, title, button
 * labels, theme and an allowed direction as fragment arguments. onCreateDialog rebuilds the picker
 * from those arguments and sets a maximum date for PAST or a minimum date for FUTURE. On the
 * positive button, it hands the picker's current year, month and day to the listener. The negative
 * button and cancellation are reported through separate listener methods. The listener is a plain
 * field, so it must be set again after the fragment is recreated.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomDatePickerFragment extends DialogFragment {
    private static final String ARG_THEME = "theme";
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE_RESOURCE = "positiveResource";
    private static final String ARG_NEGATIVE_RESOURCE = "negativeResource";
    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";
    /**
     * Key under which the TimeTravel choice is stored, by enum name.
     */
    private static final String ARG_TIME_TRAVEL = "greatScott";

    /**
     * Limits which dates the picker allows relative to the current moment: BOTH sets no limit,
     * PAST sets an upper bound and FUTURE sets a lower bound.
     */
    public enum TimeTravel {
        BOTH,
        PAST,
        FUTURE
    }

    private CustomDatePickerListener _listener;
    /**
     * Kept as a field so that the positive button's handler can read the picked date back.
     */
    private DatePicker _datePicker;

    /**
     * A theme of 0 makes onCreateDialog fall back to the fragment's own style.
     */
    public static CustomDatePickerFragment newInstance(@StringRes int titleRes, @StringRes int positiveRes, @StringRes int negativeRes, int year, int month, int day, @NonNull TimeTravel timeTravel) {
        return newInstance(0, titleRes, positiveRes, negativeRes, year, month, day, timeTravel);
    }

    /**
     * month goes straight to DatePicker.init and GregorianCalendar, so it is zero-based, with 0 as
     * January. Label resources of 0 fall back to the platform OK and Cancel labels.
     */
    public static CustomDatePickerFragment newInstance(@StyleRes int theme, @StringRes int titleRes, @StringRes int positiveRes, @StringRes int negativeRes, int year, int month, int day, @NonNull TimeTravel timeTravel) {
        CustomDatePickerFragment fragment = new CustomDatePickerFragment();
        Bundle args = new Bundle(8);
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        args.putInt(ARG_POSITIVE_RESOURCE, positiveRes);
        args.putInt(ARG_NEGATIVE_RESOURCE, negativeRes);
        args.putInt(ARG_THEME, theme);
        args.putString(ARG_TIME_TRAVEL, timeTravel.name());
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(@Nullable CustomDatePickerListener listener) {
        _listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt(ARG_YEAR);
        int month = args.getInt(ARG_MONTH);
        int day = args.getInt(ARG_DAY);
        int titleResource = args.getInt(ARG_TITLE);
        int positiveResource = args.getInt(ARG_POSITIVE_RESOURCE);
        int negativeResource = args.getInt(ARG_NEGATIVE_RESOURCE);
        int theme = args.getInt(ARG_THEME);
        // A theme given as an argument wins. Otherwise the style from setStyle is used, and if
        // that is also 0 the host context is used unwrapped.
        theme = theme == 0 ? getTheme() : theme;
        String timeTravelString = args.getString(ARG_TIME_TRAVEL);
        // newInstance always stores a constant's name; an absent value is treated as BOTH.
        TimeTravel timeTravel = timeTravelString == null ? TimeTravel.BOTH : TimeTravel.valueOf(timeTravelString);

        if (positiveResource == 0) { positiveResource = android.R.string.ok; }
        if (negativeResource == 0) { negativeResource = android.R.string.cancel; }

        // If a theme is defined, then that theme is applied by the wrapper context
        Context context = theme == 0 ? getContext() : new ContextThemeWrapper(getContext(), theme);
        // Create the DatePicker
        _datePicker = new DatePicker(context);
        // Below Android N, the picker is asked to show the spinners and the calendar together.
        // From N on, these calls are skipped and the picker keeps its default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // set display to the old spinner and calendar view
            _datePicker.setSpinnersShown(true);
            _datePicker.setCalendarViewShown(true);
        }
        // No change listener is attached, because the date is read back only when the positive
        // button is pressed.
        _datePicker.init(year, month, day, null);

        if (timeTravel != TimeTravel.BOTH) {
            Calendar now = Calendar.getInstance();
            Calendar setCalendar = new GregorianCalendar(year, month, day);
            if (timeTravel == TimeTravel.PAST) {
                // The date picker is being set to past, so set the dialog's max date
                setCalendar = setCalendar.after(now) ? setCalendar : now;
                _datePicker.setMaxDate(setCalendar.getTimeInMillis());
            } else {
                // The date picker is being set to future, so set the dialog's min date
                setCalendar = setCalendar.before(now) ? setCalendar : now;
                _datePicker.setMinDate(setCalendar.getTimeInMillis());
            }
        }

        AlertDialog.Builder builder   = new AlertDialog.Builder(context)
                .setView(_datePicker)
                .setPositiveButton(positiveResource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (_listener != null) {
                            // Reads the picker rather than the arguments, so the listener gets
                            // whatever date the user moved to; month is still zero-based.
                            _listener.onDateSelected(CustomDatePickerFragment.this, _datePicker.getYear(),
                                    _datePicker.getMonth(), _datePicker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(negativeResource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (_listener != null) {_listener.onNegativeButtonClick(CustomDatePickerFragment.this);}
                    }
                });

        // A title resource of 0 leaves the dialog untitled.
        if (titleResource != 0) { builder.setTitle(titleResource); }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling is reported apart from the negative button, which calls onNegativeButtonClick
        // instead.
        if (_listener != null) { _listener.onCancelled(this); }
    }

    public interface CustomDatePickerListener {
        void onDateSelected(CustomDatePickerFragment fragment, int year, int month, int day);
        void onNegativeButtonClick(CustomDatePickerFragment fragment);
        void onCancelled(CustomDatePickerFragment fragment);
    }
}
