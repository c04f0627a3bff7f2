/*
 * Drives the guide's time dialog under Robolectric. Each test opens the dialog on a plain
 * FragmentActivity, with a listener that records the date and the today flag it reports. It then
 * presses accept and checks what came back. open and accept both idle the main looper, so the
 * dialog's view exists and the click's effects have landed before the assertions read the recorded
 * fields. setUp starts Koin before the activity is built, and tearDown stops it after each test.
 */
package com.melvero.mca.go.epg.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import cl.movistarplay.R;

import com.melvero.mca.gvpclient.KoinStarter;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The guide's time dialog: a future moment is kept as chosen; a past one becomes "now", live. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgTimeDialogTest {
    private FragmentActivity activity;
    private long chosen;
    /**
     * Boxed so it stays null until the listener runs. An assertion that reads it before then fails
     * on unboxing, instead of passing as false.
     */
    private Boolean live;

    @Before
    public void setUp() {
        KoinStarter.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        KoinStarter.stop();
    }

    private EpgTimeDialog open(long timestamp) {
        EpgTimeDialog dialog = EpgTimeDialog.newInstance(activity, timestamp, false, false);
        // Replaces the listener field directly. It keeps the date and the isToday flag, and
        // ignores the smooth flag.
        dialog.listener = (date, isToday, smooth) -> {
            chosen = date;
            live = isToday;
        };
        dialog.show(activity.getSupportFragmentManager(), "time");
        // show() only schedules the fragment transaction. Running it here, and idling the looper,
        // is what makes getView() non-null for the caller.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void accept(EpgTimeDialog dialog) {
        dialog.getView().findViewById(R.id.accept_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFutureTimeIsReturnedAsChosenAndAnHourAlreadyPastBecomesLive() {
        Calendar tomorrow = Calendar.getInstance();
        // 86,400,000 ms is one day. Setting HOUR_OF_DAY to 10 leaves the other fields alone, so
        // the moment is hour 10 of the day after the today value.
        tomorrow.setTimeInMillis(ChannelIdParser.getTodayMillis() + 86400000L);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        EpgTimeDialog dialog = open(tomorrow.getTimeInMillis());
        accept(dialog);
        assertEquals(tomorrow.getTimeInMillis(), chosen);
        assertFalse(live);

        // Today at 00:00 has passed: the choice snaps to now and is live.
        long before = ChannelIdParser.now();
        // Opens one hour (3,600,000 ms) past the today value. The picker is then moved back to
        // hour 0, a time that has already gone by.
        dialog = open(ChannelIdParser.getTodayMillis() + 3600000L);
        TimePicker picker = dialog.getView().findViewById(R.id.time_picker_date_dialog);
        picker.setCurrentHour(0);
        accept(dialog);
        assertTrue(live);
        // The accepted time lies between one clock read taken before the dialog opened and one
        // taken after accept. This is how the test shows the choice was replaced by the current
        // moment.
        assertTrue(chosen >= before && chosen <= ChannelIdParser.now());
    }
}
