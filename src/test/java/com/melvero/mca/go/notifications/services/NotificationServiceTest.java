package com.melvero.mca.go.notifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cl.movistarplay.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.notifications.activities.NotificationActivity;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Push notifications (job 32), signed in against the backend stand-in: a programme's push shows
 * its notification with the "details" and "reminder" actions towards NotificationActivity, and a
 * new token reaches the signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {
    private Application app;
    private GvpSession session;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        session = GvpBackendHarness.signIn(app);
        GuideKoin.loadApp();
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void aProgrammePushShowsItsNotificationWithTheDetailsAndReminderActions() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Noticias de la noche");
        data.put("text", "Hoy a las 21:00");
        data.put("id", "1003");
        data.put("type", String.valueOf(ProductType.LIVEPROGRAM.value()));
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(data));

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Noticias de la noche", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, shown.actions.length);
        assertEquals(app.getString(R.string.notifications_see_details), shown.actions[0].title.toString());
        assertEquals(app.getString(R.string.notifications_create_reminder), shown.actions[1].title.toString());
        Intent details = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Intent reminder = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals("GCM_NOTIFICATION", details.getAction());
        assertEquals("GCM_NOTIFICATION_REMINDER", reminder.getAction());
        assertEquals(1003, reminder.getLongExtra("id", -1));
    }

    @Test
    public void aNewTokenGoesToTheSignedInSession() throws Exception {
        GvpConfigManager.INSTANCE.getAndroidKeyValues().defaultSettings.gcmSenderId = "4242";
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertNotEquals(token, session.notificationToken);

        Robolectric.setupService(NotificationService.class).onNewToken("nuevo");

        GvpBackendHarness.await(() -> token.equals(session.notificationToken));
    }
}
