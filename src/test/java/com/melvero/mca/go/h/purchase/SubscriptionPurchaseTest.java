package com.melvero.mca.go.h.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.activities.listeners.ActivityListener;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.di2.CoreModule;
import com.melvero.mca.go.h.e.offers.OfferTestModule;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.RecurrenceType;
import com.melvero.mca.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Subscribing to and cancelling a subscription from its detail against the backend stand-in: the
 * purchase PIN dialog, then the answer as the app shows it. The stand-in never pays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionPurchaseTest {
    private Activity activity;
    private FrameLayout screen;
    private final Outcome outcome = new Outcome();

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        OfferTestModule.load();
        GlobalContextKt.loadKoinModules(CoreModule.INSTANCE.createModule());
        GvpBackendHarness.signIn(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        GvpBackendHarness.stop();
    }

    /** How the detail hears the flow end. */
    private static final class Outcome implements ActivityListener {
        String last;

        @Override public void onConfirm() { last = "confirmed"; }
        @Override public void onDismiss() { last = "dismissed"; }
        @Override public void onCancelled() { last = "cancelled"; }
    }

    /** Starts subscribing to "Cine Clásico" at its monthly price and gives the PIN dialog. */
    private AlertDialog subscribe() throws Exception {
        ItaasSubscription cineClasico = new ItaasSubscription();
        cineClasico.id = 9003;
        cineClasico.title = "Cine Clásico";
        PricingModel monthly = new PricingModel();
        monthly.id = 9513;
        monthly.price = 4990;
        monthly.isRecurring = true;
        monthly.recurrenceType = RecurrenceType.MONTHLY.value();
        SubscriptionPurchase purchase = new SubscriptionPurchase(activity, screen);
        purchase.setListener(outcome);
        purchase.executePurchase(cineClasico, monthly);
        return nextDialog(null);
    }

    private static AlertDialog nextDialog(AlertDialog previous) throws Exception {
        GvpBackendHarness.await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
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
        assertTrue(question, question.contains("Cine Clásico") && question.contains("$4990") && question.contains("mensual"));
        assertEquals(1, screen.getChildCount());

        AlertDialog answer = enterPin(pinDialog, "4321");
        assertEquals("No se pudo completar la compra", shadowOf(answer).getTitle().toString());
        assertEquals("El pago no fue aprobado", shadowOf(answer).getMessage().toString());

        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirmed", outcome.last);
        assertEquals(0, screen.getChildCount());
    }

    @Test
    public void thePurchasePinRefusesAWrongAndAnEmptyPinAndOffersToTryAgain() throws Exception {
        AlertDialog refusal = enterPin(subscribe(), "1111");
        assertEquals("PIN incorrecto", shadowOf(refusal).getMessage().toString());

        // Trying again opens the PIN dialog once more.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        refusal = enterPin(nextDialog(refusal), "");
        assertEquals("PIN incorrecto", shadowOf(refusal).getMessage().toString());
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void cancellingAHeldSubscriptionAsksThePurchasePinAndEndsIt() throws Exception {
        ItaasSubscription planBasico = new ItaasSubscription();
        planBasico.id = 9001;
        planBasico.title = "Plan Básico";
        SubscriptionCancellation cancellation = new SubscriptionCancellation(activity, screen);
        cancellation.setListener(outcome);
        cancellation.subscription = planBasico;
        try {
            Analytics.getUserProvider().getUser(new SubscriptionCancellationUserCallback(cancellation));
            AlertDialog pinDialog = nextDialog(null);
            assertTrue(shadowOf(pinDialog).getMessage().toString().contains("Plan Básico"));

            AlertDialog refusal = enterPin(pinDialog, "1111");
            assertEquals("No se pudo cancelar la suscripción", shadowOf(refusal).getTitle().toString());
            assertEquals("PIN incorrecto", shadowOf(refusal).getMessage().toString());
            refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            AlertDialog done = enterPin(nextDialog(refusal), "4321");
            assertEquals("Suscripción cancelada", shadowOf(done).getTitle().toString());
            assertEquals("confirmed", outcome.last);
        } finally {
            // The backend keeps its users for the other tests: the subscription is given back.
            BackendServer.grantRight("ana.rojas", 9001);
        }
    }
}
