/*
 * Exercises the password change flow started from the settings against a signed-in backend
 * harness, with the home dependency container started. The main test drives three dialogs in turn:
 * the current password, a retry after the backend refuses it, and a new password with its
 * confirmation. It finds each dialog by waiting for a new showing dialog that holds a given field.
 * Checks on the new password fields run as the text changes, so they are asserted without a click.
 * Whether the change reached the backend is checked by signing in with each password, and the old
 * password is set back at the end. One more test covers editing after a match, and three tests
 * call the callbacks on a controller with no activity and check that no dialog opens.
 */
package com.melvero.mca.go.preferences.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.home.HomeKoin;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.trusteddevice.ChangePasswordRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the password from the settings: the current password is checked by signing in with it,
 * then the new one must follow the backend's rule and be typed twice before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordChangeControllerTest {
    /**
     * User name that signIn uses to test each password against the backend.
     */
    private static final String USER = "ana.rojas";
    /**
     * Expected current password of that user; the first test changes it and then restores it.
     */
    private static final String PASSWORD = "Clave.2024";
    private static final String NEW_PASSWORD = "Nueva2025";

    private Application app;
    private Activity activity;
    private PasswordChangeController controller;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        HomeKoin.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.R.style.Theme_DeviceDefault);
        controller = new PasswordChangeController(activity, new PreferenceManager(activity, 100));
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void theNewPasswordIsSentOnlyAfterTheCurrentOneAndAValidConfirmation() throws Exception {
        controller.changePassword();
        // A null previous dialog accepts any showing dialog that holds the current password field.
        AlertDialog current = awaitDialogWith(R.id.password_edit_text, null);
        assertEquals(activity.getString(R.string.pref_password_message), message(current));

        // A wrong current password is asked for again, with the backend's reason.
        ((EditText) current.findViewById(R.id.password_edit_text)).setText("Otra.2024");
        click(current);
        // Passing current makes the wait skip the dialog just clicked, so it ends only once a new
        // dialog is shown for the retry.
        AlertDialog again = awaitDialogWith(R.id.password_edit_text, current);
        // The retry dialog shows the backend's error text as its message instead of the default
        // prompt.
        assertEquals("Usuario o contraseña incorrectos", message(again));

        ((EditText) again.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        click(again);
        AlertDialog next = awaitDialogWith(R.id.new_pass_edit_text, again);
        EditText first = next.findViewById(R.id.new_pass_edit_text);
        EditText confirm = next.findViewById(R.id.confirm_new_pass_edit_text);
        // A password against the rule (letters and digits, 8 to 20) locks the confirmation.
        first.setText("corta");
        // The checks run as the text is set, so the rule message and the locked confirmation are
        // in place without any click.
        assertEquals(activity.getString(R.string.pref_new_password_message_regex_error), message(next));
        assertFalse(confirm.isEnabled());
        first.setText(NEW_PASSWORD);
        assertTrue(confirm.isEnabled());
        confirm.setText(NEW_PASSWORD + "x");
        assertEquals(activity.getString(R.string.pref_new_password_message_match_error), message(next));
        // With the two entries different the positive button is off, so no request can be sent.
        assertFalse(next.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        confirm.setText(NEW_PASSWORD);
        click(next);

        // Signing in with the new password returns null once the change has taken effect, and the
        // wait polls until then.
        GvpBackendHarness.await(() -> signIn(NEW_PASSWORD) == null);
        // The session is taken right after the new password was accepted, and the restore request
        // below runs on it.
        GvpSession session = GVPClient.getSession();
        // The old password must now be refused, so signIn returns an error.
        assertTrue(signIn(PASSWORD) != null);

        // The backend keeps its users for the other tests: the password goes back as it was.
        boolean[] restored = new boolean[1];
        // The arguments are the password that is set now and the one to restore; a failure leaves
        // restored false.
        GVPClient.executeWithListener(new ChangePasswordRequest(session, NEW_PASSWORD, PASSWORD), new GvpRequestListener<Boolean>() {
            @Override
            public void onGvpRequestSuccess(Boolean changed) {
                restored[0] = true;
            }

            @Override
            public void onGvpRequestFailure(GvpException error) {
            }
        });
        GvpBackendHarness.await(() -> restored[0]);
        // A null error means the original password signs in again, so the backend is as it was
        // before the test.
        assertNull(signIn(PASSWORD));
    }

    @Test
    public void editingTheNewPasswordAfterItsConfirmationTurnsSubmitOff() throws Exception {
        controller.changePassword();
        AlertDialog current = awaitDialogWith(R.id.password_edit_text, null);
        ((EditText) current.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        click(current);
        AlertDialog next = awaitDialogWith(R.id.new_pass_edit_text, current);
        EditText first = next.findViewById(R.id.new_pass_edit_text);
        EditText confirm = next.findViewById(R.id.confirm_new_pass_edit_text);
        first.setText(NEW_PASSWORD);
        confirm.setText(NEW_PASSWORD);
        assertTrue(next.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // The first entry changed after both matched: they no longer match, so nothing can be sent.
        first.setText(NEW_PASSWORD + "1");
        assertFalse(next.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void theFieldsArrivingAfterTheActivityIsGoneOpenNoDialog() {
        // With a null activity the controller has no screen to show a dialog on; the preference
        // manager is taken from the controller built in setup.
        PasswordChangeController gone = new PasswordChangeController(null, controller.preferenceManager);
        // The callback is called by hand with an empty field list, so no backend request is made.
        new PasswordFieldCallback(gone, GVPClient.getSession()).onGvpRequestSuccess(java.util.Collections.emptyList());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedFieldsLoadAfterTheActivityIsGoneOpensNoDialog() {
        PasswordChangeController gone = new PasswordChangeController(null, controller.preferenceManager);
        // A failure must not open an error dialog either.
        new PasswordFieldCallback(gone, GVPClient.getSession()).onGvpRequestFailure(new GvpException("Sin conexión"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPasswordCheckAnsweredAfterTheActivityIsGoneOpensNoDialog() {
        PasswordChangeController gone = new PasswordChangeController(null, controller.preferenceManager);
        // Both the refusal and the success of the current password check are called, and neither
        // may open a dialog.
        new PasswordRequestCallback(gone, GVPClient.getSession(), PASSWORD).onGvpRequestFailure(new GvpException("Usuario o contraseña incorrectos"));
        new PasswordRequestCallback(gone, GVPClient.getSession(), PASSWORD).onGvpRequestSuccess(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String message(AlertDialog dialog) {
        // Reads the message view directly, so text set after the dialog opened is seen.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the caller looks for the next dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog, other than the one before, that holds the view. */
    private static AlertDialog awaitDialogWith(int viewId, AlertDialog before) throws Exception {
        GvpBackendHarness.await(() -> {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // dialog != before skips the dialog the caller just clicked, which may still be
            // showing.
            return dialog != null && dialog != before && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        // Read again after the wait, so it returns the dialog that met the condition unless
        // another opened in between.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Signs in with the password: null when it is accepted, else the error. */
    private GvpException signIn(String password) throws Exception {
        GvpException[] error = new GvpException[1];
        boolean[] done = new boolean[1];
        // The client holds its listeners weakly: this one stays referenced until it is told.
        GvpSessionListener listener = new GvpSessionListener() {
            @Override
            public void onSessionReady(GvpSession session) {
                done[0] = true;
            }

            @Override
            public void onSessionError(GvpException e) {
                error[0] = e;
                done[0] = true;
            }
        };
        // The answer comes through the listener; either outcome sets done, so the wait below ends
        // on success and on error.
        GVPClient.signInAsUser(app, listener, USER, password);
        // listener != null is always true here and only keeps the listener referenced inside the
        // lambda while waiting.
        GvpBackendHarness.await(() -> done[0] && listener != null);
        // Null on success, because only onSessionError sets error.
        return error[0];
    }
}
