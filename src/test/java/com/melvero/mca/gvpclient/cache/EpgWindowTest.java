package com.melvero.mca.gvpclient.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The time slots and ranges the EPG is requested in.
 */
public class EpgWindowTest {
    // 2024-03-10 10:47:00 UTC
    private static final long T = 1710067620L;
    private static final long HALF_HOUR_BEFORE_T = 1710066600L; // 10:30
    private static final long DAY_SLOT_OF_T = 1710039600L; // 03:00 the same day

    @After
    public void resetOffset() {
        EpgManager.updateTimeZoneOffset("UTC", T);
    }

    @Test
    public void timestampsAlignToTheHalfHourOrToTheSlotHour() {
        assertEquals(HALF_HOUR_BEFORE_T, EpgManager.alignTimestamp(T, -1, false));
        assertEquals(HALF_HOUR_BEFORE_T - 1800, EpgManager.alignTimestamp(T - 1200, -1, false));
        assertEquals(DAY_SLOT_OF_T, EpgManager.alignTimestamp(T, 3, false));

        // A service one hour ahead of UTC moves local slot starts one hour back.
        EpgManager.updateTimeZoneOffset("GMT+01:00", T);
        assertEquals(DAY_SLOT_OF_T - 3600, EpgManager.alignTimestamp(T, 3, true));
        assertEquals(DAY_SLOT_OF_T, EpgManager.alignTimestamp(T, 3, false));
    }

    @Test
    public void rangesStartNowAtTheEarliestAndEndInsideTheWindow() {
        long window = 7 * 24 * 3600L;
        // A range already started begins at the current half hour and keeps its length.
        assertArrayEquals(new long[]{HALF_HOUR_BEFORE_T, HALF_HOUR_BEFORE_T + 7200},
                EpgManager.getSlotRange(T - 3600, 7200, T, window));
        // A range running past the window is cut at the window's end, then aligned.
        long start = T + window - 3600;
        long[] range = EpgManager.getSlotRange(start, 7200, T, window);
        assertEquals(3600, range[1] - range[0]);
        assertEquals(EpgManager.alignTimestamp(start, -1, false), range[0]);
    }
}
