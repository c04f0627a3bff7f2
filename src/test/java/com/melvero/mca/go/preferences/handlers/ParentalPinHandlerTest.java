/*
 * Walks the parental PIN dialog flow from the settings against a signed-in backend harness, each
 * time reading the latest dialog that Robolectric recorded. The test opens the dialog through the
 * handler, types into its edit text and clicks the positive button. It then reads the dialog
 * message to tell which step the handler moved to: checking the current PIN, entering a new one,
 * or confirming it. Steps decided by the backend answer asynchronously, so they are polled with
 * awaitMessage, while local steps are asserted at once. The backend keeps its state between tests,
 * so checkPin verifies each state directly and the test sets the PIN back at the end.
 */
package com.melvero.mca.go.preferences.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;

import cl.movistarplay.R;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.ChangePinRequest;
import com.melvero.mca.gvpclient.request.user.CheckPinRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the parental PIN from the settings: the current PIN is checked by the backend first,
 * then the new one is typed twice; what is refused leaves the PIN as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParentalPinHandlerTest {
    /**
     * PIN the signed-in user is expected to start with; the test checks it against the backend and
     * restores it at the end.
     */
    private static final String CURRENT_PIN = "1234";

    private Activity activity;
    private GvpSession session;
    private ParentalPinHandler handler;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        // The returned session is used both for the handler's dialog and for the direct PIN
        // requests.
        session = GvpBackendHarness.signIn(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the handler builds any dialog, because dialogs take their theme from this
        // context.
        activity.setTheme(android.R.style.Theme_DeviceDefault);
        handler = new ParentalPinHandler(activity, new PreferenceManager(activity, 100));
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void theNewPinIsSetOnlyAfterTheCurrentOneAndAMatchingConfirmation() throws Exception {
        handler.showParentalPinDialog(session, R.string.pref_parental_pin_message);
        // Fewer than four digits can't be sent.
        assertFalse(type("").getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertFalse(type("12").getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // A wrong current PIN is asked for again.
        submit("9999");
        // A poll is needed because the backend judges the wrong PIN and answers after submit has
        // already idled the looper.
        awaitMessage(R.string.pref_parental_pin_message_check_pin_error);

        submit(CURRENT_PIN);
        // The correct current PIN also goes through the backend, so the move to the new-PIN step
        // is awaited as well.
        awaitMessage(R.string.pref_new_parental_pin_message);
        submit("5678");
        // Entering the new PIN is handled locally, so the confirmation prompt is already showing
        // and is asserted without waiting.
        assertMessage(R.string.pref_confirm_new_parental_pin_message);
        // A confirmation that differs starts the new PIN again, and nothing is sent.
        submit("5679");
        assertMessage(R.string.pref_parental_pin_message_match_pin_error);
        // Asking the backend confirms that the mismatch sent nothing: the current PIN still checks
        // as correct.
        assertTrue(checkPin(CURRENT_PIN));

        // After the mismatch the flow is back at the new-PIN step, so the PIN is entered twice,
        // first as the new one and then as its confirmation.
        submit("5678");
        submit("5678");
        // The change request is asynchronous; polling checkPin until it answers true waits for the
        // change to take effect.
        GvpBackendHarness.await(() -> checkPin("5678"));
        assertFalse(checkPin(CURRENT_PIN));

        // The backend keeps its users for the other tests: the PIN goes back as it was.
        boolean[] restored = new boolean[1];
        // The arguments are the PIN that is set now and the one to restore; a failure leaves
        // restored false, so the wait below never sees true.
        GVPClient.executeWithListener(new ChangePinRequest(session, PinType.PARENTALCONTROL, "5678", CURRENT_PIN),
                new GvpRequestListener<Boolean>() {
                    @Override
                    public void onGvpRequestSuccess(Boolean changed) {
                        restored[0] = true;
                    }

                    @Override
                    public void onGvpRequestFailure(GvpException error) {
                    }
                });
        GvpBackendHarness.await(() -> restored[0]);
    }

    /**
     * Sets the latest dialog's edit text without clicking, so callers can check the button state
     * before deciding to submit.
     */
    private AlertDialog type(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(pin);
        return dialog;
    }

    private void submit(String pin) {
        AlertDialog dialog = type(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work on the main looper, so local dialog changes are
        // visible when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void assertMessage(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read through the shadow, which holds the text set on the dialog.
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
    }

    private void awaitMessage(int message) throws Exception {
        String text = activity.getString(message);
        GvpBackendHarness.await(() -> {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ShadowAlertDialog shadow = shadowOf(dialog);
            // A null message counts as not shown yet, so the poll keeps going instead of throwing.
            return dialog.isShowing() && shadow.getMessage() != null && text.equals(shadow.getMessage().toString());
        });
    }

    /** What the backend answers for the parental PIN now. */
    private boolean checkPin(String pin) throws Exception {
        Boolean[] result = new Boolean[1];
        GVPClient.executeWithListener(new CheckPinRequest(session, PinType.PARENTALCONTROL, pin),
                new GvpRequestListener<Boolean>() {
                    @Override
                    public void onGvpRequestSuccess(Boolean correct) {
                        result[0] = correct;
                    }

                    @Override
                    public void onGvpRequestFailure(GvpException error) {
                        // A failed request counts as a wrong PIN, so the result is set either way
                        // and the wait below can end.
                        result[0] = false;
                    }
                });
        GvpBackendHarness.await(() -> result[0] != null);
        return result[0];
    }
}
