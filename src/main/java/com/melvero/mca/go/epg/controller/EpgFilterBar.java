package com.melvero.mca.go.epg.controller;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.epg.datepicker.EpgTimeDialog;
import com.melvero.mca.go.epg.listener.OnDateSelectedListener;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Graphic element on the screen that shows filters, the current time, and offers
 * the return-to-live functionality.
 */
@SuppressLint("DefaultLocale")
public class EpgFilterBar implements OnDateSelectedListener {

    /** Reusable calendar. */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * True when built with isTablet. The return-to-live button is then sized as a screen fraction
     * and keeps its text beside the icon.
     */
    private final boolean compact;

    /** Icon of the button to return to live. */
    private final Drawable previousIcon;

    /** Text format to time. */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("H:mm");
    
    /** Whether we have to show the live filter or not. */
    private boolean live = false;
    /**
     * Only meaningful while live is false. updateLabels then shows the prime-time label instead of
     * the formatted time.
     */
    private boolean primeTime = false;

    /** Layout of the full filter bar. */
    public final LinearLayout layout;

    /** Time selection button. */
    private final TextView timeText;

    /** Return to Live button. */
    private final Button liveButton;

    /** Width of the button to return to live. */
    private final int filterWidth;

    /** Time format string. */
    private final String timeLabelFormat;

    /** Colors and other UI constants. */
    private final int accentColor;
    private final int filterBackgroundColor;
    private final int transparentColor;
    private final int returnTextSize;
    private final int filterTextSize;

    /** For entry point to change the selected time. */
    EPGController listener;

    /** Selected time */
    long selectedTime = -1;

    /** The parent activity */
    private AppCompatActivity activity;
    
    /** The Class tag */
    private static final String TAG = "b";


    /**
     * Constructor. Initializes all the widgets.
     * @param activity the parent activity.
     * @param layoutParams its layout parameters.
     * @param isTablet whether the compact width is used for the return-to-live button.
     */
    public EpgFilterBar(AppCompatActivity activity, CoordinatorLayout.LayoutParams layoutParams, boolean isTablet) {

		this.activity = activity;
		
        // Must be set before filterWidth, which is chosen from it.
        compact = isTablet;

        // Resources
        accentColor = activity.getResources().getColor(R.color.accent);
        filterBackgroundColor = activity.getResources().getColor(R.color.background_epg_filters);
        transparentColor = activity.getResources().getColor(R.color.transparent);
        returnTextSize = activity.getResources().getDimensionPixelSize(R.dimen.textsize_return_to_live_epg_filters);
        filterTextSize = activity.getResources().getDimensionPixelSize(R.dimen.textsize_epg_filters);
        previousIcon = this.activity.getResources().getDrawable(R.drawable.previous_item);

        if (compact) {
            // A fixed fraction of the screen, e.g. a 1280 px wide screen gives (int)(1280 * 0.16)
            // = 204 px.
            filterWidth = (int) (DeviceUtils.getScreenWidth(this.activity) * 0.16f);
        } else {
            filterWidth = activity.getResources().getDimensionPixelSize(R.dimen.height_epg_filters);
        }

        // Positional arguments: %1$s is the day label, %2$s the time, joined by the localized
        // epg_filter_at string.
        timeLabelFormat = "%1$s " + this.activity.getResources().getString(R.string.epg_filter_at) + " %2$s";

        // Layout
        layout = (LinearLayout) View.inflate(this.activity, R.layout.widget_epg_filters, null);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(filterBackgroundColor);

        ImageButton selectTimeButton = (ImageButton) layout.findViewById(R.id.button_select_time_epg_filter);
        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackSimpleEvent(EpgFilterBar.this.activity.getApplicationContext(), PlayerEventType.BROWSE_EPG_TIME_FILTER_OPEN);
                showFilterDialog();
            }
        });

        timeText = (TextView) layout.findViewById(R.id.text_select_time_epg_filter);
        timeText.setVisibility(View.GONE);

        liveButton = (Button) layout.findViewById(R.id.button_return_to_live_epg_filter);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // primeTime is cleared before notifying so updateLabels and the listener see a
                // plain live state.
                live = true;
                primeTime = false;
                notifyTimeChanged(ChannelIdParser.now());
                updateButtonLayout();
            }
        });

        // The bar starts live. updateLabels then hides the time text and stretches the
        // return-to-live button.
        live = true;
        updateLabels(); // View update

    }

    // ///////////////////////////////////////////////////////////////////
    // OnDateSelectedListener interface
    // ///////////////////////////////////////////////////////////////////
    /** {@inheritDoc} */
    @Override
   	public final void onDateSelected(long timestamp, boolean liveSelected, boolean primeTimeSelected) {
    	// Flags are stored first because notifyTimeChanged reads live, and updateLabels reads
    	// both.
    	live = liveSelected;
    	primeTime = primeTimeSelected;
    	
    	notifyTimeChanged(timestamp);
   	}


    /**
     * Internal method of updating the requested time, both internally and with the
     * listener object. No checks are performed.
     * @param timestamp new date.
     */
    private void notifyTimeChanged(long timestamp) {
        // Stored in milliseconds. The listener receives seconds.
        selectedTime = timestamp;
        updateLabels();

        if (listener != null) {
            if (live) {                
                // While live, the listener always gets -1, whatever timestamp was passed.
                listener.selectTimestamp(-1, true);
            } else {
                // Integer division truncates, e.g. 90500 ms becomes 90 s.
                listener.selectTimestamp(selectedTime / 1000, true);
            }
        }
    }


    /**
     * Update the bar labels, both visually and the internal fields.
     */
    @SuppressLint("DefaultLocale")
    private void updateLabels() {
        // While live the text is left as is; updateButtonLayout hides it.
        if (!live) {
        	if (primeTime) {
        		timeText.setText(R.string.date_dialog_primetime);
        	}
        	else {
                long now = ChannelIdParser.now();
                String day = DeviceUtils.formatDayLabel(activity, selectedTime, now);
		
                
                // Change the time menu.
                calendar.setTimeInMillis(selectedTime);
                // "H:mm" leaves the hour unpadded, e.g. 9:05 or 21:30.
                String time = TIME_FORMAT.format(calendar.getTime());
                String lmh = StringUtils2.format(timeLabelFormat, day, time);
                timeText.setText(lmh);
                
        	}
        }

        // And update the buttons and layout accordingly.
        updateButtonLayout();
    }

    /**
     * Adjusts the parameters of the buttons according to the state.
     */
    private void updateButtonLayout() {
        // Set the "Return to live" button.
    	LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) liveButton.getLayoutParams();

        // Live: the button fills the remaining width (width 0, weight 1) and shows text. Otherwise
        // it has a fixed filterWidth and the icon.
        if (live) {
            layout.setBackgroundColor(accentColor);
            timeText.setVisibility(View.GONE);
            liveButton.setBackgroundColor(transparentColor);
            liveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            liveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, filterTextSize);
            liveButton.setText(R.string.epg_filter_return_to_live);
            buttonLayoutParams.width = 0;
            buttonLayoutParams.weight = 1;
        } else {
            layout.setBackgroundColor(filterBackgroundColor);
            timeText.setVisibility(View.VISIBLE);
            liveButton.setBackgroundColor(accentColor);
            liveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, returnTextSize);

            if (!compact) {
                liveButton.setText("");
                // Centers the icon by left padding, e.g. filterWidth 96 and icon 32 give (96 - 32)
                // / 2 = 32 px.
                int padding = (filterWidth - previousIcon.getIntrinsicWidth()) / 2;
                liveButton.setCompoundDrawablePadding(0);
                liveButton.setPadding(padding, 0, 0, 0);
            }
            liveButton.setCompoundDrawablesWithIntrinsicBounds(previousIcon, null, null, null);
            buttonLayoutParams.width = filterWidth;
            buttonLayoutParams.weight = 0;
        }
    }

    /**
     * Adjusts the date from an external entity.
     * @param timestampInSeconds new date in seconds.
     */
    public final void selectTimestamp(long timestampInSeconds) {
        // Seconds to milliseconds. Any time on the current day is treated as live. Unlike
        // notifyTimeChanged, the listener is not called here.
        selectedTime = timestampInSeconds * 1000;
        live = DeviceUtils.isSameDay(selectedTime, ChannelIdParser.now());
        primeTime = false;
        updateLabels();
    }

    /**
     * Shows the time filter popup.
     */
    private void showFilterDialog() {
        // The tag check stops a second dialog from being stacked by repeated taps.
        if (activity.getSupportFragmentManager().findFragmentByTag("epgFilterDialog") == null) {
            if (selectedTime == -1) {
                selectedTime = ChannelIdParser.now();
            }

            EpgTimeDialog filterDialog = EpgTimeDialog.newInstance(activity, selectedTime, live, primeTime);
            // The dialog reports the accepted choice back through onDateSelected.
            filterDialog.listener = this;
            filterDialog.show(activity.getSupportFragmentManager(), "epgFilterDialog");
        }
    }

}
