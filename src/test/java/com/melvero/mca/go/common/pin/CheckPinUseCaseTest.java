/*
 * Runs CheckPinUseCase against the harness backend with a signed-in user and a bare Activity. PINs
 * are typed into the dialog's EditText before its buttons are pressed. The listener records each
 * callback's name, so an empty list after a retry shows that no callback fired. Each submission
 * replaces the shown dialog with a new one, which the test detects by object identity. A wrong PIN
 * needs a backend round trip, so those steps wait with GvpBackendHarness.await. The empty PIN and
 * the cancel button settle by idling the main looper alone.
 */
package com.melvero.mca.go.common.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.AgeRating;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The parental PIN dialog checks the PIN typed in with the user's PIN request on the backend
 * stand-in (user ana.rojas, parental PIN 1234): the right PIN lets the content play, a wrong one
 * asks again saying so, and an empty one asks again without a request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckPinUseCaseTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private final PinUiListener listener = new PinUiListener() {
        @Override
        public void onPinSuccess() {
            events.add("success");
        }

        @Override
        public void onPinCancel() {
            events.add("cancel");
        }

        @Override
        public void onPinError() {
            events.add("error");
        }

        @Override
        public void onPinRetry() {
            events.add("retry");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Sign-in comes before any dialog, since checking a PIN is a request made for the
        // signed-in user.
        Application app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Closes any PIN dialog AlertDialogHelper still holds before the backend stops, so none
        // carries into the next test.
        AlertDialogHelper.dismissCurrentDialog();
        GvpBackendHarness.stop();
    }

    /**
     * Asks for an 18+ rating; the rating's name is the text the dialog message must contain.
     */
    private AlertDialog askPin(CheckPinUseCase useCase) {
        AgeRating rating = new AgeRating();
        rating.age = 18;
        rating.name = "+18";
        useCase.showPinForRating(rating);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void enter(AlertDialog dialog, String pin) {
        // The dialog's custom view is the EditText itself; the cast fails if the view is anything
        // else.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptsTheRightPinAndAsksAgainForAWrongOrEmptyOne() throws Exception {
        CheckPinUseCase useCase = new CheckPinUseCase(new WeakReference<>(activity), listener);

        AlertDialog first = askPin(useCase);
        assertTrue(shadowOf(first).getMessage().toString().contains("+18"));
        // Empty PIN: a new dialog appears at once, with no retry text and no listener call.
        enter(first, "");
        AlertDialog afterEmpty = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotSame(first, afterEmpty);
        assertTrue(afterEmpty.isShowing());
        assertFalse(shadowOf(afterEmpty).getMessage().toString().contains(activity.getString(cl.movistarplay.R.string.dialog_message_player_parental_pin_retry)));
        assertTrue(events.isEmpty());

        enter(afterEmpty, "9999");
        // The answer to a wrong PIN arrives from the backend on another thread, so wait until the
        // dialog has been replaced.
        GvpBackendHarness.await(() -> ShadowAlertDialog.getLatestDialog() != afterEmpty);
        AlertDialog afterWrong = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(afterWrong.isShowing());
        assertTrue(shadowOf(afterWrong).getMessage().toString().contains(activity.getString(cl.movistarplay.R.string.dialog_message_player_parental_pin_retry)));
        assertTrue(events.isEmpty());

        enter(afterWrong, "1234");
        // The right PIN ends with exactly one success call; no error or retry was sent on the way.
        GvpBackendHarness.await(() -> !events.isEmpty());
        assertEquals("[success]", events.toString());
    }

    @Test
    public void cancellingTheDialogCancelsThePlayback() {
        AlertDialog dialog = askPin(new CheckPinUseCase(new WeakReference<>(activity), listener));
        // The negative button leads to onPinCancel and to no other callback.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", events.toString());
    }
}
