/*
 * Opens a subscription's detail fragment in a plain FragmentActivity, taps its button and walks
 * the purchase PIN dialogs that follow. The tap helper waits until the button shows the expected
 * label, which differs between a held and a not-held subscription, then returns the first dialog
 * shown. nextDialog and enterPin chain dialogs by waiting for one that is showing and is not the
 * previous object, so each step reads the answer to its own action. The backend keeps its state
 * across tests, so the cancel test grants the subscription back in a finally block.
 */
package com.melvero.mca.go.h.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cl.movistarplay.R;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.vod.detail.SubscriptionDetailFragment;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Subscribing to and cancelling a subscription from its detail (SubscriptionDetailFragment) against
 * the backend stand-in: the purchase PIN dialog over the detail, then the answer as the app shows
 * it. The stand-in never pays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionPurchaseTest {
    private FragmentActivity activity;
    /**
     * Root view of the last detail opened; its child count shows whether something is laid over
     * the detail.
     */
    private FrameLayout screen;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GuideKoin.loadApp();
        GvpBackendHarness.signIn(app);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Closes any dialog still open, for instance one left by a failed assertion, before the
        // harness stops.
        AlertDialogHelper.dismissCurrentDialog();
        GvpBackendHarness.stop();
    }

    /** Opens a subscription's detail and taps its button once it reads the label; gives the PIN dialog. */
    private AlertDialog tap(long id, String label) throws Exception {
        SubscriptionDetailFragment detail = SubscriptionDetailFragment.newInstance(id);
        // commitNow adds the fragment synchronously, so requireView below already has a view to
        // read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        screen = (FrameLayout) detail.requireView();
        ButtonLayout button = screen.findViewById(R.id.detail_button_layout);
        // The label separates held from not held: "Suscribirse" for 9003 and "Cancelar
        // suscripción" for 9001 in these tests.
        GvpBackendHarness.await(() -> button.getVisibility() == View.VISIBLE
                && label.contentEquals(((TextView) button.findViewById(R.id.text_detail_button)).getText()));
        button.findViewById(R.id.linear_container_detail_button).performClick();
        // Passing null accepts any showing dialog as the PIN dialog.
        return nextDialog(null);
    }

    /** Starts subscribing to "Cine Clásico" at its monthly price and gives the PIN dialog. */
    private AlertDialog subscribe() throws Exception {
        return tap(9003, "Suscribirse");
    }

    private static AlertDialog nextDialog(AlertDialog previous) throws Exception {
        GvpBackendHarness.await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The identity check against the previous dialog keeps the wait from returning the
            // dialog that was just answered.
            return latest != null && latest != previous && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog enterPin(AlertDialog pinDialog, String pin) throws Exception {
        ((EditText) shadowOf(pinDialog).getView()).setText(pin);
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return nextDialog(pinDialog);
    }

    @Test
    public void subscribingReachesTheBackendAndComesBackUnpaid() throws Exception {
        AlertDialog pinDialog = subscribe();
        String question = shadowOf(pinDialog).getMessage().toString();
        // The message is the assertion text, so a failure shows what the dialog said.
        assertTrue(question, question.contains("Cine Clásico") && question.contains("$4990") && question.contains("mensual"));
        // Two children while the purchase is pending; after the answer is acknowledged and the
        // main looper runs its queued work, one remains.
        assertEquals(2, screen.getChildCount());

        // 4321 passes the PIN check, and the backend then refuses the payment.
        AlertDialog answer = enterPin(pinDialog, "4321");
        assertEquals("No se pudo completar la compra", shadowOf(answer).getTitle().toString());
        assertEquals("El pago no fue aprobado", shadowOf(answer).getMessage().toString());

        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void thePurchasePinRefusesAWrongAndAnEmptyPinAndOffersToTryAgain() throws Exception {
        // 1111 is refused, and the refusal's positive button leads back to the PIN dialog.
        AlertDialog refusal = enterPin(subscribe(), "1111");
        assertEquals("PIN incorrecto", shadowOf(refusal).getMessage().toString());

        // Trying again opens the PIN dialog once more.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty PIN is refused like a wrong one, and the overlay stays on the detail.
        refusal = enterPin(nextDialog(refusal), "");
        assertEquals("PIN incorrecto", shadowOf(refusal).getMessage().toString());
        assertEquals(2, screen.getChildCount());
    }

    @Test
    public void cancellingAHeldSubscriptionAsksThePurchasePinAndEndsIt() throws Exception {
        try {
            AlertDialog pinDialog = tap(9001, "Cancelar suscripción");
            assertTrue(shadowOf(pinDialog).getMessage().toString().contains("Plan Básico"));

            AlertDialog refusal = enterPin(pinDialog, "1111");
            assertEquals("No se pudo cancelar la suscripción", shadowOf(refusal).getTitle().toString());
            assertEquals("PIN incorrecto", shadowOf(refusal).getMessage().toString());
            refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            AlertDialog done = enterPin(nextDialog(refusal), "4321");
            assertEquals("Suscripción cancelada", shadowOf(done).getTitle().toString());
        } finally {
            // The backend keeps its users for the other tests: the subscription is given back.
            BackendServer.grantRight("ana.rojas", 9001);
        }
    }
}
