/*
 * Shows a list of strings in an AlertDialog as a plain list, a single-choice list or a
 * multi-choice list, and reports row taps and button presses to listeners that the host sets. A
 * static factory stores title, message, items and flags in the arguments. onCreateDialog reads
 * them back each time the dialog is built, sets the mode flags and seeds the selection state. The
 * fragment is itself the click listener for rows, checkboxes and buttons, so onClick routes each
 * event by button code and then by mode.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice rows use their own anonymous listener instead, so only buttons reach onClick in
 * that mode.
 */
public class ListDialogFragment extends DialogFragment implements OnClickListener, OnMultiChoiceClickListener {

    private static final String TAG = ListDialogFragment.class.getSimpleName();

    /**
     * Nothing restores these listeners from the arguments; only the setters assign them, so each
     * is null until the host sets it.
     */
    private ListDialogFragmentListener _listener;
    private ListDialogFragmentMultiChoiceListener _multiChoiceListener;
    private ListDialogCancelListener _cancelListener;

    /**
     * Row indexes checked in multi-choice mode: the initially checked rows in ascending order,
     * then each later check appended. It is rebuilt on each onCreateDialog and allocated only in
     * multi-choice mode.
     */
    private ArrayList<Integer> _selectedItems;

    private boolean _isMultiChoice;
    private boolean _isSingleChoice;
    /**
     * False by default, so the dialog ignores outside touches unless
     * setCanceledOnTouchOutside(true) is called.
     */
    private boolean _canceledOnTouchOutside;
    /**
     * Starts as the checkedItem argument and follows each single-choice tap.
     */
    private int _selectedItem;

    private boolean _closeOnSelection;

    public interface ListDialogFragmentListener {
        void onListItemSelected(ListDialogFragment fragment, int which);
    }

    /**
     * Row taps in plain-list mode and closing single-choice taps still reach onListItemSelected;
     * only button presses are diverted to these methods.
     */
    public interface ListDialogFragmentListener2 extends ListDialogFragmentListener {
        void onListDialogPositiveButton(ListDialogFragment fragment);
        void onListDialogNegativeButton(ListDialogFragment fragment);
    }

    public interface ListDialogFragmentMultiChoiceListener {
        void onListItemsSelected(ListDialogFragment fragment, List<Integer> selectedItems);
    }

    /**
     * Called on a real cancel and also from onClick for the negative button, where it takes
     * precedence over ListDialogFragmentListener2.
     */
    public interface ListDialogCancelListener {
        void onCancel(ListDialogFragment fragment);
    }

    /**
     * The Bundle sizes are only initial capacities. With no title string stored, titleResource
     * must be nonzero for a title to show, because 0 is read as unset.
     */
    public static ListDialogFragment newInstance(@StringRes int titleResource, String[] items, boolean showCancel) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(3);
        args.putInt("titleResource", titleResource);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    /**
     * This is the only factory that stores the two button resources. showCancel is absent here, so
     * getBoolean yields false and only these two buttons appear.
     */
    public static ListDialogFragment newInstance(@StringRes int titleResource, String[] items,
            @StringRes int positiveResource, @StringRes int negativeResource) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(4);
        args.putInt("titleResource", titleResource);
        args.putStringArray("items", items);
        args.putInt("positiveResource", positiveResource);
        args.putInt("negativeResource", negativeResource);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    public static ListDialogFragment newInstance(@StringRes int titleResource, @StringRes int messageResource,
            String[] items, boolean showCancel) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(4);
        args.putInt("titleResource", titleResource);
        args.putInt("messageResource", messageResource);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    /**
     * Example: for newInstance("Pick", items, true), titleResource is absent and getInt gives 0,
     * so onCreateDialog falls through to the title string and sets "Pick".
     */
    public static ListDialogFragment newInstance(String title, String[] items, boolean showCancel) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(3);
        args.putString("title", title);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    public static ListDialogFragment newInstance(String title, String message, String[] items, boolean showCancel) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(4);
        args.putString("title", title);
        args.putString("message", message);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    /**
     * checkedItems is indexed like items and seeds both the checkboxes and _selectedItems; null
     * leaves _selectedItems empty.
     */
    public static ListDialogFragment newMultiChoiceInstance(@StringRes int titleResource, String[] items,
            boolean[] checkedItems, boolean showCancel) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(5);
        args.putInt("titleResource", titleResource);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        args.putBoolean("multiChoice", true);
        args.putBooleanArray("checkedItems", checkedItems);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    /**
     * If OK is pressed with no tap, checkedItem is the value reported, so -1 would be reported as
     * is.
     */
    public static ListDialogFragment newSingleChoiceInstance(@StringRes int titleResource, String[] items,
            int checkedItem, boolean closeOnSelection, boolean showCancel) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle(6);
        args.putInt("titleResource", titleResource);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        args.putBoolean("singleChoice", true);
        args.putBoolean("closeOnSelection", closeOnSelection);
        args.putInt("checkedItem", checkedItem);
        listDialogFragment.setArguments(args);
        return listDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A missing key reads as false or 0, which the code treats as unset, giving plain-list
        // mode and no title or message resource.
        _isMultiChoice = args.getBoolean("multiChoice", false);
        _isSingleChoice = args.getBoolean("singleChoice", false);

        int titleResource = args.getInt("titleResource");
        int messageResource = args.getInt("messageResource");

        Log.d(TAG, "onCreateDialog: multiChoice = " + this._isMultiChoice);

        Context context = null;
        // getTheme() is 0 unless setNormalTheme ran before the dialog was built.
        if (getTheme() == 0) {
            context = getContext();
        } else {
            context = new ContextThemeWrapper(getContext(), getTheme());
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (_isMultiChoice) {

            boolean[] checkedItems = args.getBooleanArray("checkedItems");
            CharSequence[] strings = args.getStringArray("items");

            this._selectedItems = new ArrayList<>(strings == null ? 0 : strings.length);
            if (checkedItems != null) {
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        this._selectedItems.add(i);
                    }
                }
            }

            // OK reaches onClick, which reports _selectedItems unless _listener is a
            // ListDialogFragmentListener2, which takes the press instead.
            builder.setMultiChoiceItems(strings, checkedItems, this).setPositiveButton(android.R.string.ok, this);

        } else if (this._isSingleChoice) {

            this._selectedItem = args.getInt("checkedItem");
            this._closeOnSelection = args.getBoolean("closeOnSelection");

            builder.setSingleChoiceItems(args.getStringArray("items"), this._selectedItem, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _selectedItem = which;
                    if (_closeOnSelection) {
                        if (_listener != null) {
                            _listener.onListItemSelected(ListDialogFragment.this, which);
                        }
                        // dismiss() closes the dialog without cancelling it, so the cancel
                        // listener is not called.
                        ListDialogFragment.this.dismiss();
                    }
                }
            });
            // Without closeOnSelection a tap only records the index, so OK is what reports the
            // choice.
            if (!this._closeOnSelection) {
                builder.setPositiveButton(android.R.string.ok, this);
            }

        } else {
            builder.setItems(args.getStringArray("items"), this);
        }

        if (titleResource != 0) {
            builder.setTitle(titleResource);
        } else if (args.containsKey("title")) {
            builder.setTitle(args.getString("title"));
        }

        if (messageResource != 0) {
            builder.setMessage(messageResource);
        } else if (args.containsKey("message")) {
            builder.setMessage(args.getString("message"));
        }

        if (args.getBoolean("showCancel")) {
            builder.setNegativeButton(android.R.string.cancel, this);
        }

        if (args.containsKey("positiveResource")) {
            builder.setPositiveButton(args.getInt("positiveResource"), this);
        }

        // This runs after the Cancel step, so a negativeResource replaces the Cancel button on the
        // builder.
        if (args.containsKey("negativeResource")) {
            builder.setNegativeButton(args.getInt("negativeResource"), this);
        }

        final Dialog dialog = builder.create();
        // The stored flag is applied here, so a value set before the dialog existed still takes
        // effect.
        dialog.setCanceledOnTouchOutside(this._canceledOnTouchOutside);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "onCancel");
        super.onCancel(dialog);

        if (this._cancelListener != null) {
            this._cancelListener.onCancel(this);
        }

    }

    /**
     * Checked in order: negative, then positive for ListDialogFragmentListener2, then the mode. A
     * ListDialogFragmentListener2 receives only the button event, never the selection. In
     * single-choice mode this runs only for buttons, so the stored _selectedItem is reported. In a
     * plain list, which is the tapped row index; a button there reports no row.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button is checked first, so no mode branch sees it. With no cancel listener
        // and a plain ListDialogFragmentListener, the press is reported to nobody.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (_cancelListener != null) {
                _cancelListener.onCancel(this);
            } else if (_listener instanceof ListDialogFragmentListener2) {
                ((ListDialogFragmentListener2) _listener).onListDialogNegativeButton(this);
            }
        } else if (_listener instanceof ListDialogFragmentListener2 && (which == DialogInterface.BUTTON_POSITIVE)) {
            ((ListDialogFragmentListener2) _listener).onListDialogPositiveButton(this);
        } else if (_isMultiChoice) {
            if (_multiChoiceListener != null) {
                // The live list is passed, not a copy.
                _multiChoiceListener.onListItemsSelected(this, _selectedItems);
            }
        } else if (_isSingleChoice) {
            if (_listener != null) {
                // Example: with checkedItem 2, the user taps row 4 and then OK, so _selectedItem
                // is 4 and onListItemSelected(this, 4) is called.
                _listener.onListItemSelected(this, _selectedItem);
            }
        } else {
            // A button's which is negative and names no row.
            if (_listener != null && which >= 0) {
                _listener.onListItemSelected(this, which);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // This callback is attached only in multi-choice mode, where _selectedItems exists.
        if (isChecked) {
            this._selectedItems.add(which);
        } else {
            // Integer.valueOf makes remove match by value rather than by position. Example: with
            // the list [0, 3], unchecking row 3 removes 3, whereas remove(3) would be out of
            // range.
            this._selectedItems.remove(Integer.valueOf(which));
        }
    }

    public void setListDialogFragmentListener(ListDialogFragmentListener listener) {
        this._listener = listener;
    }

    public void setListDialogFragmentMultiChoiceListener(ListDialogFragmentMultiChoiceListener listener) {
        this._multiChoiceListener = listener;
    }

    public void setListDialogFragmentCancelListener(ListDialogCancelListener listener) {
        this._cancelListener = listener;
    }

    /**
     * Stores the flag for future dialogs and applies it to the current dialog if one exists,
     * returning this for chaining.
     */
    public ListDialogFragment setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this._canceledOnTouchOutside = canceledOnTouchOutside;

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(this._canceledOnTouchOutside);
        }

        return this;
    }

    /**
     * setStyle sets what getTheme() returns, and onCreateDialog sees it only if this runs before
     * the dialog is built.
     */
    public ListDialogFragment setNormalTheme(@StyleRes int theme) {
        setStyle(STYLE_NORMAL, theme);
        return this;
    }

}
