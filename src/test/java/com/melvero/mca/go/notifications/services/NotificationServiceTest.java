/*
 * Feeds pushes to NotificationService as Firebase would and reads back what Robolectric's
 * NotificationManager holds: a live-programme push shows two actions, the reminder action's intent
 * targets NotificationActivity with the programme id, and a later push carries its own id. The
 * calendar test then fires the reminder intent into NotificationActivity, builds HomeActivity and
 * checks the live-detail fragment and the event and reminder rows that Robolectric's content
 * resolver recorded. setUp starts the harness, keeps the signed-in session so the token test can
 * read it, and prepares the guide screens before any activity is built.
 */
package com.melvero.mca.go.notifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import cl.movistarplay.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.epg.activities.TVGuideActivityTest;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.notifications.activities.NotificationActivity;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.type.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Push notifications and the calendar reminder, signed in against the backend
 * stand-in: a programme's push shows its notification with the "details" and "reminder" actions
 * towards NotificationActivity; tapping the reminder opens the programme's live detail on home and
 * puts it in the calendar; a new token reaches the signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {
    private Application app;
    private GvpSession session;
    /**
     * Built only by the calendar test; tearDown destroys it when it is set.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        session = GvpBackendHarness.signIn(app);
        GuideKoin.screens(app);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        if (home != null) home.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    /** Delivers a push for the product, as Firebase does, and returns the notification shown. */
    private Notification push(long id, ProductType type) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Noticias de la noche");
        data.put("text", "Hoy a las 21:00");
        data.put("id", String.valueOf(id));
        // The product type is sent as the string of its numeric value, and the id as a decimal
        // string.
        data.put("type", String.valueOf(type.value()));
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(data));
        // Every push is read back from notification id 1, so after a second push this returns the
        // newer notification.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void aProgrammePushShowsItsNotificationWithTheDetailsAndReminderActions() {
        Notification shown = push(1003, ProductType.LIVEPROGRAM);

        assertEquals("Noticias de la noche", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, shown.actions.length);
        assertEquals(app.getString(R.string.notifications_see_details), shown.actions[0].title.toString());
        assertEquals(app.getString(R.string.notifications_create_reminder), shown.actions[1].title.toString());
        Intent details = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Intent reminder = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        // Only the reminder action's target is checked; the two actions are told apart by their
        // intent actions below.
        assertEquals(NotificationActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals("GCM_NOTIFICATION", details.getAction());
        assertEquals("GCM_NOTIFICATION_REMINDER", reminder.getAction());
        // -1 is the default when the id extra is absent, so a missing id cannot pass this check.
        assertEquals(1003, reminder.getLongExtra("id", -1));
    }

    @Test
    public void aSecondPushOpensItsOwnProgrammeWhileTheFirstIsUntapped() {
        push(1003, ProductType.LIVEPROGRAM);
        Notification second = push(1004, ProductType.LIVEPROGRAM);

        // After the second push, both the notification's tap intent and its reminder action hold
        // 1004, not the first push's 1003.
        assertEquals(1004, shadowOf(second.contentIntent).getSavedIntent().getLongExtra("id", -1));
        assertEquals(1004, shadowOf(second.actions[1].actionIntent).getSavedIntent().getLongExtra("id", -1));
    }

    @Test
    public void tappingTheReminderOpensTheProgrammeOnHomeAndPutsItInTheCalendar() throws Exception {
        // Calendar permissions are granted before the reminder runs, since it writes events.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        EpgDatabase epg = TVGuideActivityTest.syncEpg(app);
        long later = GvpConfiguration.getServerTimeSeconds() + 3 * 3600;
        // Picks the programme airing three hours after server time on the first playable channel,
        // so it is still ahead.
        LiveSchedule programme = epg.getSchedulesInRange(epg.getPlayableChannelIds().get(0), later, later).get(0);

        Notification shown = push(programme.id, ProductType.LIVEPROGRAM);
        // Fires the reminder action's saved intent into NotificationActivity, as a tap on that
        // action would.
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(shown.actions[1].actionIntent).getSavedIntent()).setup();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        GuideKoin.closeDrmError();

        // The live detail shows on home as a fragment tagged with the LIVE_DETAIL section's name.
        GvpBackendHarness.await(() -> home.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.LIVE_DETAIL.name()) != null);
        ContentValues event = inserted(CalendarContract.Events.CONTENT_URI);
        assertEquals(programme.name, event.getAsString(CalendarContract.Events.TITLE));
        // The event stores its start in milliseconds, while the programme's start time is in
        // seconds; the test multiplies by 1000.
        assertEquals(programme.startTime * 1000, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // The reminder row is looked up separately, and its minutes are stored as the string "15".
        assertEquals("15", inserted(CalendarContract.Reminders.CONTENT_URI).getAsString(CalendarContract.Reminders.MINUTES));
    }

    /** What the app inserted at the calendar's address (Robolectric records it: no calendar here). */
    private ContentValues inserted(Uri uri) {
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            // Returns the first insert at that URI and ignores any later ones.
            if (insert.getUri().equals(uri)) return insert.getContentValues();
        }
        throw new AssertionError("nothing inserted at " + uri);
    }

    @Test
    public void aNewTokenGoesToTheSignedInSession() throws Exception {
        // A sender id is set in the default settings before the instance token is read.
        GvpConfigManager.INSTANCE.getAndroidKeyValues().defaultSettings.gcmSenderId = "4242";
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The session must not already hold the instance token, or the wait below would pass at
        // once.
        assertNotEquals(token, session.notificationToken);

        Robolectric.setupService(NotificationService.class).onNewToken("nuevo");

        // The session is expected to end up with the token read from FirebaseInstanceId, not the
        // string passed to onNewToken.
        GvpBackendHarness.await(() -> token.equals(session.notificationToken));
    }
}
