/*
 * Receives Firebase Cloud Messaging pushes and turns each data map into a NotificationPayload
 * through parseExtras. When aw.a returns false, it saves the product fields to the default shared
 * preferences with notification_clicked reset to false. It then posts a notification on channel
 * "channel-01" with an optional downloaded big picture, a details action and, for live content, a
 * reminder action. Their PendingIntents come from createIntent, which targets
 * NotificationActivity, an ACTION_VIEW intent for a product URL, or SplashActivity when there is
 * no valid session. Received-analytics events are sent for every message, and a token refresh
 * triggers re-registration.
 */
package com.melvero.mca.go.notifications.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;

import cl.movistarplay.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melvero.mca.go.analytics.AnalyticsHelper;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics2.AppsFlyerTracker;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.login.activities.SplashActivity;
import com.melvero.mca.go.notifications.activities.NotificationActivity;
import com.melvero.mca.go.notifications.firebase.FirebaseTokenRegistrar;
import com.melvero.mca.go.notifications.model.NotificationPayload;
import com.melvero.mca.go.utils.permissions.PermissionRequester;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.swrve.sdk.aw;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

import org.json.JSONObject;

/**
 * PUSH Notification service to handle Firebase Cloud Messaging events.
 */
public class NotificationService extends FirebaseMessagingService {

    /** Logger tag (just the class name). */
    public static final String TAG = "NotificationService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = "[onMessageReceived]: " + remoteMessage + "; data: " + remoteMessage.getData();

        Bitmap imgSpotlight = null;
        Bitmap bitmapLogo = null;
        PendingIntent pendingActivityIntent = null;
        SharedPreferences prefs;
        SharedPreferences.Editor preferencesEditor;
        String title, description;

        // Extraemos la data de la notificacion
        NotificationPayload notification = parseExtras(remoteMessage.getData());

        // Only when aw.a returns false is the app's own notification built and posted; the
        // analytics block after this if runs in either case.
        if (!aw.a(this, remoteMessage.getData())) {
            // Imagen para la parte de expandir la notificacion
            imgSpotlight = loadSpotlightImage(notification.image);

            // Icon de la notificacion que se muestra en la barra de notificaciones de Android
            bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon);

            // Guardo las variables de notificacion
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (prefs != null) {
                preferencesEditor = prefs.edit();

                // These are the same product values put on the click intent; NotificationActivity
                // later sets notification_clicked to true in the same preferences.
                preferencesEditor.putLong("id", notification.productId);
                preferencesEditor.putInt("type", notification.productType);
                preferencesEditor.putLong("eventstart", notification.eventStart);

                preferencesEditor.putInt("notification_id", notification.notificationId);
                preferencesEditor.putBoolean("notification_clicked", false);
                // The processing ID joins current millis, product type and product ID; for
                // example, millis 1000, type 2 and id 55 give "1000_2_55".
                preferencesEditor.putString("notificationProcessingId", "" + System.currentTimeMillis() + "_" + notification.productType + "_" + notification.productId);
                preferencesEditor.commit();
            }
            // The same PendingIntent serves as the content tap and as the details button below, so
            // both open the same target.
            pendingActivityIntent = createPendingIntent(notification.productId, notification.productType, notification.eventStart, notification.url, notification.freeurl, false);// creo el pintent para el click en la notificacion
            message = "[getNotificationBuilder] pendingIntentClass:" + pendingActivityIntent.getClass().getSimpleName();

            // The collapsed view falls back to the app name for a missing title and to empty text
            // for a missing description.
            title = notification.title == null ? getApplicationContext().getString(R.string.app_name) : notification.title;
            description = notification.description == null ? "" : notification.description;

            // The channel ID must match the channel created before notify on Android O and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                    .setSmallIcon(R.drawable.notification_flat_icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingActivityIntent)
                    .setContentTitle(title)
                    .setContentText(description);

            // Subtext
            if (notification.subtext != null) {
                notificationBuilder.setSubText(notification.subtext);
            }

            if (imgSpotlight != null) { // Expand notification with imagen
                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                // The expanded title and summary use the raw payload fields, not the fallbacks
                // chosen above.
                notificationStyle.setBigContentTitle(notification.title);
                notificationStyle.setSummaryText(notification.description);

                if (imgSpotlight != null)
                    notificationStyle.bigPicture(imgSpotlight);

                // When expanded, the app logo takes the large-icon slot, while the collapsed view
                // shows the downloaded image set below.
                notificationStyle.bigLargeIcon(bitmapLogo);

                notificationBuilder.setStyle(notificationStyle);
                notificationBuilder.setLargeIcon(imgSpotlight);
            } else { // notificacion solo texto
                NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                notificationStyle.setBigContentTitle(notification.title);
                notificationStyle.bigText(notification.description);

                notificationBuilder.setStyle(notificationStyle);

                notificationBuilder.setLargeIcon(bitmapLogo);
            }

            // Boton de "ver mas info"
            notificationBuilder.addAction(R.drawable.ic_info_outline_white_24dp, getString(R.string.notifications_see_details), pendingActivityIntent);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// Chequeo de permisos de calendario
			PermissionRequester permissionsHelper = Analytics.getPermissionRequester();
			boolean calendarPermissionsGranted = permissionsHelper.getHasReadCalendarPermission() && permissionsHelper.getHasWriteCalendarPermission();
			// True when both calendar permissions are granted, or when the calendar_permissions
			// preference is true, which is also its default when it was never stored.
			boolean calendarPermission = calendarPermissionsGranted ||  preferences.getBoolean("calendar_permissions", true);

			// Boton de "recordatorios"
			if (calendarPermission && (notification.productType == ProductType.LIVEPROGRAM.value() || (notification.productType == ProductType.LIVECHANNEL.value() && notification.eventStart > GvpConfiguration.getServerTimeSeconds()))) {
				// Offered for live programs, and for live channels whose eventStart in seconds is
				// after server time (for example, 5000 against 4000). The reminder intent's
				// GCM_NOTIFICATION_REMINDER action is what NotificationActivity stores as
				// CREATE_REMINDER_ACTION.
				PendingIntent pendingReminderActivityIntent = createPendingIntent(notification.productId, notification.productType, notification.eventStart, notification.url, notification.freeurl, true);
				notificationBuilder.addAction(R.drawable.ic_alarm_add_white_24dp, getString(R.string.notifications_create_reminder), pendingReminderActivityIntent);
			}

            // Public visibility shows the full content on the lock screen.
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);

            Notification notificationSystem = notificationBuilder.build();
            if (notificationSystem != null) {
                // Ahora si, creo la notificacion
                NotificationManager notificationManagerSystem = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManagerSystem != null) {
                    // for notification channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Re-creating an existing channel ID only refreshes its name and
                        // description, so doing it for every message keeps any importance the user
                        // has chosen.
                        NotificationChannel mChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                        notificationManagerSystem.createNotificationChannel(mChannel);
                    }

                    // The fixed notification ID 1 makes each new push replace the one already
                    // shown rather than add another.
                    notificationManagerSystem.notify(1, notificationSystem);
                }
            }
        }

        // Analytics
        AnalyticsHelper analyticsHelper = AnalyticsHelper.INSTANCE;
        // Received-event parameters are the device ID and notification ID always, the encrypted
        // user ID only when non-empty, and the AppsFlyer dev key and UID, with empty strings in
        // place of null.
        Bundle parameters = new Bundle();
        // The Context is resolved from the Koin container rather than from this service.
        parameters.putString(analyticsHelper.getDeviceIdKey(), GvpConfiguration.createDefaultDeviceId(KoinJavaComponent.get(Context.class)));
        parameters.putInt(analyticsHelper.getNotificationIdKey(), notification.notificationId);
        String userId = AppPreferences.getEncryptedUserId(KoinJavaComponent.get(Context.class));
        if (userId != null && !userId.isEmpty()) {
            parameters.putString(analyticsHelper.getUserIdKey(), userId);
        }
        String eventName = analyticsHelper.getNotifReceivedEvent();
        String devKey = GvpConfigManager.INSTANCE.getAppsFlyerDevKey();
        parameters.putString("dev_key", devKey == null ? "" : devKey);
        String appsFlyerId = AppsFlyerTracker.appsFlyerUid;
        parameters.putString("af_id", appsFlyerId == null ? "" : appsFlyerId);
        analyticsHelper.sendEvent(eventName, parameters);

        // Notification received tracking
        AnalyticsTracker.trackNotificationReceived(getApplicationContext(), notification);
    }

    /**
     * Called when the messaging token is updated.
     *
     * @param token New token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    	// registerFirebaseToken takes no argument, so the new token value is not handed on here.
    	FirebaseTokenRegistrar.registerFirebaseToken();
    }

    /**
     * Parse received data from payload.
     *
     * @param data Received data (key-value).
     * @return The parsed notification payload.
     */
    @VisibleForTesting
    private static NotificationPayload parseExtras(Map<String, String> data) {
        String message = "[parseExtras] -> Extras: " + data;
        long eventStart, id;
        int type;

        // Keys absent from data leave the payload defaults: -1 for product ID, type and event
        // start, 0 for notification ID, and null for strings.
        NotificationPayload notification = new NotificationPayload();

        // Si la notificacion tiene _sw, quiere decir que su fuente es SWRVE por ende tomo el titulo y subtitulo de el
        if (data.containsKey("_sw")) {
            try {
                // The _sw value is parsed as JSON. JSONObject.get throws when a key is missing and
                // the exception is swallowed, so a _sw object without "title" also loses its
                // "subtitle", while bad JSON leaves both unset.
                JSONObject swNode = new JSONObject(data.get("_sw"));
                if (swNode.get("title") != null)
                    notification.title = swNode.get("title").toString();
                if (swNode.get("subtitle") != null)
                    notification.subtext = swNode.get("subtitle").toString();
            } catch (Exception e) {
            }
        }

        if (data.containsKey("notification_id")) {
            try {
                // A non-numeric notification_id is ignored and the ID stays 0.
                String notificationIdStr = data.get("notification_id");
                if (notificationIdStr != null)
                    notification.notificationId = Integer.valueOf(notificationIdStr);
            } catch (Exception e) {
            }
        }

        // A plain title entry overrides any title taken from _sw.
        if (data.containsKey("title"))
            notification.title = data.get("title");

        if (data.containsKey("title"))
            notification.title = data.get("title");

        if (data.containsKey("desc"))
            notification.description = data.get("desc");

        // When both desc and text are present, text wins because it is assigned last.
        if (data.containsKey("text"))
            notification.description = data.get("text");

        if (data.containsKey("img"))
            notification.image = data.get("img");

        if (data.containsKey("url"))
            notification.url = data.get("url");

        if (data.containsKey("id")) {
            try {
                // The value is trimmed before parsing, so " 42 " gives 42. A null value gives -1,
                // and a non-numeric one throws before the assignment and leaves the default -1.
                String idNot = data.get("id");
                if (idNot != null)
                    id = Long.valueOf(idNot.trim());
                else id = -1;
                notification.productId = id;
            } catch (final NumberFormatException e) {
                message = "[parseExtras]: NumberFormatException " + e.getMessage();
            }
        }

        if (data.containsKey("type")) {
            try {
                String itemType = data.get("type");
                // A null type value maps to CatalogItemType.UNKNOWN; a non-numeric one keeps the
                // default -1.
                if (itemType != null)
                    type = Integer.valueOf(itemType.trim());
                else type = CatalogItemType.UNKNOWN.value();
                notification.productType = type;

            } catch (final NumberFormatException e) {
                message = "[parseExtras]: NumberFormatException " + e.getMessage();
            }
        }

        if (data.containsKey("eventstart")) {
            try {
                String eventStr = data.get("eventstart");
                // A null eventstart falls back to the current server time in seconds.
                if (eventStr != null)
                    eventStart = Long.valueOf(eventStr.trim());
                else eventStart = GvpConfiguration.getServerTimeSeconds();
                notification.eventStart = eventStart;
            } catch (final NumberFormatException e) {
                message = "[parseExtras]: NumberFormatException " + e.getMessage();
            }
        }

        if (data.containsKey("freeurl")) {
            // Kept verbatim; createIntent routes to it only when productType is -1.
            notification.freeurl = data.get("freeurl");
        }
        return notification;
    }

    /**
     * Obtener la imagen del spotlight.
     *
     * @param image URL de la imagen.
     * @return Imagen descargada, o null si no hay URL o falla la descarga.
     */
    @TargetApi(21)
    private Bitmap loadSpotlightImage(String image) {
        String message;
        Bitmap imgSpotlight = null;
        if (image != null) {
            try {
                String spotlightHost = AppPreferences.getD2pSpotlightHost(getApplicationContext());
                message = "[getSpotlightImageURL] spotlightHost:" + spotlightHost;

                // The spotlight host from preferences is set on ImageUrlBuilder before the URL is
                // built.
                ImageUrlBuilder.setHost(spotlightHost);

                int widthNot = DeviceUtils.getScreenWidth(getApplicationContext()), heightNot;

                // Target height is 30% of screen width in landscape and 80% in portrait; a width
                // of 1080 gives 324 or 864.
                if (DeviceUtils.isLandscape(getApplicationContext())) {
                    heightNot = (int) (widthNot * 0.3);
                } else {
                    heightNot = (int) (widthNot * 0.8);
                }
                // If the builder yields nothing, the raw image string from the payload is fetched
                // as is.
                String spotlightImageURL = ImageUrlBuilder.buildUrl(image, heightNot, 0);// codifico..
                if (spotlightImageURL == null || spotlightImageURL.isEmpty()) {// sino tengo imgSpotlight me quedo con esta
                    spotlightImageURL = image;
                }

                message = " [getImage] spotlightImageURLWithFallback:" + spotlightImageURL;

                // A malformed URL throws MalformedURLException, which is an IOException, so it is
                // caught below and null is returned.
                URL url = new URL(spotlightImageURL);

                // The stream is closed by try-with-resources, and decodeStream returns null for
                // data it cannot decode.
                try (InputStream imageStream = (InputStream) FirebasePerfUrlConnection.getContent(url)) {
                    imgSpotlight = BitmapFactory.decodeStream(imageStream);
                }
            } catch (IOException e) {
                message = " [getImage] Error on image: " + e.getMessage();
            }
        } else {
            imgSpotlight = null;
        }
        return imgSpotlight;
    }

    /**
     * Obtener el PendingIntent para el botón de la notificacion.
     *
     * @param productId Id del producto.
     * @param productType Tipo del producto.
     * @param eventStart Inicio del evento.
     * @param productUrl URL del producto.
     * @param freeUrl URL libre.
     * @param isReminder Si es la accion de recordatorio.
     * @return Pending Intent para consumir.
     */
    private PendingIntent createPendingIntent(long productId, int productType, long eventStart, String productUrl, String freeUrl, boolean isReminder) {
        Intent intent = createIntent(productId, productType, eventStart, productUrl, freeUrl, isReminder, NotificationActivity.class);
        // The request code is always 0. With FLAG_UPDATE_CURRENT, a later notification whose
        // intent has the same action and target replaces the extras of an earlier, still-pending
        // one. FLAG_ONE_SHOT lets each pending intent fire only once.
        return PendingIntent.getActivity(getApplicationContext(), 0,  intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Crear el intent.
     * @param productId Id del producto.
     * @param productType Tipo del producto.
     * @param eventStart Inicio del evento.
     * @param productUrl URL del producto.
     * @param freeUrl URL libre.
     * @param isReminder Si es la accion de recordatorio.
     * @param activity Activity destino.
     * @return Intent para consumir.
     */
    @VisibleForTesting
    private Intent createIntent(long productId, int productType, long eventStart, String productUrl, String freeUrl, boolean isReminder, Class<?> activity)  {
        // Intent id freeurl
        Intent intent;
        // The free-URL case applies only to productType -1 with a non-empty URL. It returns early
        // with just the freeurl extra and no action or flags, and NotificationActivity then opens
        // the URL.
        if (productType == -1 && freeUrl != null && !freeUrl.isEmpty()) {
        	intent = new Intent(getApplicationContext(), activity);
        	intent.putExtra("freeurl", freeUrl);
            return intent;
        }
        
        // Devuelve el intent correspondiente al tipo del producto
        GvpSession session = GVPClient.getSession();
        // A session counts only when it is present and its access token has not expired.
        if (session != null && !session.getAccessToken().isExpired()) {
        	// Usuario logueado
        	switch(ProductType.fromInt(productType)) {
	        	case LIVECHANNEL:
	        	case LIVEPROGRAM:
	        	case MOVIE:
	        	case SERIE:
				case SEASON:
	        		intent = new Intent(getApplicationContext(), activity);
	        		break;
	        	default:
	        		if (productUrl != null && !productUrl.isEmpty()) {
	    				intent = new Intent("android.intent.action.VIEW", Uri.parse(productUrl));
	    			} else {
	    				intent = new Intent(getApplicationContext(), activity);
	    			}
        	}
        	
        } else { // Usuario NO logueado
			// Without a valid session, every type goes straight to SplashActivity, bypassing
			// NotificationActivity.
			intent = new Intent(getApplicationContext(), SplashActivity.class);
        }
        
        // Creo el intent y agrego la data
		if (isReminder)
			intent.setAction("GCM_NOTIFICATION_REMINDER");
		else
			intent.setAction("GCM_NOTIFICATION");
		
		// Single-top delivers the intent to an instance already at the top of the task instead of
		// starting another.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("notification_clicked", true);
		// These are the same product values saved in preferences in onMessageReceived.
		intent.putExtra("id", productId);
		intent.putExtra("type", productType);
		intent.putExtra("eventstart", eventStart);
		
		return intent;
	}
}
