/*
 * Drives AlertDialogHelper on a bare Activity under Robolectric. Each step shows a dialog, idles
 * the main looper so it appears, fetches it through ShadowAlertDialog, then clicks or cancels it.
 * The resume listener appends each callback's name to one list, so a single assertion checks both
 * which callbacks fired and their order. tearDown dismisses whatever dialog the helper still
 * holds. That dialog is reached through static calls, so it would otherwise carry into the next
 * test.
 */
package com.melvero.mca.go.common.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cl.movistarplay.R;

/** The alert helper's dialogs call their listeners back from their buttons, one dialog at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogHelperTest {

    private Activity activity;
    /**
     * A fresh list for each test instance, so each test starts with no recorded calls.
     */
    private final List<String> calls = new ArrayList<>();

    private final AlertDialogHelper.ResumeDialogListener resume = new AlertDialogHelper.ResumeDialogListener() {
        @Override
        public void onResumeChosen() {
            calls.add("resume");
        }

        @Override
        public void onRestart() {
            calls.add("restart");
        }

        @Override
        public void onResumeDialogCancelled() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AlertDialogHelper.dismissCurrentDialog();
    }

    /**
     * Idling runs anything posted while showing before the latest dialog is read. positionSeconds
     * is in seconds: 3725 = 1 h, 2 min, 5 s, shown as 1:02:05.
     */
    private AlertDialog showResume(int positionSeconds) {
        AlertDialogHelper.showResumeDialog(activity, positionSeconds, resume);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void resumeDialogShowsThePositionAndItsButtonsCallBack() {
        AlertDialog dialog = showResume(3_725);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1:02:05"));
        assertEquals(activity.getString(R.string.dialog_button_resume), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive click already closed the first dialog, so this call shows a new one. The
        // final list proves that the negative button maps to onRestart and cancel() maps to
        // onResumeDialogCancelled.
        showResume(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        showResume(0).cancel();
        // Dialog cancel listeners are dispatched through a handler message, so the looper must run
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[resume, restart, cancel]", calls.toString());
    }

    @Test
    public void aSecondDialogWaitsUntilTheFirstIsClosed() {
        // While this dialog is showing, a second request must not replace it: the latest dialog
        // stays the same object.
        AlertDialog first = showResume(1000);
        final boolean[] confirmed = {false};
        AlertDialogHelper.showDialogWithCancel(activity, "Título", "Mensaje", R.string.dialog_button_ok,
                (d, which) -> confirmed[0] = true, null, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, ShadowAlertDialog.getLatestDialog());

        // Dismissing through the helper closes the first dialog and frees its slot, so the
        // repeated request below is shown.
        AlertDialogHelper.dismissCurrentDialog();
        assertFalse(first.isShowing());
        AlertDialogHelper.showDialogWithCancel(activity, "Título", "Mensaje", R.string.dialog_button_ok,
                (d, which) -> confirmed[0] = true, null, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Mensaje", shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
