/*
 * Builds an alert dialog whose title, message and button labels are stored as fragment arguments
 * by the static factories, so they are still there when the fragment is recreated. onCreateDialog
 * reads those arguments and prefers a string over a resource id. It wires the positive button, and
 * the negative button when showCancel is set, to the registered listener. With no listener, either
 * button just dismisses the fragment. Cancelling the dialog is reported separately, to the cancel
 * listener. Both listeners are plain fields rather than arguments, so they must be set again on a
 * recreated instance.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Receives both button clicks; when it is null, a click only dismisses the fragment.
     */
    private AlertDialogFragmentListener _listener;
    /**
     * Is told only when the dialog is cancelled, not when one of its buttons is pressed.
     */
    private AlertDialogFragmentCancelListener _cancelListener;

    /**
     * A title resource of 0 means no title, because onCreateDialog skips setting a title of 0.
     */
    public static AlertDialogFragment newInstance(@StringRes int messageRes, boolean showCancel) {
        return newInstance(0, messageRes, showCancel);
    }

    public static AlertDialogFragment newInstance(@StringRes int titleRes, @StringRes int messageRes, boolean showCancel) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle(3);
        args.putInt("titleResource", titleRes);
        args.putInt("messageResource", messageRes);
        args.putBoolean("showCancel", showCancel);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * showCancel is derived from the negative label, so passing 0 for negativeStrRes hides the
     * cancel button. A positiveStrRes of 0 falls back to the platform OK label in onCreateDialog.
     */
    public static AlertDialogFragment newInstance(@StringRes int msgRes, @StringRes int positiveStrRes, @StringRes int negativeStrRes) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle(5);

        args.putInt("titleResource", 0);
        args.putInt("messageResource", msgRes);
        args.putBoolean("showCancel", negativeStrRes != 0);
        args.putInt("positiveResource", positiveStrRes);
        args.putInt("negativeResource", negativeStrRes);
        fragment.setArguments(args);

        return fragment;
    }

    public static AlertDialogFragment newInstance(String msg, @StringRes int positiveStrRes, @StringRes int negativeStrRes) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle(5);

        args.putInt("titleResource", 0);
        args.putString("messageString", msg);
        args.putBoolean("showCancel", negativeStrRes != 0);
        args.putInt("positiveResource", positiveStrRes);
        args.putInt("negativeResource", negativeStrRes);
        fragment.setArguments(args);

        return fragment;
    }

    public static AlertDialogFragment newInstance(@StringRes int titleRes, @StringRes int msgRes, @StringRes int positiveStrRes, @StringRes int negativeStrRes) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle(5);

        args.putInt("titleResource", titleRes);
        args.putInt("messageResource", msgRes);
        args.putBoolean("showCancel", negativeStrRes != 0);
        args.putInt("positiveResource", positiveStrRes);
        args.putInt("negativeResource", negativeStrRes);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null title string leaves titleResource unstored, and it reads back as 0, so the dialog
     * shows no title.
     */
    public static AlertDialogFragment newInstance(String messageString, boolean showCancel) {
        return AlertDialogFragment.newInstance(null, messageString, showCancel);
    }

    public static AlertDialogFragment newInstance(String titleString, String messageString, boolean showCancel) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle(3);
        args.putString("titleString", titleString);
        args.putString("messageString", messageString);
        args.putBoolean("showCancel", showCancel);
        fragment.setArguments(args);

        return fragment;
    }

    public static AlertDialogFragment newInstance(String titleString, String messageString, @StringRes int positiveStrRes, @StringRes int negativeStrRes) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle(5);

        args.putString("titleString", titleString);
        args.putString("messageString", messageString);
        args.putBoolean("showCancel", negativeStrRes != 0);
        args.putInt("positiveResource", positiveStrRes);
        args.putInt("negativeResource", negativeStrRes);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Keys that a factory did not store read back as 0, null or false, which the checks below
        // treat as absent.
        int titleRes = args.getInt("titleResource");
        String titleString = args.getString("titleString");
        int messageRes = args.getInt("messageResource");
        String messageString = args.getString("messageString");
        boolean showCancel = args.getBoolean("showCancel");
        // The getInt default covers factories that never store positiveResource. The next line
        // covers factories that store it as 0. Both cases end at the platform OK label.
        int positiveStrRes = args.getInt("positiveResource", android.R.string.ok);
        positiveStrRes = positiveStrRes == 0 ? android.R.string.ok : positiveStrRes;

        // A style set through setNormalTheme is applied by wrapping the context; with theme 0 the
        // host context is used as it is.
        Context context = getTheme() == 0? getContext() : new ContextThemeWrapper(getContext(), getTheme());
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton(positiveStrRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (_listener != null) {
                    // The listener receives this fragment, so one listener can tell several
                    // dialogs apart.
                    _listener.onAlertDialogPositiveButton(AlertDialogFragment.this);
                } else {
                    AlertDialogFragment.this.dismiss();
                }
            }
        });

        // A title string wins over a title resource, and the same order holds for the message
        // below.
        if (titleString != null) {
            builder.setTitle(titleString);
        } else if (titleRes != 0) {
            builder.setTitle(titleRes);
        }

        if (messageString != null) {
            builder.setMessage(messageString);
        } else if (messageRes != 0) {
            builder.setMessage(messageRes);
        }

        if (showCancel) {
            // The default applies only for the showCancel factories, which never store
            // negativeResource. The factories that do store it set showCancel only when it is
            // non-zero, so this call never receives 0 from them.
            builder.setNegativeButton(args.getInt("negativeResource", android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (_listener != null) {
                        _listener.onAlertDialogNegativeButton(AlertDialogFragment.this);
                    } else {
                        AlertDialogFragment.this.dismiss();
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled rather than closed by a button; with no cancel
        // listener, nothing further happens.
        if (_cancelListener != null) {
            _cancelListener.onCancelled(this);
        }
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog reads the style back
     * through getTheme. Returns this so that calls can be chained after a factory.
     */
    public AlertDialogFragment setNormalTheme(@StyleRes int style) {
        setStyle(STYLE_NORMAL, style);
        return this;
    }
    public void setAlertDialogFragmentListener(AlertDialogFragmentListener l) {
        _listener = l;
    }
    public void setAlertDialogFragmentCancelListener(AlertDialogFragmentCancelListener l) {
        _cancelListener = l;
    }
    public interface AlertDialogFragmentListener {
        void onAlertDialogPositiveButton(AlertDialogFragment fragment);
        void onAlertDialogNegativeButton(AlertDialogFragment fragment);
    }
    public interface AlertDialogFragmentCancelListener {
        void onCancelled(AlertDialogFragment fragment);
    }
}
