/*
 * Checks two pieces of download logic under Robolectric. The first is the list of action labels
 * that buildActions returns for a state name and five boolean flags, together with the state
 * checks isPaused, isNotFinished and isActive. The second is DateUtils.isBeforeNow, which judges a
 * date against the server's clock set through GvpConfiguration. The clock test moves that shared
 * server time, so an @After hook puts it back to the device's time before the next test runs.
 */
package com.melvero.mca.go.data.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.melvero.mca.go.utils.DateUtils;
import com.melvero.mca.gvpclient.GvpConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

/**
 * What a download in My downloads offers in each state, and when its licence has expired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadActionsTest {

    /**
     * Application context from Robolectric, passed to every buildActions call; the expected lists
     * are the label strings it returns.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetServerTime() {
        // Sets the server time back to the device's current seconds, so the two-hour jump made in
        // licenceExpiryFollowsTheServersClock does not carry into other tests, even when its
        // assertions fail.
        GvpConfiguration.setServerTimeOffset(System.currentTimeMillis() / 1000L);
    }

    @Test
    public void finishedDownloadsAreRenewedOrPlayedDependingOnTheSession() {
        String downloaded = DownloadState.DownloadedState.INSTANCE.getStateName();
        // The same DOWNLOADED state yields different actions from the flags alone: these flags
        // give Renovar and Ir al detalle, while the all-false call below gives Reproducir and Ir
        // a.
        assertEquals(Arrays.asList("Renovar", "Eliminar", "Ir al detalle"),
                DownloadStateUtilsKt.buildActions(context, downloaded, true, false, true, true, false));
        assertEquals(Arrays.asList("Reproducir", "Eliminar", "Ir a"),
                DownloadStateUtilsKt.buildActions(context, downloaded, false, false, false, false, false));
        String failed = DownloadState.FailedState.INSTANCE.getStateName();
        assertEquals(Arrays.asList("Reintentar", "Eliminar", "Ir al detalle"),
                DownloadStateUtilsKt.buildActions(context, failed, true, false, true, false, false));
        // Compared with the failed call above, only the second and fourth flags are now true, and
        // the list shrinks to Eliminar alone.
        assertEquals(Arrays.asList("Eliminar"),
                DownloadStateUtilsKt.buildActions(context, failed, true, true, true, true, false));
    }

    @Test
    public void runningDownloadsArePausedAndPausedOnesResumed() {
        String paused = DownloadState.PausedByNetState.INSTANCE.getStateName();
        assertEquals(Arrays.asList("Pausar", "Eliminar", "Ir al detalle"),
                DownloadStateUtilsKt.buildActions(context, DownloadState.DownloadingState.INSTANCE.getStateName(), true, false, true, true, true));
        assertEquals(Arrays.asList("Reanudar", "Eliminar", "Ir al detalle"),
                DownloadStateUtilsKt.buildActions(context, paused, true, false, true, true, false));
        // The paused-by-network state counts both as paused and as not finished.
        assertTrue(DownloadStateUtilsKt.isPaused(paused));
        assertTrue(DownloadStateUtilsKt.isNotFinished(paused));
        assertFalse(DownloadStateUtilsKt.isActive(DownloadState.CancelledState.INSTANCE.getStateName()));
    }

    @Test
    public void licenceExpiryFollowsTheServersClock() {
        // One hour ahead of the device's clock, so it is not expired while the server time matches
        // the device's.
        Date licenceEnd = new Date(System.currentTimeMillis() + 3_600_000L);
        assertFalse(DateUtils.INSTANCE.isBeforeNow(licenceEnd));
        // Server time set to device time plus 7200 s: the licence end, device time plus 3600 s,
        // now lies an hour in the past by the server's clock, so isBeforeNow turns true.
        GvpConfiguration.setServerTimeOffset(System.currentTimeMillis() / 1000L + 7_200L);
        assertTrue(DateUtils.INSTANCE.isBeforeNow(licenceEnd));
        // A missing date never counts as expired.
        assertFalse(DateUtils.INSTANCE.isBeforeNow(null));
    }
}
