/*
 * Tests the library's dialog fragments and one image view under Robolectric, each hosted in a
 * MainActivity that setUp builds fresh. Helpers show a fragment through the activity's fragment
 * manager, press dialog buttons or list rows, and search a view tree by type. Each helper that
 * changes the UI idles the main looper afterwards, so the fragment and dialog work posted to it
 * has run before anything is asserted. Listener callbacks append to _events, and tests compare its
 * whole contents, so both which callbacks fired and their order are checked.
 */
package com.talvetix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quavaren.wallaby.MainActivity;
import com.talvetix.dialoglibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    private FragmentActivity _activity;
    /**
     * Holds strings, row indexes and selection lists in the order the listeners were called.
     */
    private final List<Object> _events = new ArrayList<>();

    @Before
    public void setUp() {
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends DialogFragment> T show(T fragment) {
        // show commits its transaction asynchronously, so without the idle that follows getDialog
        // would still be null.
        fragment.show(_activity.getSupportFragmentManager(), "dialog");
        idle();
        return fragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast limits this to androidx AlertDialogs; the date picker test presses the button of
     * its platform DatePickerDialog directly for that reason.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static void tapRow(Dialog dialog, int position) {
        ListView list = ((AlertDialog) dialog).getListView();
        // Builds the row from the adapter and passes it to performItemClick with the position as
        // both position and id, which fires the click listener the dialog set on its list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Depth-first search that returns the view itself or the first matching descendant in child
     * order, or null if none; used where the wanted view has no id the test can look up.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean showing(DialogFragment fragment) {
        // A dismissed fragment may have no dialog left, so null counts as not showing.
        return fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    @Test
    public void alertDialogShowsItsStringsAndReportsItsButtons() {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(com.quavaren.wallaby.R.string.app_name,
                com.quavaren.wallaby.R.string.preroll_close, true);
        fragment.setAlertDialogFragmentListener(new AlertDialogFragment.AlertDialogFragmentListener() {
            @Override
            public void onAlertDialogPositiveButton(AlertDialogFragment f) {
                _events.add("positive");
            }

            @Override
            public void onAlertDialogNegativeButton(AlertDialogFragment f) {
                _events.add("negative");
            }
        });
        Dialog dialog = show(fragment).getDialog();
        assertEquals("Wallaby", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Close", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Each button calls its own listener method, so the events record positive then negative.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("positive", "negative"), _events);

        // Without a listener a button dismisses, and a positive resource of 0 shows OK.
        fragment = show(AlertDialogFragment.newInstance("Sure?", 0, 0));
        assertEquals("OK", ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(fragment.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(showing(fragment));
    }

    @Test
    public void listDialogReportsTheChosenRows() {
        String[] items = {"zero", "one", "two"};
        ListDialogFragment.ListDialogFragmentListener listener = (f, which) -> _events.add(which);

        // A plain list reports a tapped row at once, here row 1.
        ListDialogFragment plain = ListDialogFragment.newInstance(0, items, false);
        plain.setListDialogFragmentListener(listener);
        tapRow(show(plain).getDialog(), 1);

        // Single choice with row 0 preset; this instance reports the tapped row 2 at once and
        // dismisses itself.
        ListDialogFragment closing = ListDialogFragment.newSingleChoiceInstance(0, items, 0, true, false);
        closing.setListDialogFragmentListener(listener);
        tapRow(show(closing).getDialog(), 2);
        assertFalse(showing(closing));

        // With the fourth argument false, tapping row 1 only changes the selection, which is
        // reported when the positive button is pressed, so events go from [1, 2] to [1, 2, 1].
        ListDialogFragment waiting = ListDialogFragment.newSingleChoiceInstance(0, items, 0, false, false);
        waiting.setListDialogFragmentListener(listener);
        tapRow(show(waiting).getDialog(), 1);
        assertEquals(Arrays.asList(1, 2), _events);
        click(waiting.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(1, 2, 1), _events);

        // Rows 1 and 2 start checked, tapping row 0 checks it and tapping row 1 unchecks it, so
        // the positive button reports [2, 0]: the remaining earlier choice first, the new one
        // after it.
        ListDialogFragment multi = ListDialogFragment.newMultiChoiceInstance(0, items, new boolean[]{false, true, true}, true);
        multi.setListDialogFragmentMultiChoiceListener((f, selected) -> _events.add(new ArrayList<>(selected)));
        tapRow(show(multi).getDialog(), 0);
        tapRow(multi.getDialog(), 1);
        click(multi.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Index 3 because the three single-choice events came first.
        assertEquals(Arrays.asList(2, 0), _events.get(3));

        // The two-button plain list's positive button is no row choice.
        ListDialogFragment buttons = ListDialogFragment.newInstance(0, items, android.R.string.ok, android.R.string.cancel);
        buttons.setListDialogFragmentListener(listener);
        click(show(buttons).getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Still four events: three row choices and one multi-choice list.
        assertEquals(4, _events.size());
    }

    @Test
    public void listDialogNegativeButtonGoesToTheCancelListener() {
        ListDialogFragment fragment = ListDialogFragment.newInstance(0, new String[]{"a"}, true);
        fragment.setListDialogFragmentCancelListener(f -> _events.add("cancel"));
        click(show(fragment).getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancel"), _events);
    }

    @Test
    public void datePickerOpensOnTheGivenDateJanuaryIncludedAndReportsIt() {
        // Month is zero-based as in Calendar, so 0 is January; the picker must open on 0 and the
        // listener must get 0 back unchanged.
        DatePickerFragment fragment = DatePickerFragment.newInstance(0, 2020, 0, 15);
        fragment.setDatePickerFragmentListener((year, month, day) -> _events.addAll(Arrays.asList(year, month, day)));
        DatePickerDialog dialog = (DatePickerDialog) show(fragment).getDialog();
        assertEquals(Arrays.asList(2020, 0, 15), Arrays.asList(dialog.getDatePicker().getYear(),
                dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth()));

        // DatePickerDialog is a platform dialog, not an androidx AlertDialog, so the button is
        // pressed here instead of through click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(2020, 0, 15), _events);
    }

    @Test
    public void customDatePickerLimitsItsRangeAndReportsEachButton() {
        CustomDatePickerFragment.CustomDatePickerListener listener = new CustomDatePickerFragment.CustomDatePickerListener() {
            @Override
            public void onDateSelected(CustomDatePickerFragment f, int year, int month, int day) {
                _events.addAll(Arrays.asList(year, month, day));
            }

            @Override
            public void onNegativeButtonClick(CustomDatePickerFragment f) {
                _events.add("negative");
            }

            @Override
            public void onCancelled(CustomDatePickerFragment f) {
                _events.add("cancelled");
            }
        };
        CustomDatePickerFragment past = CustomDatePickerFragment.newInstance(0, 0, 0, 2020, 5, 10, CustomDatePickerFragment.TimeTravel.PAST);
        past.setListener(listener);
        DatePicker picker = find(show(past).getDialog().getWindow().getDecorView(), DatePicker.class);
        // PAST caps the picker at the present: its max date must lie within a minute of the
        // current clock, which allows for the time between building the dialog and this check.
        assertTrue(Math.abs(picker.getMaxDate() - System.currentTimeMillis()) < 60_000);
        // Positive with no change reports the preset date, its month index still zero-based.
        click(past.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(2020, 5, 10), _events);

        CustomDatePickerFragment future = CustomDatePickerFragment.newInstance(0, 0, 0, 2020, 5, 10, CustomDatePickerFragment.TimeTravel.FUTURE);
        future.setListener(listener);
        picker = find(show(future).getDialog().getWindow().getDecorView(), DatePicker.class);
        // FUTURE sets the min date to the preset day at local midnight, as GregorianCalendar
        // builds it in the default time zone.
        assertEquals(new GregorianCalendar(2020, 5, 10).getTimeInMillis(), picker.getMinDate());
        click(future.getDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The same fragment is shown again after the negative button dismissed it, and cancelling
        // that dialog goes to onCancelled rather than onNegativeButtonClick.
        show(future).getDialog().cancel();
        idle();
        assertEquals(Arrays.asList(2020, 5, 10, "negative", "cancelled"), _events);
    }

    @Test
    public void progressDialogAppliesMaxAndProgressAndReportsCancel() {
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(com.quavaren.wallaby.R.string.app_name);
        // Max and progress set before show are carried over to the bar once the dialog exists,
        // here 50 and 20.
        fragment.setMax(50);
        fragment.setProgress(20);
        fragment.setListener(f -> _events.add("cancelled"));
        ProgressBar bar = find(show(fragment).getDialog().getWindow().getDecorView(), ProgressBar.class);
        assertEquals(50, bar.getMax());
        assertEquals(20, bar.getProgress());

        fragment.getDialog().cancel();
        idle();
        assertEquals(Arrays.asList("cancelled"), _events);
    }

    /**
     * Host activity that implements the drawable provider interface, so a SplashDialogFragment
     * built without an image resource can take its image from it.
     */
    public static class ProviderActivity extends FragmentActivity
            implements SplashDialogFragment.SplashDialogFragmentDrawableProvider {
        final Drawable drawable = new ColorDrawable(Color.GREEN);

        @Override
        public Drawable getSplashDialogFragmentDrawable() {
            return drawable;
        }
    }

    @Test
    public void splashDialogShowsItsImageOnItsColours() {
        // With an image resource and a background colour, the fragment's root view gets the colour
        // as a ColorDrawable and its image is created from that resource.
        View view = show(SplashDialogFragment.newInstance(com.quavaren.wallaby.R.drawable.ic_launcher, Color.BLUE)).getView();
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
        ImageView image = view.findViewById(R.id.splashImage);
        assertEquals(com.quavaren.wallaby.R.drawable.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());

        view = show(SplashDialogFragment.newInstance(com.quavaren.wallaby.R.drawable.ic_launcher, Color.BLUE, Color.RED)).getView();
        // A third colour argument sets the colour of the loading text.
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.dialogSplashLoading)).getCurrentTextColor());

        ProviderActivity provider = Robolectric.buildActivity(ProviderActivity.class).setup().get();
        // Built with only a colour, the fragment takes its image from the host, here the
        // provider's own drawable instance.
        SplashDialogFragment fragment = SplashDialogFragment.newInstance(Color.BLACK);
        fragment.show(provider.getSupportFragmentManager(), "splash");
        idle();
        assertEquals(provider.drawable, ((ImageView) fragment.getView().findViewById(R.id.splashImage)).getDrawable());

        try {
            // MainActivity does not implement the provider, so showing such a fragment there
            // throws ClassCastException, whose message begins with the host activity's toString.
            show(SplashDialogFragment.newInstance(Color.BLACK));
            throw new AssertionError("no ClassCastException");
        } catch (ClassCastException e) {
            assertTrue(e.getMessage().startsWith(_activity.toString()));
        }
    }

    @Test
    public void matchWidthImageViewScalesToTheWidthWithinItsMaxHeight() {
        MatchWidthImageView view = new MatchWidthImageView(_activity);
        // A 200 by 100 bitmap gives a 2:1 aspect ratio.
        view.setImageDrawable(new BitmapDrawable(_activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        // An exact width of 1080 with unspecified height gives a height of 1080 times 100 / 200 =
        // 540.
        assertEquals(Arrays.asList(1080, 540), Arrays.asList(view.getMeasuredWidth(), view.getMeasuredHeight()));

        // With a max height of 300 the height is capped at 300 and the width follows the ratio,
        // 300 times 200 / 100 = 600, even though 1080 was given as exact.
        view.setMaxHeight(300);
        view.measure(width, height);
        assertEquals(Arrays.asList(600, 300), Arrays.asList(view.getMeasuredWidth(), view.getMeasuredHeight()));
    }
}
