/*
 * Shows a day and time picker dialog with "On Now" and "Prime Time" shortcut buttons. newInstance
 * puts the guide timestamp and the two flags into the arguments, onCreate loads that timestamp
 * into the instance calendar, and onCreateView builds and restyles the views. At the end of
 * onCreateView, a set flag routes to applySelection; otherwise the picker and pager are synced
 * straight from the calendar. Listener objects get this fragment and share its calendar, picker
 * and pager. The colors are static, so every instance uses the values loaded last.
 */
package com.melvero.mca.go.epg.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cl.movistarplay.R;

import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.buttons.DecoratorButton;
import com.melvero.mca.go.epg.dialogs.adapters.DayPagerAdapter;
import com.melvero.mca.go.epg.dialogs.listeners.DateSelectionListener;
import com.melvero.mca.go.text.StringFormatter;
import com.melvero.mca.gvpclient.time.ServerClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dialog to pick a day and a time, with shortcuts for the "On Now" and "Prime Time" states.
 */
public class DateDialogFragment extends DialogFragment {

    static final String TAG = DateDialogFragment.class.getSimpleName ();
    /**
     * These statics are set in newInstance and again in onCreate, and are shared by all instances.
     */
    static Context appContext;
    /**
     * Background for a selected button or time picker area; setSelectedBackground switches between
     * this and transparentColor.
     */
    private static int selectedColor;
    private static int transparentColor;

    TimePicker timePicker;
    private ViewPager dayPager;
    private DecoratorButton onNowButton;
    private DecoratorButton primeTimeButton;
    private View timePickerLayout;
    private TimePicker.OnTimeChangedListener timeChangedListener;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private static String KEY_TIMESTAMP = "timestamp";
    /**
     * Applied to the hour and minute spinners after applyBlackText has already turned them black,
     * so it wins.
     */
    private static int titleColor;
    /**
     * These keys are written in newInstance and read back in onCreate and onCreateView; both sides
     * must use the same key strings.
     */
    private static String KEY_LIVE = "live";
    private static String KEY_PRIMETIME = "primetime";

    /**
     * Callback for date selection.
     */
    public DateSelectionListener callback;

    /**
     * Holds the dialog's current selection; applySelection and updateTimePicker read it and can
     * move it to server time.
     */
    final Calendar calendar = Calendar.getInstance ();

    /**
     * Effective shortcut state after applySelection, which may differ from the flags passed in.
     */
    boolean live, primeTime;

    /**
     * Creates a new instance of the DateDialogFragment.
     *
     * @param currentTimestamp The timestamp of the guide at the time the dialog is opened.
     * @param isLive           Indicates if the guide is open at the "On Now" status.
     * @param isPrimeTime      Indicates if the guide is open at the "Prime Time" status.
     * @param theAppContext    The application context.
     * @return A new instance of DateDialogFragment.
     */
    public static DateDialogFragment newInstance (final Context theAppContext, final long currentTimestamp, final boolean isLive, final boolean isPrimeTime) {
        final DateDialogFragment fragment = new DateDialogFragment ();

        final Bundle args = new Bundle ();
        new StringBuilder ("[newInstance]: timestamp[").append (currentTimestamp).append ("] - ").append (new Date (currentTimestamp));

        args.putLong (KEY_TIMESTAMP, currentTimestamp);
        args.putBoolean (KEY_LIVE, isLive);
        args.putBoolean (KEY_PRIMETIME, isPrimeTime);
        fragment.setArguments (args);

        // The application context is kept rather than the caller's context, because it is held in
        // a static field shared across instances.
        appContext = theAppContext.getApplicationContext ();
        selectedColor = appContext.getResources ().getColor (R.color.background_selected_item_date_dialog);
        titleColor = appContext.getResources ().getColor (R.color.textcolor_title_date_dialog);
        transparentColor = appContext.getResources ().getColor (R.color.transparent);
        return fragment;
    }

    /**
     * Recursively applies black text color to the all the texts in a layout.
     *
     * @param layout The layout to apply the color to.
     */
    private static void applyBlackText (final ViewGroup layout) {
        // Depth-first walk: nested groups recurse, and any other TextView, EditText included,
        // turns black.
        final int numberOfChildren = layout.getChildCount ();
        for (int i = 0; i < numberOfChildren; i++) {
            final View child = layout.getChildAt (i);
            if (child instanceof ViewGroup) {
                applyBlackText ((ViewGroup) child);
            }
            else if (child instanceof TextView) {
                ((TextView) child).setTextColor (Color.BLACK);
            }
        }
    }

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setStyle (STYLE_NO_FRAME, android.R.style.Theme);

        // Loads the statics again from the host activity, so they are set even when the fragment
        // is created without newInstance.
        appContext = getActivity ().getApplicationContext ();
        selectedColor = appContext.getResources ().getColor (R.color.background_selected_item_date_dialog);
        titleColor = appContext.getResources ().getColor (R.color.textcolor_title_date_dialog);
        transparentColor = appContext.getResources ().getColor (R.color.transparent);

        // With no stored timestamp the default of 0 is used, and the calendar starts at the epoch.
        calendar.setTimeInMillis (getArguments ().getLong (KEY_TIMESTAMP, 0));
        new StringBuilder ("[onCreate]: mCurrentTimestamp[").append (calendar.getTimeInMillis ()).append ("] - ")
                .append (new Date (calendar.getTimeInMillis ()));
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View dialog = inflater.inflate (R.layout.fragment_date_dialog, container, false);
        final int screenWidth = ScreenUtils.getScreenWidth (dialog.getContext ());

        final boolean landscape = ScreenUtils.isLandscape (appContext);
        int dialogWidth;

        // Width example: a 1080 px wide screen gives 540 px in landscape and 972 px in portrait.
        if (landscape) {
            dialogWidth = (int) (screenWidth * 0.5);
        }
        else {
            // Portrait orientation (mobile)

            dialogWidth = (int) (screenWidth * 0.9);

            // Hide the time selection title, change the date selection title instead
            dialog.findViewById (R.id.text_select_time_date_dialog).setVisibility (View.GONE);
            final TextView dateTitle = (TextView) dialog.findViewById (R.id.text_select_day_date_dialog);
            dateTitle.setText (R.string.date_dialog_select_day_mobile);

            // Enlarge the date selection title by 4 pixels
            dateTitle.setTextSize (TypedValue.COMPLEX_UNIT_PX, getActivity ().getResources ().getDimensionPixelSize (R.dimen.textsize_popover) + 4);
        }

        // The day pager adapter gets this same width, so the day strip and the dialog body match.
        dialog.findViewById (R.id.linearlayout_date_dialog).getLayoutParams ().width = dialogWidth;
        dayPager = (ViewPager) dialog.findViewById (R.id.viewpager_day_picker_date_dialog);
        final DayPagerAdapter adapter = new DayPagerAdapter (getActivity (), dialogWidth, dayPager);
        dayPager.setAdapter (adapter);
        final int size = adapter.itemSize;
        // The pager height comes from the adapter's item size, and the highlight circle is 80
        // percent of it; an item size of 100 px gives an 80 px circle.
        dayPager.getLayoutParams ().height = size;
        final View circle = dialog.findViewById (R.id.circle_day_list);
        circle.getLayoutParams ().width = (int) (size * 0.8);
        circle.getLayoutParams ().height = (int) (size * 0.8);
        // Built now but attached only after the pager is moved to the right day.
        pageChangeListener = new DayPageChangeListener (DateDialogFragment.this, adapter);

        onNowButton = (DecoratorButton) dialog.findViewById (R.id.onnow_action);
        onNowButton.setOnClickListener (new OnNowClickListener (this));

        primeTimeButton = (DecoratorButton) dialog.findViewById (R.id.primetime_action);
        primeTimeButton.setOnClickListener (new PrimeTimeClickListener (this));

        timePickerLayout = dialog.findViewById (R.id.linearlayout_time_picker_date_dialog);
        timePicker = (TimePicker) dialog.findViewById (R.id.time_picker_date_dialog);
        // 24-hour mode with blocked descendant focus keeps the spinners from opening a soft
        // keyboard text field.
        timePicker.setIs24HourView (Boolean.TRUE);
        timePicker.setDescendantFocusability (NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Must run before the spinner coloring below, which overrides the spinner text.
        applyBlackText (timePicker);

        // Uses reflection to make the hour and minute spinners wrap their content without vertical margins
        Field field;
        Field field1;
        try {
            // Reads private TimePicker fields through reflection; if a field is missing or a cast
            // fails, the exception is caught and the spinners keep their default layout.
            field = TimePicker.class.getDeclaredField ("mHourSpinner");
            field.setAccessible (true);
            final ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) (((View) field.get (timePicker)).getLayoutParams ());
            params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params1.topMargin = 0;
            params1.bottomMargin = 0;

            field1 = TimePicker.class.getDeclaredField ("mMinuteSpinner");
            field1.setAccessible (true);
            final ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) (((View) field1.get (timePicker)).getLayoutParams ());
            params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params2.topMargin = 0;
            params2.bottomMargin = 0;
        }
        catch (final Exception e) {
        }

        timeChangedListener = new TimeChangedListener (this);

        // set number picker text color and selection divider color
        Class<?> clazz = null;
        Class<?> clazzForIdInner = null;
        Field hourField = null;
        Field minuteField = null;
        NumberPicker hourSpinner;
        NumberPicker minuteSpinner;
        try {
            // Looks up the platform's internal hour and minute view ids by reflection, then finds
            // the spinners inside the picker with them.
            clazzForIdInner = Class.forName ("com.android.internal.R$id");
            clazz = Class.forName ("android.widget.NumberPicker");
            hourField = clazzForIdInner.getField ("hour");
            minuteField = clazzForIdInner.getField ("minute");

            hourSpinner = (NumberPicker) timePicker.findViewById (hourField.getInt (null));
            setNumberPickerTextColor (hourSpinner, titleColor);

            minuteSpinner = (NumberPicker) timePicker.findViewById (minuteField.getInt (null));
            setNumberPickerTextColor (minuteSpinner, titleColor);

            // The private divider drawable is replaced on both spinners with the accent color; any
            // failure in this block only prints a stack trace.
            final Field selectionDivider = clazz.getDeclaredField ("mSelectionDivider");
            selectionDivider.setAccessible (true);
            final Drawable divider = getResources ().getDrawable (R.color.accent);
            selectionDivider.set (hourSpinner, divider);
            selectionDivider.set (minuteSpinner, divider);
        }
        catch (final Exception e) {
            e.printStackTrace ();
        }

        // Restrict the minute selection to 5 minute steps
        try {
            minuteSpinner = (NumberPicker) timePicker.findViewById (Class.forName ("com.android.internal.R$id")
                    .getField ("minute").getInt (null));
            minuteSpinner.setMinValue (0);
            // Twelve values 0 to 11 shown as "00", "05" … "55", so spinner index i stands for i ×
            // 5 minutes.
            minuteSpinner.setMaxValue (11);
            final List<String> interval5MinuteList = new ArrayList<String> ();
            for (int i = 0; i < 60; i += 5) {
                interval5MinuteList.add (StringFormatter.format ("%02d", i));
            }
            minuteSpinner.setDisplayedValues (interval5MinuteList.toArray (new String[0]));
        }
        catch (final Exception e) {
            new StringBuilder ("[setTimePickerInterval] ").append (e.getLocalizedMessage ());
            e.printStackTrace ();
        }

        final DecoratorButton acceptButton = (DecoratorButton) dialog.findViewById (R.id.accept_action);
        acceptButton.setOnClickListener (new AcceptClickListener (this));

        final boolean isLive = getArguments ().getBoolean (KEY_LIVE, false);
        final boolean isPrimeTime = getArguments ().getBoolean (KEY_PRIMETIME, false);

        // A set flag goes through applySelection, which itself attaches listeners only when a
        // shortcut ends up selected.
        if (isLive || isPrimeTime) {
            applySelection (isLive, isPrimeTime);
        }
        else {
            // The time listener is attached before updateTimePicker, so that programmatic update
            // reaches it; the page listener is attached before the scroll.
            timePicker.setOnTimeChangedListener (timeChangedListener);
            calendar.getTimeInMillis ();
            updateTimePicker ();
            dayPager.setOnPageChangeListener (pageChangeListener);
            scrollToCurrentDay ();
        }

        // Tapping outside closes the dialog without passing through the accept button.
        getDialog ().setCanceledOnTouchOutside (true);

        // A transparent window background leaves only the inflated layout visible.
        getDialog ().getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));

        getDialog ().requestWindowFeature (Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Modifies the text color of a NumberPicker to match the color passed as argument.
     *
     * @param numberPicker NumberPicker to modify.
     * @param color        Color to set.
     * @return true if the operation was successful.
     */
    private static boolean setNumberPickerTextColor (final NumberPicker numberPicker, final int color) {
        // Stops at the first EditText child whose paint field can be set and returns true; if
        // reflection fails for that child the loop moves on, and false means no child succeeded.
        final int count = numberPicker.getChildCount ();
        for (int i = 0; i < count; i++) {
            final View child = numberPicker.getChildAt (i);
            if (child instanceof EditText) {
                try {
                    // mSelectorWheelPaint draws the scrolling numbers, while the EditText shows
                    // the centred value, so both are colored.
                    final Field sSelectorWheelPaintField = numberPicker.getClass ().getDeclaredField ("mSelectorWheelPaint");
                    sSelectorWheelPaintField.setAccessible (true);
                    ((Paint) sSelectorWheelPaintField.get (numberPicker)).setColor (color);
                    ((EditText) child).setTextColor (color);
                    numberPicker.invalidate ();
                    return true;
                }
                catch (final NoSuchFieldException e) {
                    new StringBuilder ("setNumberPickerTextColor: ").append (e);
                }
                catch (final IllegalAccessException e) {
                    new StringBuilder ("setNumberPickerTextColor: ").append (e);
                }
                catch (final IllegalArgumentException e) {
                    new StringBuilder ("setNumberPickerTextColor: ").append (e);
                }
            }
        }
        return false;
    }

    /**
     * Applies or removes the selected background based on the view selection.
     *
     * @param v      View to apply the selection state.
     * @param status Selection state to set to the view.
     */
    private static void setSelectedBackground (final View v, final boolean status) {
        // Both colors are static, so this works only after newInstance or onCreate has loaded
        // them.
        if (status) {
            v.setBackgroundColor (selectedColor);
        }
        else {
            v.setBackgroundColor (transparentColor);
        }
    }

    /**
     * Scrolls the day pager to the day of the selected timestamp.
     */
    private void scrollToCurrentDay () {
        final DayPagerAdapter adapter = (DayPagerAdapter) dayPager.getAdapter ();
        // getPosition gives a position for the timestamp, and subtracting startPosition turns it
        // into a page index; the scroll is animated.
        final int startDayToDisplay = adapter.getPosition (calendar.getTimeInMillis ());
        dayPager.setCurrentItem (startDayToDisplay - adapter.startPosition, true);
    }

    /**
     * Updates the time picker with the selected time
     */
    private void updateTimePicker () {
        final int hour = calendar.get (Calendar.HOUR_OF_DAY);
        final int minute = calendar.get (Calendar.MINUTE);
        timePicker.setCurrentHour (hour);
        // Converts minutes to the five-minute spinner index, truncating: 14:37 gives hour 14 and
        // index 7, shown as "35".
        timePicker.setCurrentMinute (minute / 5);
    }

    /**
     * Updates the dialog according to the result set with the OnNow or PrimeTime buttons.
     *
     * @param isLive      Indicates if the guide is open at the "On Now" status.
     * @param isPrimeTime Indicates if the guide is open at the "Prime Time" status.
     */
    private void applySelection (final boolean isLive, final boolean isPrimeTime) {
        // A shortcut request that is not live but whose time is at or before server time becomes
        // On Now: with isLive false, isPrimeTime true and a past timestamp, the calendar jumps to
        // now, live is true and primeTime false.
        if (!isLive && calendar.getTimeInMillis () <= ServerClock.currentTimeMillis ()) {
            calendar.setTimeInMillis (ServerClock.currentTimeMillis ());

            live = true;
            primeTime = false;
        }
        else {
            // Otherwise the flags are kept as given; with isLive true the calendar is not moved.
            live = isLive;
            primeTime = isPrimeTime;
        }

        setSelectedBackground (onNowButton, live);
        setSelectedBackground (primeTimeButton, primeTime);

        // When a shortcut is active, the time picker area loses its highlight and the picker and
        // pager are synced to the calendar.
        if (live || primeTime) {
            // Each listener is removed while its view is updated from code and attached again
            // afterwards, so these updates do not reach it.
            timePicker.setOnTimeChangedListener (null);
            setSelectedBackground (timePickerLayout, false);

            calendar.getTimeInMillis ();
            updateTimePicker ();

            timePicker.setOnTimeChangedListener (timeChangedListener);
            dayPager.setOnPageChangeListener (null);
            scrollToCurrentDay ();
            dayPager.setOnPageChangeListener (pageChangeListener);
        }
        else {
            // With neither shortcut active, the time picker area is highlighted instead.
            setSelectedBackground (timePickerLayout, true);
        }
    }
}
