package com.melvero.mca.go.epg.datepicker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.buttons.DecoratorButton;
import com.melvero.mca.go.epg.day.DayPagerAdapter;
import com.melvero.mca.go.epg.listener.OnDateSelectedListener;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date dialog for selecting a particular timestamp.
 */
public class EpgTimeDialog extends DialogFragment {

    /** Class tag, constants and color values. */
    static final String TAG = "a";
    /**
     * Argument keys shared by newInstance, onCreate and onCreateView.
     */
    private static String ARG_TIMESTAMP = "timestamp";
    private static String ARG_LIVE = "live";
    private static String ARG_PRIMETIME = "primetime";
    /**
     * Static, filled by newInstance and again by onCreate (a fragment the system recreates never
     * ran newInstance). setSelectionBackground and the picker styling read them.
     */
    private static int selectedColor;
    private static int titleColor;
    private static int unselectedColor;

    /** Currently selected date and time. */
    final Calendar currentCalendar = Calendar.getInstance();

    /** UI variables. */
    private View timePickerLayout;
    private ViewPager dayPager;
    TimePicker timePicker;
    private DecoratorButton onNowButton;
    private DecoratorButton primeTimeButton;

    /** Listeners of the time picker and the day pager. */
    private TimePicker.OnTimeChangedListener timeChangedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /** For entry point to change the selected time. */
    public OnDateSelectedListener listener;
    
    /** Whether Live or primeTime is selected. */
    boolean liveSelected;
    boolean primeTimeSelected;


    // ///////////////////////////////////////////////////////////////////
    // Android lifecycle
    // ///////////////////////////////////////////////////////////////////
    /**
     * Creates and builds an EpgTimeDialog with the received timestamp.
     * @param timestamp starting timestamp.
     * @param live whether live is selected or not.
     * @param primeTime whether primeTime is selected or not.
     * @return the EpgTimeDialog generated.
     */
    public static EpgTimeDialog newInstance(Context context, long timestamp, boolean live, boolean primeTime) {
        EpgTimeDialog date = new EpgTimeDialog();

        Bundle args = new Bundle();
        args.putLong(ARG_TIMESTAMP, timestamp);
        args.putBoolean(ARG_LIVE, live);
        args.putBoolean(ARG_PRIMETIME, primeTime);
        date.setArguments(args);

        selectedColor = ContextCompat.getColor(context, R.color.background_selected_item_date_dialog);
        titleColor = ContextCompat.getColor(context, R.color.textcolor_title_date_dialog);
        unselectedColor = ContextCompat.getColor(context, R.color.transparent);

        return date;
    }

    /**
     * Initialization of the fragment. Use the timestamp to build the date dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        selectedColor = ContextCompat.getColor(requireContext(), R.color.background_selected_item_date_dialog);
        titleColor = ContextCompat.getColor(requireContext(), R.color.textcolor_title_date_dialog);
        unselectedColor = ContextCompat.getColor(requireContext(), R.color.transparent);
        if (getArguments() != null) {
            // With arguments present but no timestamp key this falls back to 0. Without arguments
            // the calendar keeps the creation time.
            currentCalendar.setTimeInMillis(getArguments().getLong(ARG_TIMESTAMP, 0));
        }
    }

    /**
     * On the creation of the view, it switches to a compact layout on phones
     * and initializes all the time picker parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_dialog, container, false);

        // If it's a tablet the layout is a bit different.
        boolean isTablet = DeviceUtils.isTablet(Analytics.getContext());
        int dialogWidth = DeviceUtils.getScreenWidth(view.getContext());

        if (isTablet) {
            // The compound assignment narrows back to int, e.g. 1280 becomes 640. On phones, 1080
            // * 0.9 becomes 972.
            dialogWidth *= 0.5;  // Half the width approx.
        } else {
            dialogWidth *= 0.9;  // 90%.

            // Not show time title
            view.findViewById(R.id.text_select_time_date_dialog).setVisibility(View.GONE);

            // Shorter title for the Day selection
            TextView selectedDayText = (TextView) view.findViewById(R.id.text_select_day_date_dialog);
            selectedDayText.setText(R.string.date_dialog_select_day_mobile);
            // A pixel size plus 4 px.
            selectedDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Analytics.getContext().getResources().getDimensionPixelSize(R.dimen.textsize_popover) + 4);
        }

        // Wrap the width in the moved linear layout.
        View dialogLayout = view.findViewById(R.id.linearlayout_date_dialog);
        dialogLayout.getLayoutParams().width = dialogWidth;


        // Set the view pager for the days.
        dayPager = (ViewPager) view.findViewById(R.id.viewpager_day_picker_date_dialog);

        // Receives the same width set on the dialog layout, from which the adapter derives
        // itemWidth.
        final DayPagerAdapter dayPagerAdapter = new DayPagerAdapter(
                this.getActivity(),
                dialogWidth,
                dayPager);

        dayPager.setAdapter(dayPagerAdapter);

        // Force the size of the ViewPager so that it coincides with the other elements.
        ViewGroup.LayoutParams layoutParams = dayPager.getLayoutParams();
        // Height equal to the item width keeps the day items square.
        layoutParams.height = dayPagerAdapter.itemWidth;

        View circleView = view.findViewById(R.id.circle_day_list);
        layoutParams = circleView.getLayoutParams();
        // The highlight circle is 80% of an item, e.g. itemWidth 120 gives 96 px.
        layoutParams.width = (int) (0.8 * dayPagerAdapter.itemWidth);
        layoutParams.height = layoutParams.width;

        // Listens for changes to select the specific one.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are offset by paddingCount into dates, e.g. with paddingCount 2,
                // position 0 reads dates[2]. The index is clamped so it never passes the last
                // non-padding entry.
                int index = position + dayPagerAdapter.paddingCount;
                int lastIndex = dayPagerAdapter.dates.size() - 1 - dayPagerAdapter.paddingCount;
                index = index > lastIndex ? lastIndex : index;
                Date date = dayPagerAdapter.dates.get(index);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);

                    // Only the date fields change; the chosen hour and minute are kept.
                    currentCalendar.set(Calendar.DAY_OF_MONTH, day);
                    currentCalendar.set(Calendar.MONTH, month);
                    currentCalendar.set(Calendar.YEAR, year);
                    // applySelection snaps a past moment to now and switches to live.
                    applySelection(false, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };

        // Special fixed selections
        onNowButton = (DecoratorButton) view.findViewById(R.id.onnow_action);
        onNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AnalyticsTracker.trackSimpleEvent(Analytics.getContext(), PlayerEventType.BROWSE_EPG_TIME_NOW);

                currentCalendar.setTimeInMillis(ChannelIdParser.now());
                applySelection(true, false);
            }
        });

        primeTimeButton = (DecoratorButton) view.findViewById(R.id.primetime_action);
        primeTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Tracked before the calendar changes, so this records the previous selection.
            	AnalyticsTracker.trackTimestampEvent(Analytics.getContext(), String.valueOf(currentCalendar.getTimeInMillis()), PlayerEventType.BROWSE_EPG_PRIME_TIME);

                int primeHour = Analytics.getContext().getResources().getInteger(R.integer.epg_filter_primetime_hour);
                int primeMins = Analytics.getContext().getResources().getInteger(R.integer.epg_filter_primetime_min);

                // Prime time is always on the current day. Seconds are zeroed but milliseconds
                // keep now's value. If that moment has passed, applySelection turns it into live.
                currentCalendar.setTimeInMillis(ChannelIdParser.now());
                currentCalendar.set(Calendar.HOUR_OF_DAY, primeHour);
                currentCalendar.set(Calendar.MINUTE, primeMins);
                currentCalendar.set(Calendar.SECOND, 0);
                applySelection(false, true);
            }
        });

        // Time picker in 24-hour mode.
        timePickerLayout = view.findViewById(R.id.linearlayout_time_picker_date_dialog);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker_date_dialog);

        timePicker.setIs24HourView(true);
        // Blocks focus on the spinners' inner text fields, so values change only by scrolling.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // have to reduce the space between hours and minutes
        try {
            // Reads private TimePicker fields. If either field is missing, the exception skips the
            // rest of this block and spacing stays unchanged.
            Field hour = android.widget.TimePicker.class.getDeclaredField("mHourSpinner");
            hour.setAccessible(true);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((View) hour.get(timePicker)).getLayoutParams();
            mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mlp.topMargin = 0;
            mlp.bottomMargin = 0;


            Field minute = android.widget.TimePicker.class.getDeclaredField("mMinuteSpinner");
            minute.setAccessible(true);
            mlp = (ViewGroup.MarginLayoutParams) ((View) minute.get(timePicker)).getLayoutParams();
            mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mlp.topMargin = 0;
            mlp.bottomMargin = 0;

        } catch (Exception e) {
            e.getMessage();
        }

        // Listener on changes to select the time.
        timeChangedListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {

                // The minute spinner holds an index 0 to 11, so the minute is index * 5, e.g. 7
                // gives 35. Seconds are zeroed.
                currentCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                currentCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute() * 5);
                currentCalendar.set(Calendar.SECOND, 0);
                applySelection(false, false);
            }
        };

        // Setting the style
        try {
            // Uses internal platform ids. Any failure here also skips the divider styling below.
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Class<?> numberPickerClass = Class.forName("android.widget.NumberPicker");

            Field hourField = idClass.getField("hour"), minuteField = idClass.getField("minute");
            NumberPicker mHourSpinnerNumberPicker = (NumberPicker) timePicker.findViewById(hourField.getInt(null));
            setPickerTextColor(mHourSpinnerNumberPicker, titleColor);
            NumberPicker mMinuteSpinnerNumberPicker = (NumberPicker) timePicker.findViewById(minuteField.getInt(null));
            setPickerTextColor(mMinuteSpinnerNumberPicker, titleColor);

            java.lang.reflect.Field mSelectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
            mSelectionDivider.setAccessible(true);
            Drawable dividerDrawable = getResources().getDrawable(R.color.accent);
            mSelectionDivider.set(mHourSpinnerNumberPicker, dividerDrawable);
            mSelectionDivider.set(mMinuteSpinnerNumberPicker, dividerDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Set minutes to intervals of 5.
        try {
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field minuteField = idClass.getField("minute");
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(minuteField.getInt(null));
            // maxValue must be 11 before setDisplayedValues, which rejects an array shorter than
            // max - min + 1 entries. The *5 in the listener and /5 in syncTimePicker rely on these
            // 12 slots.
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(11);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += 5) {
                displayedValues.add(StringUtils2.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The accept button, which returns the value to the listener.
        DecoratorButton mAcceptButton = (DecoratorButton) view.findViewById(R.id.accept_action);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the calendar in milliseconds together with the live and prime-time
                // flags. The dialog is dismissed even without a listener.
                long timestamp = currentCalendar.getTimeInMillis();

                AnalyticsTracker.trackTimestampEvent(Analytics.getContext(), String.valueOf(timestamp), PlayerEventType.BROWSE_EPG_TIMESTAMP);
                if (listener != null) {
                    listener.onDateSelected(timestamp, liveSelected, primeTimeSelected);
                }
                dismiss();
            }
        });

        // Initial set up. Are Live or primeTime selected?
        boolean live = false;
        boolean primeTime = false;
        if (getArguments() != null) {
        	live = getArguments().getBoolean(ARG_LIVE, false);
        	primeTime = getArguments().getBoolean(ARG_PRIMETIME, false);
        }
        
        if (live || primeTime) {
        	// applySelection syncs the pickers with their listeners detached, then attaches both.
        	applySelection(live, primeTime);
        }
        else {
            // Set the normal time picker listener and apply the initial selection.
            timePicker.setOnTimeChangedListener(timeChangedListener);
            syncTimePicker();

            // Set the listener for the day selector and force it to have the chosen date.
            dayPager.addOnPageChangeListener(pageChangeListener);
            // The page listener is already added, so a page change here runs onPageSelected too.
            scrollToCurrentDay();
        }

        // A touch outside the dialog cancels it without calling the listener.
        getDialog().setCanceledOnTouchOutside(true);
        
        // @Hack. Detect click event on screen and dismiss dialog. The window must be
        // transparent, for instance:
        if (getDialog().getWindow() != null) {
        	// The window must be transparent for touches around the layout to count as outside
        	// clicks.
        	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        
        // request a window without the title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }


    // ///////////////////////////////////////////////////////////////////
    // Internal routines.
    // ///////////////////////////////////////////////////////////////////

    /**
     * Applies the color to picker
     * @param picker picker. NumberPicker
     * @param color color text
     */
    private static void setPickerTextColor(NumberPicker picker, int color) {
        // Colors both the wheel paint and the first EditText child, then stops. A reflection
        // failure moves on to the next child.
        final int count = picker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    picker.invalidate();

                    break;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }
            }
        }
    }


    /**
     * Helper method to paint in a different way the sensitive elements on the view.
     * @param view view to select / unselect.
     * @param select true if you want to select the view.
     */
    private static void setSelectionBackground(View view, boolean select) {
        if (select) {
            view.setBackgroundColor(selectedColor);
        } else {
            view.setBackgroundColor(unselectedColor);
        }
    }

    /**
     * Sets the date to the date view pager for the chosen timestamp.
     */
    private void scrollToCurrentDay() {
		final DayPagerAdapter pageAdapter = (DayPagerAdapter) dayPager.getAdapter();
        if (pageAdapter != null) {
            // findPosition gives an index into dates. Subtracting paddingCount gives the pager
            // page, the inverse of onPageSelected.
            final int index = pageAdapter.findPosition(currentCalendar.getTimeInMillis());
            dayPager.setCurrentItem(index - pageAdapter.paddingCount, true);
        }
    }

    /**
     * Apply the hour selected in the time picker.
     */
    private void syncTimePicker() {
    	final int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = currentCalendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        // Rounds down to a 5-minute slot, e.g. 47 gives index 9, shown as 45. The calendar keeps
        // 47 until the picker listener fires.
        timePicker.setCurrentMinute(currentMinute / 5);
    }


    /**
     * Applies the selection of hours or buttons depending on the flags
     * @param live whether the live button is selected.
     * @param primeTime whether primeTime button is selected.
     */
    private void applySelection(boolean live, boolean primeTime) {
        // Only live or a future moment keeps the requested flags. Any other moment is reset to now
        // and becomes live.
        if (live || currentCalendar.getTimeInMillis() > ChannelIdParser.now()) {
        	liveSelected = live;
        	primeTimeSelected = primeTime;
        }
        else {
        	// If not live and date is not in the future, is live.
        	currentCalendar.setTimeInMillis(ChannelIdParser.now());
        	liveSelected = true;
        	primeTimeSelected = false;
        }

        // Apply buttons selection
        setSelectionBackground(onNowButton, liveSelected);
        setSelectionBackground(primeTimeButton, primeTimeSelected);

        // Listeners are detached while syncing so the programmatic updates do not call back into
        // applySelection(false, false). That call would clear the live or prime-time flags just
        // set.
        if (liveSelected || primeTimeSelected) {
            // Clean the selected time and remove listeners.
            timePicker.setOnTimeChangedListener(null);
            setSelectionBackground(timePickerLayout, false);
            syncTimePicker();
            timePicker.setOnTimeChangedListener(timeChangedListener);
            // Clean the selected date and remove the listeners.
            dayPager.removeOnPageChangeListener(pageChangeListener);
            scrollToCurrentDay();
            dayPager.addOnPageChangeListener(pageChangeListener);
        } else {
            // Select the time picker.
            setSelectionBackground(timePickerLayout, true);
        }
    }
}
