/*
 * Records analytics events from the app's screens and players and uploads them in batches. Each
 * public track method builds a string-keyed payload map and passes it either to trackEvent, which
 * adds EVENTTYPE and files it under the browsing collection, or straight to sendEvent with an
 * explicit collection. sendEvent serializes the payload, writes it to a local event database and
 * bumps a static counter. It then uploads either when the counter reaches a multiple of the
 * configured batch size or when the configured time limit since the last send has passed. Uploads
 * end in sendEventsBatch, which posts every stored event in one request and deletes them on
 * success. Static fields carry the event count, the last send time, the in-flight request and a
 * play-session id shared across calls; play-type events also produce a copy in a performance
 * collection tagged with that session id.
 */
package com.melvero.mca.go.analytics2;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.octo.android.robospice.exception.NetworkException;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.MyTvSection;
import com.melvero.mca.go.analytics.events.PerformanceEventType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.aura.voice.AuraSection;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.NetworkUtils;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.go.notifications.model.NotificationPayload;
import com.melvero.mca.go.send2tv.analytics.AnalyticsSend2TVDevice;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.database.AnalyticsDataSource;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.json.JsonUtil;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.LiveStream;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.param.AnalyticsEvent;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.EventCollection;
import com.melvero.mca.gvpclient.model.type.EventType;
import com.melvero.mca.gvpclient.model.type.ItemType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TransparentProviderType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.events.AddEventBatchRequest;
import com.melvero.mca.gvpclient.request.auth.LoginAnonymousRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated, so every caller shares one event counter, one pending request and one play
 * session.
 */
public final class AnalyticsTracker {
   /**
    * Written as SERVICETYPE on recording events when the caller reports cPVR; the other constant
    * is the fallback for every other case.
    */
   private static final String SERVICE_TYPE_CPVR = "cPVR";
   private static final String SERVICE_TYPE_RPVR = "rPVR";
   static final String TAG = "a";
   /**
    * Non-null while a batch upload is in flight; sendEventsBatch starts nothing while it is set,
    * and both request callbacks and clearPendingRequest set it back to null.
    */
   static AddEventBatchRequest pendingBatchRequest;
   /**
    * -1 means not yet loaded: sendEvent and flushOrRetry call loadCounters before first use. After
    * a successful send or a backlog prune it is reset to the number of rows left in the database.
    */
   static int eventCount = -1;
   /**
    * Epoch seconds of the last upload attempt, success or failure; -1 until the first one. With
    * -1, isSendIntervalElapsed computes now + 1 seconds, which exceeds any realistic limit, so the
    * time check passes.
    */
   static long lastSendTime = -1;
   /**
    * Epoch seconds set when the live player reports PLAYER_PLAY and cleared to -1 on PLAYER_STOP;
    * trackLivePlayerEvent derives PLAYBACKSESSIONTIME from it.
    */
   private static long renderStartTime = -1;
   /**
    * Milliseconds value taken by resetPlaySessionId each time a play-type event is recognised;
    * stays -1 until then, and putPlaySessionId omits the key while it is -1.
    */
   private static long playSessionId = -1;
   /**
    * putTrackAndReference compares referenceValue against this by reference, so that comparison is
    * a null check.
    */
   public static final String NO_VALUE = null;
   /**
    * Created lazily by getEventDatabase and reused by every later store, read and delete in this
    * class.
    */
   private static AnalyticsDataSource eventDatabase;

   private AnalyticsTracker() {
   }

   /**
    * Only the TV guide and search sections map to an event; any other section yields a null type,
    * which trackEvent drops, so nothing is recorded. The search name is attached only for the
    * search section.
    */
   public static void trackDrawerEvent(Context context, DrawerSection section, String searchName) {
      WeakHashMap data = new WeakHashMap();
      EventType eventType;
      switch(section) {
         case TV_GUIDE:
            eventType = PlayerEventType.BROWSE_EPG_NOW_LIVE;
            break;
         case SEARCH:
            eventType = PlayerEventType.BROWSE_SEARCH;
            data.put("SEARCHNAME", searchName);
            break;
         default:
            eventType = null;
      }

      trackEvent(context, eventType, data);
   }

   /**
    * SECTION carries the MyTvSection enum name, or an empty string when the MyTv type has no
    * matching section, so the key is present either way.
    */
   public static void trackMyTvLoad(Context context, MyTvType myTvType) {
      WeakHashMap data = new WeakHashMap();
      MyTvSection section = MyTvSection.fromMyTvType(myTvType);
      if(section != null) {
         data.put("SECTION", section.name());
      } else {
         data.put("SECTION", "");
      }

      trackEvent(context, PlayerEventType.BROWSE_MYTV_LOAD, data);
   }

   /**
    * Shared entry point for most public trackers: null and UNKNOWN types are dropped here, and the
    * remaining type's string value goes to dispatchEvent.
    */
   public static void trackEvent(Context context, EventType eventType, WeakHashMap<String, Object> data) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         dispatchEvent(context, eventType.value(), data);
      }

   }

   /**
    * Adds EVENTTYPE to the caller's map and sends it as a browsing event; a null type string is
    * ignored.
    */
   private static void dispatchEvent(Context context, String eventType, WeakHashMap<String, Object> data) {
      if(eventType != null) {
         data.put("EVENTTYPE", eventType);
         AnalyticsEvent event = new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, data);
         // The detail-load events carry their own UNIXTIMESTAMP, which replaces the event's
         // timestamp. The entry must be present and numeric, because Long.valueOf throws on null
         // or non-digits; trackLoadStart, trackLoadEnd and trackLoadError all put it.
         if(eventType.equals(PlayerEventType.BROWSE_DETAIL_VOD_LOAD.value())) {
            event.timestamp = Long.valueOf((String)data.get("UNIXTIMESTAMP"));
         }

         sendEvent(context, event);
         // Play-like types (ending in PLAY, containing _PLAY_, or live zapping) get a second event
         // in a performance collection, but only if collectionForEventType lists them; other
         // matches of this test send nothing extra. The same map object is reused, and the
         // browsing event's dataStr was already built before PLAYSESSIONID and CLIENTVERSION are
         // added here.
         if(eventType.endsWith("PLAY") || eventType.contains("_PLAY_") || PlayerEventType.BROWSE_LIVE_ZAPPING.value().equals(eventType)) {
            EventCollection collection = collectionForEventType(eventType);
            if(collection != null) {
               // Gives each recognised play event a new session id; collectionForEventType has
               // already reset it once, and both calls use the current time in milliseconds.
               resetPlaySessionId();
               data.put("PLAYSESSIONID", String.valueOf(playSessionId));
               // The fixed client-version string, the same literal that putPlaySessionId and the
               // OIDC trackers write.
               data.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
               sendEvent(context, new AnalyticsEvent(collection, data));
            }
         }

      }
   }

   /**
    * Stores one event and decides whether to upload now. A notification-received event is
    * discarded outright when the stored backlog is already full; every other event is serialized,
    * persisted and counted.
    */
   private static void sendEvent(Context context, AnalyticsEvent event) {
      if(!isNotificationBacklogFull(context, event)) {
         // The persisted count must be loaded before the increment below, otherwise counting after
         // a restart would start from -1.
         if(eventCount == -1) {
            loadCounters(context);
         }

         // dataStr is the JSON form of the payload; a serialization exception is swallowed and
         // leaves dataStr as it was.
         if(event.dataObj != null) {
            try {
               event.dataStr = JsonUtil.toStrippedJson(event.dataObj);
            } catch (Exception ignored) {
            }
         }

         // The event is written to the database before any upload, because sendEventsBatch reads
         // back everything stored rather than taking this event directly.
         getEventDatabase(context).addEvent(event);
         ++eventCount;
         // Uploads only when a batch is due, the event is not a notification-received one, and the
         // network is up. Authentication-flow events fetch a fresh anonymous token; all others
         // reuse or create a session through sendPendingEvents.
         if(shouldSendNow(event) && NetworkUtils.isNetworkAvailable(context)) {
            if(isAuthenticationEvent(event)) {
               sendEventsWithToken(context);
            } else {
               sendPendingEvents(context);
            }
         } else {
            // When nothing is sent, the count and last send time are persisted so the batching
            // thresholds carry over a restart.
            AppPreferences.saveAnalyticsStats(context, eventCount, lastSendTime);
         }

      }
   }

   /**
    * True only when isBatchDue holds and the event is not a received notification, so received
    * notifications are stored but never start an upload themselves.
    */
   private static boolean shouldSendNow(AnalyticsEvent event) {
      boolean sendNow;
      if(isBatchDue() && isNotNotificationEvent(event)) {
         sendNow = true;
      } else {
         sendNow = false;
      }

      return sendNow;
   }

   /**
    * Due when the count is a non-zero multiple of the batch size, otherwise only if the time limit
    * has passed. With a batch size of 10: a count of 20 is due at once, while 15 or 5 fall back to
    * the time check. A batch size of 0 would make the modulo throw, so the configured value must
    * be positive.
    */
   private static boolean isBatchDue() {
      int batchSize = AppConfiguration.DefaultImpls.getAnalyticsBatchSize(GvpConfigManager.INSTANCE);
      int count = eventCount;
      boolean due;
      if(count < batchSize || count % batchSize != 0) {
         due = isSendIntervalElapsed();
      } else {
         due = true;
      }

      return due;
   }

   /**
    * Matches by substring against the serialized payload, not against EVENTTYPE alone. Any payload
    * whose JSON contains one of these event-type strings anywhere counts, and a null dataStr would
    * throw on contains.
    */
   private static boolean isAuthenticationEvent(AnalyticsEvent event) {
      boolean found = false;
      ArrayList authTypes = new ArrayList();
      authTypes.add(PlayerEventType.APPSFLYER.value());
      authTypes.add(PlayerEventType.BROWSE_TEXT_UPDATE_ERROR.value());
      authTypes.add(PlayerEventType.BROWSE_LANDING_PAGE.value());
      authTypes.add(PlayerEventType.BROWSE_LOGIN_OIDC.value());
      authTypes.add(PlayerEventType.BROWSE_REDIRECT_OIDC.value());
      authTypes.add(PlayerEventType.BROWSE_WELCOME_PAGE.value());
      authTypes.add(PlayerEventType.BROWSE_AUTHENTICATION.value());
      authTypes.add(PlayerEventType.BROWSE_LOGIN.value());
      authTypes.add(PlayerEventType.BROWSE_REMEMBER.value());
      authTypes.add(PlayerEventType.BROWSE_REMEMBER_OK.value());
      authTypes.add(PlayerEventType.BROWSE_REGISTER.value());
      authTypes.add(PlayerEventType.BROWSE_LANDING_PAGE.value());
      authTypes.add(PlayerEventType.BROWSE_LOGIN_ANONYMOUS.value());
      String data = event.dataStr;
      Iterator iterator = authTypes.iterator();

      while(iterator.hasNext()) {
         if(data.contains((String)iterator.next())) {
            found = true;
            break;
         }
      }

      return found;
   }

   private static boolean isNotNotificationEvent(AnalyticsEvent event) {
      boolean notNotification;
      if(!isNotificationReceived(event)) {
         notNotification = true;
      } else {
         notNotification = false;
      }

      return notNotification;
   }

   /**
    * Reads every stored event just to count them, and applies the limit only to received
    * notifications. With a batch size of 20, such events are dropped once 100 or more are stored.
    */
   private static boolean isNotificationBacklogFull(Context context, AnalyticsEvent event) {
      boolean full = false;
      if(isNotificationReceived(event) && isBacklogFull(loadStoredEvents(context).size())) {
         full = true;
      }

      return full;
   }

   // The backlog is full once it holds five batches.
   private static boolean isBacklogFull(int storedCount) {
      return storedCount >= 5 * AppConfiguration.DefaultImpls.getAnalyticsBatchSize(GvpConfigManager.INSTANCE);
   }

   /**
    * Every caller in this class puts EVENTTYPE before calling sendEvent; an event without it, or
    * without dataObj, would throw here.
    */
   private static boolean isNotificationReceived(AnalyticsEvent event) {
      return event.dataObj.get("EVENTTYPE").equals(PlayerEventType.BROWSE_NOTIFICATION_RECEIVED.value());
   }

   /**
    * Maps a play event type to the VOD or live performance collection, or returns null for
    * anything else. A match also resets the play session id as a side effect, which
    * trackWithCollection relies on.
    */
   private static EventCollection collectionForEventType(String eventType) {
      PlayerEventType[] playTypes = new PlayerEventType[]{PlayerEventType.BROWSE_RETRY_VOD_PLAY, PlayerEventType.BROWSE_MOVIE_COVER_PLAY, PlayerEventType.BROWSE_SERIE_PLAY_RELEVANT, PlayerEventType.BROWSE_SERIE_PLAY_EPISODE, PlayerEventType.BROWSE_MOVIE_PLAY};
      int count = playTypes.length;

      int i;
      for(i = 0; i < count; ++i) {
         if(playTypes[i].value().equals(eventType)) {
            resetPlaySessionId();
            return EventCollection.COLLECTION_PERF_PLAY_VOD;
         }
      }

      // Live play types, including zapping; a match here returns the live performance collection.
      playTypes = new PlayerEventType[]{PlayerEventType.BROWSE_RETRY_LIVE_PLAY, PlayerEventType.BROWSE_LIVE_DETAIL_PLAY, PlayerEventType.BROWSE_EPG_PLAY, PlayerEventType.BROWSE_LIVE_ZAPPING, PlayerEventType.BROWSE_HOME_LIVE_PLAY, PlayerEventType.BROWSE_LIVE_DETAIL_PLAY_FROM_START};
      count = playTypes.length;

      for(i = 0; i < count; ++i) {
         if(playTypes[i].value().equals(eventType)) {
            resetPlaySessionId();
            return EventCollection.COLLECTION_PERF_PLAY_LIVE;
         }
      }

      return null;
   }

   /**
    * Without stored stats the count starts at 0 and lastSendTime stays -1. The stored timestamp is
    * in seconds.
    */
   private static void loadCounters(Context context) {
      // The stored map must hold an Integer under the count key and a Long under the timestamp
      // key; the casts assume both are present.
      WeakHashMap stats = AppPreferences.getAnalyticsStats(context);
      if(stats != null) {
         eventCount = ((Integer)stats.get("key_analytics_count")).intValue();
         lastSendTime = ((Long)stats.get("key_analytics_timestamp")).longValue();
      } else {
         eventCount = 0;
      }
   }

   @VisibleForTesting
   private static AnalyticsDataSource getEventDatabase(Context context) {
      if(eventDatabase == null) {
         eventDatabase = new AnalyticsDataSource(context);
      }

      return eventDatabase;
   }

   /**
    * Uploads using the shared client session. If obtaining it fails, it falls back to an
    * anonymous-token upload instead of dropping the attempt.
    */
   private static void sendPendingEvents(final Context context) {
      GVPClient.getOrCreateSession(context, new GvpSessionListener() {
         @Override
         public final void onSessionError(GvpException error) {
            AnalyticsTracker.sendEventsWithToken(context);
         }

         @Override
         public final void onSessionReady(GvpSession session) {
            AnalyticsTracker.sendEventsBatch(context, session);
         }
      });
   }

   /**
    * Logs in anonymously and uploads with that token. Without a configuration it returns silently,
    * and a failed login does nothing, so the events stay stored for a later attempt.
    */
   private static void sendEventsWithToken(final Context context) {
      final GvpConfiguration configuration = GvpConfigManager.INSTANCE.getGvpConfiguration();
      if(configuration == null) {
         return;
      }

      GVPClient.executeWithListener(new LoginAnonymousRequest(configuration), new GvpRequestListener() {
         @Override
         public final void onGvpRequestSuccess(Object response) {
            AccessToken token = (AccessToken)response;
            // A new session is built for this upload around the anonymous token rather than being
            // taken from the client.
            GvpSession session = new GvpSession(context, configuration);
            session.setAccessToken(token);
            AnalyticsTracker.sendEventsBatch(context, session);
         }

         @Override
         public final void onGvpRequestFailure(GvpException error) {
         }
      });
   }

   // Sends every stored event in one batch request; the stored events are only removed once sent or when the backlog is full.
   static void sendEventsBatch(final Context context, GvpSession session) {
      // Everything stored is sent, including events that did not themselves start the upload.
      List events = loadStoredEvents(context);
      ChannelIdParser.log("[ANALYTICS] " + JsonUtil.toPrettyJson(events));
      final int storedCount = events.size();
      if(storedCount != 0) {
         // The last listed event's timestamp is captured as the cut-off for deleteEventsBefore and
         // reused in both callbacks.
         final long newestTimestamp = ((AnalyticsEvent)events.get(storedCount - 1)).timestamp;
         // With a request already pending this call does nothing; the events remain stored and go
         // out with a later batch.
         if(pendingBatchRequest == null) {
            // When the request manager is not running nothing is sent; the store is pruned only if
            // it has already reached the backlog limit.
            if(!GVPClient.isSpiceManagerStarted()) {
               resetEventsIfBacklog(context, storedCount, newestTimestamp);
            } else {
               pendingBatchRequest = new AddEventBatchRequest(session, events);
               GVPClient.executeWithListener(pendingBatchRequest, new GvpRequestListener() {
                  @Override
                  public final void onGvpRequestFailure(GvpException error) {
                     // A failed attempt still counts as a send for the time check, so the next
                     // upload waits a full interval.
                     AnalyticsTracker.lastSendTime = System.currentTimeMillis() / 1000L;
                     int retryCount;
                     if(AnalyticsTracker.pendingBatchRequest != null) {
                        retryCount = AnalyticsTracker.pendingBatchRequest.getRetryPolicy().getRetryCount();
                     } else {
                        retryCount = -1;
                     }

                     Throwable cause = error.getCause();
                     // Stored events are never deleted while the request still has retries and the
                     // failure is a network exception. Otherwise they are pruned only if the
                     // backlog is full; for example, 30 stored events with a batch size of 10
                     // survive a server error.
                     if(retryCount <= 0 || !(cause instanceof NetworkException)) {
                        resetEventsIfBacklog(context, storedCount, newestTimestamp);
                     }

                     AppPreferences.saveAnalyticsStats(context, AnalyticsTracker.eventCount, AnalyticsTracker.lastSendTime);
                     AnalyticsTracker.pendingBatchRequest = null;
                  }

                  @Override
                  public final void onGvpRequestSuccess(Object response) {
                     // After success, events up to the captured cut-off are deleted and the
                     // counter is recomputed from what remains, so events added during the request
                     // stay queued and counted.
                     AnalyticsTracker.lastSendTime = System.currentTimeMillis() / 1000L;
                     AnalyticsTracker.resetEvents(context, newestTimestamp);
                     AppPreferences.saveAnalyticsStats(context, AnalyticsTracker.eventCount, AnalyticsTracker.lastSendTime);
                     AnalyticsTracker.pendingBatchRequest = null;
                  }
               });
            }
         }
      }

   }

   /**
    * Deletes events only once storedCount reaches the backlog limit, bounding the store when sends
    * keep failing.
    */
   private static void resetEventsIfBacklog(Context context, int storedCount, long newestTimestamp) {
      if(isBacklogFull(storedCount)) {
         resetEvents(context, newestTimestamp);
      }

   }

   /**
    * Recounting from the database, rather than zeroing the counter, keeps eventCount equal to the
    * rows that survived the deletion.
    */
   private static void resetEvents(Context context, long newestTimestamp) {
      AnalyticsDataSource database = getEventDatabase(context);
      database.deleteEventsBefore(newestTimestamp);
      eventCount = database.getEventCount();
   }

   /**
    * A null result from the database is turned into an empty list, so callers can size and index
    * it safely.
    */
   private static List<AnalyticsEvent> loadStoredEvents(Context context) {
      List events = getEventDatabase(context).getEvents();
      if(events == null) {
         events = new ArrayList();
      }

      return events;
   }

   /**
    * Sends a raw event-type string with an empty payload; unlike trackEvent it does not check for
    * UNKNOWN.
    */
   public static void trackEventByType(Context context, String eventType) {
      if(eventType != null) {
         dispatchEvent(context, eventType, new WeakHashMap());
      }

   }

   /**
    * Reports a failing URL under the catalog-item keys; itemType must be non-null because
    * putCatalogItem calls value() on it.
    */
   public static void trackInvalidUrl(Context context, long itemId, CatalogItemType itemType, String url, String errorMessage) {
      WeakHashMap data = new WeakHashMap();
      putCatalogItem(itemId, itemType, data);
      data.put("URL", url);
      data.put("ERRORMESSAGE", errorMessage);
      trackEvent(context, PlayerEventType.BROWSE_INVALID_URL, data);
   }

   /**
    * Home editorial and promotion events describe the catalog entry itself. Other types describe
    * the content, with its product type derived from the catalog item type through MovieType.
    */
   public static void trackCatalogItemEvent(Context context, long itemId, CatalogItemType itemType, String url, String name, EventType eventType, int position, ItaasChannel channel) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         // The non-home branch adds CONTENTPOSITION when position is zero or more, plus
         // thematic-area keys only for the thematic-area category detail and catchup-channel keys
         // only for the catchup-channel detail.
         if(eventType != PlayerEventType.BROWSE_HOME_EDITORIAL && eventType != PlayerEventType.BROWSE_HOME_PROMOTIONS) {
            putNamedProductContent(itemId, name, ProductType.fromMovieType(MovieType.fromCatalogItemType(itemType)), ContentType.UNKNOWN, data);
            if(position >= 0) {
               data.put("CONTENTPOSITION", String.valueOf(position));
            }

            if(eventType == PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_DETAIL) {
               putThematicArea(channel, data);
            }

            if(eventType == PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_DETAIL) {
               putCatchupChannel(channel, data);
            }
         } else {
            // Home events use CATALOGITEMPOSITION instead, and add URL only when it is non-empty.
            putCatalogItem(itemId, itemType, data);
            if(position >= 0) {
               data.put("CATALOGITEMPOSITION", String.valueOf(position));
            }

            if(url != null && !url.isEmpty()) {
               data.put("URL", url);
            }
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Payload-free event; a null or UNKNOWN type is dropped here as well as in trackEvent.
    */
   public static void trackSimpleEvent(Context context, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         trackEvent(context, eventType, new WeakHashMap());
      }

   }

   /**
    * A missing root channel is written as empty ID and name, so both keys are always in the
    * payload.
    */
   public static void trackCatchupRootEvent(Context context, ItaasChannel catchupChannel, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         if(catchupChannel != null) {
            data.put("ROOTCATCHUPID", String.valueOf(catchupChannel.id));
            data.put("ROOTCATCHUPNAME", catchupChannel.title);
         } else {
            data.put("ROOTCATCHUPID", "");
            data.put("ROOTCATCHUPNAME", "");
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catchup channel plus genre, with GENREPOSITION only for a non-negative position.
    */
   public static void trackGenreEvent(Context context, ItaasChannel catchupChannel, ItaasChannel genre, EventType eventType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putGenre(genre, data);
         if(position >= 0) {
            data.put("GENREPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   public static void trackCatchupEvent(Context context, ItaasChannel catchupChannel, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         trackEvent(context, eventType, data);
      }

   }

   /**
    * A null channel still writes both keys as empty strings, which keeps the payload shape fixed
    * across events.
    */
   private static void putCatchupChannel(ItaasChannel channel, WeakHashMap<String, Object> data) {
      if(channel != null) {
         data.put("CATCHUPCHANNELID", String.valueOf(channel.id));
         data.put("CATCHUPCHANNELNAME", channel.title);
      } else {
         data.put("CATCHUPCHANNELID", "");
         data.put("CATCHUPCHANNELNAME", "");
      }

   }

   private static void putGenre(ItaasChannel genre, WeakHashMap<String, Object> data) {
      if(genre != null) {
         data.put("GENREID", String.valueOf(genre.id));
         data.put("GENRENAME", genre.title);
      } else {
         data.put("GENREID", "");
         data.put("GENRENAME", "");
      }

   }

   /**
    * Thematic area, genre and VOD item, with the caller's content type; CONTENTPOSITION is added
    * only for a non-negative position.
    */
   public static void trackVodEvent(Context context, ItaasChannel thematicArea, ItaasChannel genre, VoDItem item, EventType eventType, ContentType contentType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putGenre(genre, data);
         putVodItem(item, data, contentType);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Same as trackVodEvent but without a genre, and with the content type left out because UNKNOWN
    * is passed.
    */
   public static void trackVodContentEvent(Context context, ItaasChannel thematicArea, VoDItem item, EventType eventType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putVodItem(item, data, ContentType.UNKNOWN);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * L7D counterpart of trackVodContentEvent: thematic area plus item, with no content type.
    */
   public static void trackL7dContentEvent(Context context, ItaasChannel thematicArea, L7DItem item, EventType eventType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putL7dItem(item, data, ContentType.UNKNOWN);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catchup channel instead of thematic area, with VOD item fields and no content type.
    */
   public static void trackCatchupVodEvent(Context context, ItaasChannel catchupChannel, VoDItem item, EventType eventType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putVodItem(item, data, ContentType.UNKNOWN);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   public static void trackAnonymousLogin() {
      // Needs a loaded configuration for the device id, and uses the application context, not one
      // passed in.
      String deviceId = GvpConfigManager.INSTANCE.getGvpConfiguration().deviceId;
      WeakHashMap data = new WeakHashMap();
      data.put("DEVICEID", deviceId);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_LOGIN_ANONYMOUS, data);
   }

   /**
    * The schedule must be non-null because its id and name are read directly; the content is
    * tagged with the live-program product type.
    */
   public static void trackLiveProgramEvent(Context context, ItaasChannel catchupChannel, LiveSchedule schedule, EventType eventType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putNamedProductContent(schedule.id, schedule.name, ProductType.LIVEPROGRAM, ContentType.UNKNOWN, data);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Thematic area, genre and a live programme; unlike trackLiveProgramEvent, it passes the
    * caller's content type through.
    */
   public static void trackLiveProgramWithGenre(Context context, ItaasChannel thematicArea, ItaasChannel genre, LiveSchedule schedule, EventType eventType, ContentType contentType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putGenre(genre, data);
         putNamedProductContent(schedule.id, schedule.name, ProductType.LIVEPROGRAM, contentType, data);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Thematic area and live programme only, with no position or content type.
    */
   public static void trackLiveProgramSimple(Context context, ItaasChannel thematicArea, LiveSchedule schedule, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putNamedProductContent(schedule.id, schedule.name, ProductType.LIVEPROGRAM, ContentType.UNKNOWN, data);
         trackEvent(context, eventType, data);
      }

   }

   private static void putThematicArea(ItaasChannel thematicArea, WeakHashMap<String, Object> data) {
      if(thematicArea != null) {
         data.put("THEMATICAREAID", String.valueOf(thematicArea.id));
         data.put("THEMATICAREANAME", thematicArea.title);
      } else {
         data.put("THEMATICAREAID", "");
         data.put("THEMATICAREANAME", "");
      }

   }

   /**
    * A null item writes empty CONTENTID and CONTENTTYPE but no name or product type. CONTENTTYPE
    * is written only when a real content type is given, so UNKNOWN leaves it out entirely.
    */
   public static void putVodItem(VoDItem item, WeakHashMap<String, Object> data, ContentType contentType) {
      if(item != null) {
         data.put("CONTENTID", String.valueOf(item.getId()));
         data.put("CONTENTPRODUCTTYPE", String.valueOf(item.getProductTypeId()));
         data.put("CONTENTNAME", item.getTitle());
         if(contentType != ContentType.UNKNOWN) {
            data.put("CONTENTTYPE", contentType.value);
         }
      } else {
         data.put("CONTENTID", "");
         data.put("CONTENTTYPE", "");
      }

   }

   /**
    * Same keys and null handling as putVodItem, filled from an L7D item.
    */
   private static void putL7dItem(L7DItem item, WeakHashMap<String, Object> data, ContentType contentType) {
      if(item != null) {
         data.put("CONTENTID", String.valueOf(item.getId()));
         if(contentType != ContentType.UNKNOWN) {
            data.put("CONTENTTYPE", contentType.value);
         }

         data.put("CONTENTNAME", item.getTitle());
         data.put("CONTENTPRODUCTTYPE", String.valueOf(item.getProductTypeId()));
      } else {
         data.put("CONTENTID", "");
         data.put("CONTENTTYPE", "");
      }

   }

   /**
    * CONTENTTYPE here is the movie type's numeric value; item.movieType must be non-null when item
    * is.
    */
   private static void putMediaItem(ContentItem item, WeakHashMap<String, Object> data) {
      if(item != null) {
         data.put("CONTENTID", String.valueOf(item.id));
         data.put("CONTENTTYPE", String.valueOf(item.movieType.value()));
      } else {
         data.put("CONTENTID", "");
         data.put("CONTENTTYPE", "");
      }

   }

   private static void putMovieContent(long contentId, MovieType movieType, WeakHashMap<String, Object> data) {
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("CONTENTTYPE", String.valueOf(movieType.value()));
   }

   private static void putProductContent(long contentId, ProductType productType, WeakHashMap<String, Object> data) {
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("CONTENTPRODUCTTYPE", String.valueOf(productType.value()));
   }

   /**
    * contentType must be non-null because it is compared by identity and then dereferenced;
    * CONTENTTYPE is added only when it is not UNKNOWN.
    */
   private static void putNamedProductContent(long contentId, String name, ProductType productType, ContentType contentType, WeakHashMap<String, Object> data) {
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("CONTENTNAME", name);
      data.put("CONTENTPRODUCTTYPE", String.valueOf(productType.value()));
      if(contentType != ContentType.UNKNOWN) {
         data.put("CONTENTTYPE", contentType.value);
      }

   }

   /**
    * Like putMediaItem, with the title added; a null item yields empty ID and type and no name.
    */
   public static void trackMediaItemEvent(Context context, ContentItem item, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         if(item != null) {
            data.put("CONTENTID", String.valueOf(item.getId()));
            data.put("CONTENTTYPE", String.valueOf(item.movieType.value()));
            data.put("CONTENTNAME", item.title);
         } else {
            data.put("CONTENTID", "");
            data.put("CONTENTTYPE", "");
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catchup channel, genre and VOD item with the caller's content type, plus CONTENTPOSITION for
    * a non-negative position.
    */
   public static void trackCatchupVodWithGenre(Context context, ItaasChannel catchupChannel, ItaasChannel genre, VoDItem item, EventType eventType, ContentType contentType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putGenre(genre, data);
         putVodItem(item, data, contentType);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catchup channel, genre and L7D item; otherwise it matches trackCatchupVodWithGenre.
    */
   public static void trackL7dWithGenre(Context context, ItaasChannel catchupChannel, ItaasChannel genre, L7DItem item, EventType eventType, ContentType contentType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putGenre(genre, data);
         putL7dItem(item, data, contentType);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catchup channel, genre and live programme; the schedule must be non-null.
    */
   public static void trackLiveWithCatchup(Context context, ItaasChannel catchupChannel, ItaasChannel genre, LiveSchedule schedule, EventType eventType, ContentType contentType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putGenre(genre, data);
         putNamedProductContent(schedule.id, schedule.name, ProductType.LIVEPROGRAM, contentType, data);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * The catchup filter reports catchup-channel keys, while other types report thematic-area keys.
    * contentType must be non-null.
    */
   public static void trackSortedChannelEvent(Context context, ItaasChannel channel, ItaasChannel genre, long sortType, EventType eventType, ContentType contentType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         if(eventType == PlayerEventType.BROWSE_CATCHUPCHANNEL_FILTER) {
            putCatchupChannel(channel, data);
         } else {
            putThematicArea(channel, data);
         }

         putGenre(genre, data);
         data.put("SORTTYPESELECTED", String.valueOf(sortType));
         data.put("CONTENTTYPE", contentType.value);
         trackEvent(context, eventType, data);
      }

   }

   /**
    * WEEKDAY is the caller's integer written as a string; the selected genre is passed as given.
    */
   public static void trackEpgGenreFilter(Context context, int weekday, String selectedGenre) {
      WeakHashMap data = new WeakHashMap();
      data.put("WEEKDAY", String.valueOf(weekday));
      data.put("GENRESELECTED", selectedGenre);
      trackEvent(context, PlayerEventType.BROWSE_EPG_GENRE_FILTER, data);
   }

   /**
    * Thematic area and genre only, each blanked when null.
    */
   public static void trackChannelPairEvent(Context context, ItaasChannel thematicArea, ItaasChannel genre, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putGenre(genre, data);
         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catalog item keys only; itemType must be non-null.
    */
   public static void trackCatalogItemSimple(Context context, long itemId, CatalogItemType itemType, EventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatalogItem(itemId, itemType, data);
         trackEvent(context, eventType, data);
      }

   }

   private static void putCatalogItem(long itemId, CatalogItemType itemType, WeakHashMap<String, Object> data) {
      data.put("CATALOGITEMID", String.valueOf(itemId));
      data.put("CATALOGITEMTYPE", String.valueOf(itemType.value()));
   }

   /**
    * Named product content with an optional position; contentType must be non-null.
    */
   public static void trackProductContentEvent(Context context, long contentId, String name, ProductType productType, EventType eventType, int position, ContentType contentType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putNamedProductContent(contentId, name, productType, contentType, data);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * NOTIFICATIONID is left out for negative ids, so callers can pass -1 to mean no notification.
    */
   public static void trackNotificationEvent(Context context, long contentId, ProductType productType, int notificationId, PlayerEventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putProductContent(contentId, productType, data);
         if(notificationId >= 0) {
            data.put("NOTIFICATIONID", String.valueOf(notificationId));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Content ID and numeric movie type only, no title, through the same event-type filter as the
    * other trackers.
    */
   public static void trackMediaEvent(Context context, ContentItem item, PlayerEventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putMediaItem(item, data);
         trackEvent(context, eventType, data);
      }

   }

   /**
    * The timestamp string is stored as given, under TIMESTAMP rather than UNIXTIMESTAMP, so it
    * does not replace the event's own timestamp.
    */
   public static void trackTimestampEvent(Context context, String timestamp, PlayerEventType playerEventType) {
      if(playerEventType != null && playerEventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         data.put("TIMESTAMP", timestamp);
         trackEvent(context, playerEventType, data);
      }

   }

   /**
    * The channel ids are joined into one string value by ChannelIdParser.join.
    */
   public static void trackEpgChannels(Context context, List<Long> channelIds) {
      WeakHashMap data = new WeakHashMap();
      data.put("CHANNELIDS", ChannelIdParser.join(channelIds));
      trackEvent(context, PlayerEventType.BROWSE_EPG_CHANNELS, data);
   }

   /**
    * Passes the current static session id; trackWithCollection uses it to decide whether a
    * performance-type event is routed or dropped.
    */
   public static void trackPlayVodStart(Context context, String errorCode, ContentItem item, long mediaId, long playbackPosition, String trackId, String referenceValue, EventType eventType, String errorMessage, boolean isStreaming) {
      trackPlayVod(context, errorCode, item, mediaId, playbackPosition, trackId, referenceValue, eventType, playSessionId, errorMessage, isStreaming);
   }

   /**
    * Builds the VOD player payload and bypasses trackEvent. eventType must be non-null, and
    * EVENTTYPE set here may be replaced with the generic error type by putErrorFields.
    * PLAYSESSIONID comes from the static field, while sessionId only steers routing.
    */
   private static void trackPlayVod(Context context, String errorCode, ContentItem item, long mediaId, long playbackPosition, String trackId, String referenceValue, EventType eventType, long sessionId, String errorMessage, boolean isStreaming) {
      WeakHashMap data = new WeakHashMap();
      putMediaItem(item, data);
      data.put("MEDIAID", String.valueOf(mediaId));
      data.put("INSTANTPLAYBACK", String.valueOf(playbackPosition));
      String result = "";
      // Without an item, SERIESID is an empty string and the provider and item type fall back to
      // UNKNOWN and NONE, so those keys are still present.
      data.put("SERIESID", item != null?String.valueOf(item.seriesId):result);
      data.put("EVENTTYPE", eventType.value());
      data.put("ISSTREAMING", String.valueOf(isStreaming));
      TransparentProviderType provider;
      if(item != null) {
         provider = item.getTransparentProvider();
      } else {
         provider = TransparentProviderType.UNKNOWN;
      }

      putTransparentProvider(provider, data);
      ItemType itemType;
      if(item != null) {
         itemType = item.itemType;
      } else {
         itemType = ItemType.NONE;
      }

      putItemType(itemType, data);
      // SCHEDULEID is written only when there is an item to read it from.
      if(item != null) {
         putScheduleId(item.scheduleId, data);
      }

      putErrorFields(eventType, errorCode, errorMessage, data);
      putPlaySessionId(playSessionId, data);
      putTrackAndReference(trackId, referenceValue, data);
      trackWithCollection(context, eventType, data, EventCollection.COLLECTION_PLAY_VOD, EventCollection.COLLECTION_PERF_PLAY_VOD, sessionId);
   }

   /**
    * Performance event types go only to the performance collection, and only once a session id
    * exists; with -1 they are dropped. A non-performance type that collectionForEventType maps to
    * this performance collection is sent twice: first as a performance event, then to the regular
    * collection.
    */
   private static void trackWithCollection(Context context, EventType eventType, WeakHashMap<String, Object> data, EventCollection collection, EventCollection perfCollection, long sessionId) {
      if(eventType instanceof PerformanceEventType) {
         if(sessionId != -1L) {
            collection = perfCollection;
         } else {
            collection = null;
         }
      } else if(perfCollection != null && perfCollection.equals(collectionForEventType(eventType.value()))) {
         // collectionForEventType has just reset the session id, so this overwrites any earlier
         // PLAYSESSIONID in the map with the new value. The regular event sent next shares the map
         // and carries the new id too.
         putPlaySessionId(playSessionId, data);
         sendEvent(context, new AnalyticsEvent(perfCollection, data));
      }

      if(collection != null) {
         sendEvent(context, new AnalyticsEvent(collection, data));
      }

   }

   /**
    * Sent directly to the VOD play collection with a fixed player-subtitle type, so there is no
    * event-type filtering and no performance copy.
    */
   public static void trackSubtitleEvent(Context context, long subtitleId, String iso, long contentId, long mediaId, String trackId, String referenceValue, int playbackPosition, boolean isStreaming, ItemType itemType, TransparentProviderType provider) {
      WeakHashMap data = new WeakHashMap();
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("MEDIAID", String.valueOf(mediaId));
      data.put("SUBTITLEID", String.valueOf(subtitleId));
      data.put("EVENTTYPE", PlayerEventType.PLAYER_SUBTITLE.value());
      data.put("INSTANTPLAYBACK", String.valueOf(playbackPosition));
      data.put("ISSTREAMING", String.valueOf(isStreaming));
      putTransparentProvider(provider, data);
      putItemType(itemType, data);
      putPlaySessionId(playSessionId, data);
      putIso(iso, data);
      putTrackAndReference(trackId, referenceValue, data);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_PLAY_VOD, data));
   }

   /**
    * Audio-track counterpart of trackSubtitleEvent, without a subtitle id.
    */
   public static void trackAudioEvent(Context context, String iso, long contentId, long mediaId, String trackId, String referenceValue, int playbackPosition, boolean isStreaming, ItemType itemType, TransparentProviderType provider) {
      WeakHashMap data = new WeakHashMap();
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("MEDIAID", String.valueOf(mediaId));
      data.put("EVENTTYPE", PlayerEventType.PLAYER_AUDIO.value());
      data.put("INSTANTPLAYBACK", String.valueOf(playbackPosition));
      data.put("ISSTREAMING", String.valueOf(isStreaming));
      putTransparentProvider(provider, data);
      putItemType(itemType, data);
      putPlaySessionId(playSessionId, data);
      putTrackAndReference(trackId, referenceValue, data);
      putIso(iso, data);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_PLAY_VOD, data));
   }

   /**
    * ISO is omitted when null instead of being blanked.
    */
   private static void putIso(String iso, WeakHashMap<String, Object> data) {
      if(iso != null) {
         data.put("ISO", String.valueOf(iso));
      }

   }

   /**
    * Millisecond wall-clock time, so two resets within the same millisecond produce the same id.
    */
   private static void resetPlaySessionId() {
      playSessionId = System.currentTimeMillis();
   }

   public static long getPlaySessionId() {
      return playSessionId;
   }

   /**
    * Sent directly to the network collection; network type and IP address are stored as passed.
    */
   public static void trackNetworkChange(Context context, String networkType, String ipAddress) {
      WeakHashMap data = new WeakHashMap();
      data.put("NETWORKTYPE", networkType);
      data.put("EVENTTYPE", PlayerEventType.CHANGE_NETWORK.value());
      data.put("IPADDRESS", ipAddress);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_NETWORK, data));
   }

   public static void trackSubscribedToggle(Context context, String channelId, String value) {
      WeakHashMap data = new WeakHashMap();
      data.put("CHANNELID", channelId);
      data.put("VALUE", value);
      trackEvent(context, PlayerEventType.BROWSE_SUBSCRIBED_TOGGLE, data);
   }

   /**
    * Goes straight to sendEvent with a browsing collection and so skips the play branch of
    * dispatchEvent. Its type is in the authentication list, so a due upload uses an anonymous
    * token.
    */
   public static void trackLoginEvent(Context context, String manufacturer, String model, String operatingSystem, String clientVersion) {
      WeakHashMap data = new WeakHashMap();
      data.put("DEVICEMANUFACTURER", manufacturer);
      data.put("DEVICEMODEL", model);
      data.put("DEVICEOPERATINGSYSTEM", operatingSystem);
      data.put("CLIENTVERSION", clientVersion);
      data.put("EVENTTYPE", PlayerEventType.BROWSE_LOGIN.value());
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, data));
   }

   /**
    * SCREENRESOLUTION is width by height in pixels from DeviceUtils, for example 1080x1920.
    */
   public static void trackAuthenticationEvent(Context context, String manufacturer, String model, String operatingSystem, String clientVersion) {
      WeakHashMap data = new WeakHashMap();
      data.put("DEVICEMANUFACTURER", manufacturer);
      data.put("DEVICEMODEL", model);
      data.put("DEVICEOPERATINGSYSTEM", operatingSystem);
      data.put("CLIENTVERSION", clientVersion);
      data.put("SCREENRESOLUTION", DeviceUtils.getScreenWidth(context) + "x" + DeviceUtils.getScreenHeight(context));
      trackEvent(context, PlayerEventType.BROWSE_AUTHENTICATION, data);
   }

   /**
    * Welcome-page event with the nonce, sent from the application context.
    */
   public static void trackWelcomePage(String nonce) {
      WeakHashMap data = new WeakHashMap();
      data.put("NONCE", nonce);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_WELCOME_PAGE, data);
   }

   /**
    * Manufacturer and model are omitted when the client has no configuration. The operating system
    * is written as Android followed by the platform release string from Build.VERSION.RELEASE.
    */
   public static void trackLoginOidc(String nonce) {
      WeakHashMap data = new WeakHashMap();
      GvpConfiguration configuration = GVPClient.getConfiguration();
      if(configuration != null) {
         data.put("DEVICEMANUFACTURER", configuration.manufacturer);
         data.put("DEVICEMODEL", configuration.model);
      }

      StringBuilder operatingSystem = new StringBuilder("Android ");
      operatingSystem.append(Build.VERSION.RELEASE);
      data.put("DEVICEOPERATINGSYSTEM", operatingSystem.toString());
      data.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
      data.put("NONCE", nonce);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_LOGIN_OIDC, data);
   }

   /**
    * Builds the same payload as trackLoginOidc and differs only in the event type.
    */
   public static void trackRedirectOidc(String nonce) {
      WeakHashMap data = new WeakHashMap();
      GvpConfiguration configuration = GVPClient.getConfiguration();
      if(configuration != null) {
         data.put("DEVICEMANUFACTURER", configuration.manufacturer);
         data.put("DEVICEMODEL", configuration.model);
      }

      StringBuilder operatingSystem = new StringBuilder("Android ");
      operatingSystem.append(Build.VERSION.RELEASE);
      data.put("DEVICEOPERATINGSYSTEM", operatingSystem.toString());
      data.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
      data.put("NONCE", nonce);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_REDIRECT_OIDC, data);
   }

   /**
    * Lets sendEventsBatch start a new upload even if the previous request never reported back.
    */
   public static void clearPendingRequest() {
      pendingBatchRequest = null;
   }

   /**
    * Retry variant: sends pending events even before the time limit has passed.
    */
   public static void refreshEvents(Context context) {
      flushOrRetry(context, true);
   }

   /**
    * Flush variant: sends only once the time limit has passed.
    */
   public static void flushEvents(Context context) {
      flushOrRetry(context, false);
   }

   /**
    * Does nothing unless the request manager is running and events have been counted. On the first
    * call with no prior send it only starts the clock. For example, with a 60-second limit, a last
    * send at 1000 and now 1030, a flush sends nothing while a refresh sends.
    */
   private static void flushOrRetry(Context context, boolean retry) {
      if(GVPClient.isSpiceManagerStarted()) {
         if(eventCount == -1) {
            loadCounters(context);
         }

         if(eventCount != 0) {
            if(lastSendTime == -1) {
               lastSendTime = System.currentTimeMillis() / 1000L;
            } else if(isSendIntervalElapsed()) {
               sendPendingEvents(context);
            } else if(retry) {
               sendPendingEvents(context);
            }
         }

      }
   }

   /**
    * Compares whole seconds. With a limit of 60, a last send at 1000 and now 1060, the difference
    * of 60 meets the limit.
    */
   private static boolean isSendIntervalElapsed() {
      int timeLimit = AppConfiguration.DefaultImpls.getAnalyticsBatchTimeLimit(GvpConfigManager.INSTANCE);
      return System.currentTimeMillis() / 1000L - lastSendTime >= (long) timeLimit;
   }

   public static void trackSearch(Context context, String searchName) {
      WeakHashMap data = new WeakHashMap();
      data.put("SEARCHNAME", searchName);
      trackEvent(context, PlayerEventType.BROWSE_SEARCH, data);
   }

   /**
    * Search term plus the detail content it came from; the cast-search tracker below builds the
    * same payload under a different type.
    */
   public static void trackGenreSearch(Context context, String searchName, long contentId) {
      WeakHashMap data = new WeakHashMap();
      data.put("SEARCHNAME", searchName);
      data.put("CONTENTID", String.valueOf(contentId));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_GENRE_SEARCH, data);
   }

   public static void trackCastSearch(Context context, String searchName, long contentId) {
      WeakHashMap data = new WeakHashMap();
      data.put("SEARCHNAME", searchName);
      data.put("CONTENTID", String.valueOf(contentId));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_CAST_SEARCH, data);
   }

   /**
    * A live channel asked for play (or a reminder of one of its programmes) from a screen: the
    * channel, the programme and its position, as the player events send them.
    */
   public static void trackLivePlay(Context context, LiveChannel channel, LiveSchedule schedule, EventType eventType, int position, ContentType contentType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         // putSchedule runs after putChannel and also writes CHANNELID, so the schedule's channel
         // id replaces the channel's id, and a null schedule leaves CHANNELID empty.
         putChannel(channel, data);
         putSchedule(schedule, data);
         if(schedule != null) {
            putNamedProductContent(schedule.id, schedule.name, ProductType.LIVEPROGRAM, contentType, data);
         }
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }
   }

   /**
    * Live player events skip trackEvent, so eventType must be non-null. Every event is tagged with
    * the live-channel item type and goes through trackWithCollection for the live and
    * live-performance collections.
    */
   public static void trackLivePlayerEvent(Context context, LiveChannel channel, LiveSchedule schedule, LiveStream stream, String trackId, String referenceValue, EventType eventType, String errorCode, String errorMessage, String iso) {
      WeakHashMap data = new WeakHashMap();
      putChannel(channel, data);
      if(channel != null) {
         data.put("CHANNELCALLLETTER", channel.callLetter);
      } else {
         data.put("CHANNELCALLLETTER", "");
      }

      putSchedule(schedule, data);
      if(stream != null) {
         data.put("LIVESTREAMID", String.valueOf(stream.id));
         data.put("LIVESTREAMQUALITYNAME", String.valueOf(stream.quality));
      } else {
         data.put("LIVESTREAMID", "");
         data.put("LIVESTREAMQUALITYNAME", "");
      }

      putPlaySessionId(playSessionId, data);
      data.put("EVENTTYPE", eventType.value());
      putErrorFields(eventType, errorCode, errorMessage, data);
      long renderStart = renderStartTime;
      // Seconds since the last PLAYER_PLAY, or 0 with no active render; for example, play at 1000
      // and now 1045 gives 45.
      data.put("PLAYBACKSESSIONTIME", String.valueOf(renderStart != -1L?System.currentTimeMillis() / 1000L - renderStart:0L));
      putTrackAndReference(trackId, referenceValue, data);
      putIso(iso, data);
      putItemType(ItemType.LCH, data);
      String scheduleId = "";
      if(schedule != null) {
         scheduleId = String.valueOf(schedule.id);
      }

      data.put("SCHEDULEID", scheduleId);
      trackWithCollection(context, eventType, data, EventCollection.COLLECTION_PLAY_LIVE, EventCollection.COLLECTION_PERF_PLAY_LIVE, playSessionId);
      // The render clock is updated only after the event is sent, so a PLAYER_PLAY event reports
      // time since an earlier play, or 0, rather than its own start.
      if(eventType == PlayerEventType.PLAYER_PLAY) {
         renderStartTime = System.currentTimeMillis() / 1000L;
      } else if(eventType == PlayerEventType.PLAYER_STOP) {
         renderStartTime = -1L;
      }

   }

   /**
    * Applies only to player event types flagged as errors. ERRORCODE joins the type value and code
    * with a bar, and a null code appears as null. The message is cut to 200 characters, and
    * EVENTTYPE becomes the generic error type.
    */
   private static void putErrorFields(EventType eventType, String errorCode, String errorMessage, WeakHashMap<String, Object> data) {
      if(eventType instanceof PlayerEventType && ((PlayerEventType)eventType).isError()) {
         StringBuilder errorCodeField = new StringBuilder();
         errorCodeField.append(eventType.value());
         errorCodeField.append("|");
         errorCodeField.append(errorCode);
         data.put("ERRORCODE", errorCodeField.toString());
         if(errorMessage != null) {
            data.put("ERRORMESSAGE", errorMessage.length() > 200?errorMessage.substring(0, 200):errorMessage);
         } else {
            // A missing message is replaced by the specific event-type value, which would
            // otherwise be lost once EVENTTYPE is overwritten below.
            data.put("ERRORMESSAGE", eventType.value());
         }

         data.put("EVENTTYPE", PlayerEventType.ERROR.value());
      }

   }

   /**
    * A null item type is written as NONE, so ITEMTYPE is always present.
    */
   private static void putItemType(ItemType itemType, WeakHashMap<String, Object> data) {
      ItemType type = itemType;
      if(itemType == null) {
         type = ItemType.NONE;
      }

      data.put("ITEMTYPE", String.valueOf(type.value()));
   }

   /**
    * A null provider is written as UNKNOWN.
    */
   private static void putTransparentProvider(TransparentProviderType provider, WeakHashMap<String, Object> data) {
      TransparentProviderType type = provider;
      if(provider == null) {
         type = TransparentProviderType.UNKNOWN;
      }

      data.put("TRANSPARENTPROVIDER", String.valueOf(type.value()));
   }

   private static void putScheduleId(long scheduleId, WeakHashMap<String, Object> data) {
      data.put("SCHEDULEID", String.valueOf(scheduleId));
   }

   /**
    * Thematic area, genre and L7D item with the caller's content type, plus an optional
    * CONTENTPOSITION.
    */
   public static void trackL7dWithCatchup(Context context, ItaasChannel thematicArea, ItaasChannel genre, L7DItem item, EventType eventType, ContentType contentType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putThematicArea(thematicArea, data);
         putGenre(genre, data);
         putL7dItem(item, data, contentType);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Catchup channel and L7D item, with no content type.
    */
   public static void trackL7dItemEvent(Context context, ItaasChannel catchupChannel, L7DItem item, PlayerEventType eventType, int position) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         putCatchupChannel(catchupChannel, data);
         putL7dItem(item, data, ContentType.UNKNOWN);
         if(position >= 0) {
            data.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * contentType must be non-null; the sort type is written as its number.
    */
   public static void trackSearchContentType(Context context, String searchName, ContentType contentType, long sortType) {
      WeakHashMap data = new WeakHashMap();
      data.put("SEARCHNAME", searchName);
      data.put("CONTENTTYPE", contentType.value);
      data.put("SORTTYPESELECTED", String.valueOf(sortType));
      trackEvent(context, PlayerEventType.BROWSE_SEARCH_CONTENTTYPE, data);
   }

   /**
    * Direction 0 becomes left and 1 becomes right; any other value is written as an empty string.
    * A null context drops the event before anything is built.
    */
   public static void trackSwipeEvent(Context context, PlayerEventType eventType, int direction, int position, List<Long> contentIds) {
      if(context != null) {
         WeakHashMap data = new WeakHashMap();
         String directionName;
         if(direction != 0) {
            if(direction != 1) {
               directionName = "";
            } else {
               directionName = "right";
            }
         } else {
            directionName = "left";
         }

         data.put("SWIPEDIRECTION", directionName);
         data.put("SWIPEPOSITION", String.valueOf(position));
         data.put("CONTENTIDS", ChannelIdParser.join(contentIds));
         trackEvent(context, eventType, data);
      }

   }

   /**
    * Only null is filtered here; UNKNOWN is dropped later by trackEvent.
    */
   public static void trackScrollEvent(Context context, PlayerEventType eventType, int position, List<Long> channelIds) {
      if(eventType != null) {
         WeakHashMap data = new WeakHashMap();
         data.put("SCROLLPOSITION", String.valueOf(position));
         data.put("CHANNELIDS", ChannelIdParser.join(channelIds));
         trackEvent(context, eventType, data);
      }

   }

   /**
    * contentType must be non-null because its value is read unconditionally.
    */
   public static void trackScrollContentEvent(Context context, PlayerEventType eventType, int position, List<Long> contentIds, ContentType contentType) {
      if(eventType != null) {
         WeakHashMap data = new WeakHashMap();
         data.put("SCROLLPOSITION", String.valueOf(position));
         data.put("CONTENTIDS", ChannelIdParser.join(contentIds));
         data.put("CONTENTTYPE", contentType.value);
         trackEvent(context, eventType, data);
      }

   }

   /**
    * Builds the same payload as trackScrollEvent.
    */
   public static void trackScrollChannelEvent(Context context, PlayerEventType eventType, int position, List<Long> channelIds) {
      if(eventType != null) {
         WeakHashMap data = new WeakHashMap();
         data.put("SCROLLPOSITION", String.valueOf(position));
         data.put("CHANNELIDS", ChannelIdParser.join(channelIds));
         trackEvent(context, eventType, data);
      }

   }

   /**
    * ACCESSTYPE separates ordinary home entries from those reached through a notification, which
    * also carry the notification id.
    */
   public static void trackHomeAccess(Context context) {
      WeakHashMap data = new WeakHashMap();
      data.put("ACCESSTYPE", "NORMAL");
      trackEvent(context, PlayerEventType.BROWSE_HOME_ACCESS, data);
   }

   public static void trackNotificationAccess(Context context, int notificationId) {
      WeakHashMap data = new WeakHashMap();
      data.put("ACCESSTYPE", "NOTIFICATION");
      data.put("NOTIFICATIONID", String.valueOf(notificationId));
      trackEvent(context, PlayerEventType.BROWSE_HOME_ACCESS, data);
   }

   /**
    * Uses the application context, so it can be called without one.
    */
   public static void trackSearchHelp(String searchName, int position, String helpType) {
      WeakHashMap data = new WeakHashMap();
      data.put("SEARCHNAME", searchName);
      data.put("SEARCHPOSITION", String.valueOf(position));
      data.put("HELPTYPE", helpType);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_SEARCH_HELP, data);
   }

   /**
    * item must be non-null; it records content ID and movie type only.
    */
   public static void trackMovieContentPlay(Context context, ContentItem item) {
      WeakHashMap data = new WeakHashMap();
      putMovieContent(item.id, item.movieType, data);
      trackEvent(context, PlayerEventType.BROWSE_MOVIE_PLAY, data);
   }

   /**
    * The product type is derived from the catalog item's movie type.
    */
   public static void trackVodDetail(Context context, ItaasVodCatalogItem item) {
      WeakHashMap data = new WeakHashMap();
      putProductContent(item.id, ProductType.fromMovieType(item.getMovieType()), data);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD, data);
   }

   /**
    * Only the schedule id is sent as CONTENTID.
    */
   public static void trackLiveDetail(Context context, LiveSchedule schedule) {
      WeakHashMap data = new WeakHashMap();
      data.put("CONTENTID", String.valueOf(schedule.getId()));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_LIVE, data);
   }

   public static void trackSubscriptionDetail(Context context, ItaasSubscription subscription) {
      WeakHashMap data = new WeakHashMap();
      data.put("CONTENTID", String.valueOf(subscription.getId()));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_SUBSCRIPTION, data);
   }

   /**
    * PRICEMODELID is added only when a price item is given; itemType must be non-null.
    */
   public static void trackPriceModelEvent(Context context, long contentId, CatalogItemType itemType, PriceItem priceItem, PlayerEventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         data.put("CONTENTID", String.valueOf(contentId));
         data.put("CONTENTTYPE", String.valueOf(itemType.value()));
         if(priceItem != null) {
            data.put("PRICEMODELID", String.valueOf(priceItem.getId()));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Sent directly as a browsing event with no other payload; the two trackers below add the
    * chosen code.
    */
   public static void trackAudioSettingsAccess(Context context) {
      WeakHashMap data = new WeakHashMap();
      data.put("EVENTTYPE", PlayerEventType.BROWSE_AUDIO_SUBTITLES_SETTINGS_ACCESS.value());
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, data));
   }

   public static void trackAudioChanged(Context context, String code) {
      WeakHashMap data = new WeakHashMap();
      data.put("EVENTTYPE", PlayerEventType.BROWSE_CONFIGURATION_AUDIO_CHANGED.value());
      data.put("CODE", code);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, data));
   }

   public static void trackSubtitlesChanged(Context context, String code) {
      WeakHashMap data = new WeakHashMap();
      data.put("EVENTTYPE", PlayerEventType.BROWSE_CONFIGURATION_SUBTITLES_CHANGED.value());
      data.put("CODE", code);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, data));
   }

   /**
    * The VoD item must be non-null; its id and movie type become the content keys.
    */
   public static void trackCatchupPlay(Context context, VoDItem item) {
      WeakHashMap data = new WeakHashMap();
      putMovieContent(item.getId(), item.getMovieType(), data);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_CATCHUP_PLAY, data);
   }

   public static void trackCatchupPlayById(Context context, long contentId, MovieType movieType) {
      WeakHashMap data = new WeakHashMap();
      putMovieContent(contentId, movieType, data);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_CATCHUP_PLAY, data);
   }

   /**
    * These four are payload-free events routed through trackSimpleEvent.
    */
   public static void trackAmazonRedirect(Context context) {
      trackSimpleEvent(context, PlayerEventType.BROWSE_AMAZON_REDIRECT);
   }

   public static void trackAmazonActivation(Context context) {
      trackSimpleEvent(context, PlayerEventType.BROWSE_AMAZON_ACTIVATION);
   }

   public static void trackAmazonActivationClick(Context context) {
      trackSimpleEvent(context, PlayerEventType.BROWSE_AMAZON_ACTIVATION_CLICK);
   }

   public static void trackAmazonAlreadyUser(Context context) {
      trackSimpleEvent(context, PlayerEventType.BROWSE_AMAZON_ALREADY_USER);
   }

   /**
    * The product type is the caller's string, stored without conversion.
    */
   public static void trackDownloadNew(Context context, long contentId, String productType) {
      WeakHashMap data = new WeakHashMap();
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("CONTENTPRODUCTTYPE", productType);
      trackEvent(context, PlayerEventType.DOWNLOAD_NEW, data);
   }

   /**
    * Adds TRACKID and UXREFERENCE through putTrackAndReference to the download identifiers.
    */
   public static void trackDownloadComplete(Context context, long contentId, String productType, String referenceValue, String trackId) {
      WeakHashMap data = new WeakHashMap();
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("CONTENTPRODUCTTYPE", productType);
      putTrackAndReference(trackId, referenceValue, data);
      trackEvent(context, PlayerEventType.DOWNLOAD_COMPLETE, data);
   }

   public static void trackBingeWatching(Context context, boolean autoPlay) {
      WeakHashMap data = new WeakHashMap();
      data.put("AUTOPLAY", String.valueOf(autoPlay));
      trackEvent(context, PlayerEventType.BROWSE_CONFIGURATION_BINGEWATCHING_CHANGED, data);
   }

   /**
    * Sends a VOD play event with no error code or message and with streaming reported as false.
    */
   public static void trackPlayVodNoExtra(Context context, ContentItem item, long mediaId, long playbackPosition, String trackId, String referenceValue, EventType eventType) {
      trackPlayVod(context, null, item, mediaId, playbackPosition, trackId, referenceValue, eventType, playSessionId, null, false);
   }

   /**
    * The title is URL-encoded as UTF-8, so a space becomes a plus sign. This event type is
    * discarded by sendEvent once the backlog is full, and it never starts an upload on its own.
    */
   public static void trackNotificationReceived(Context context, NotificationPayload payload) {
      WeakHashMap data = new WeakHashMap();
      data.put("NOTIFICATIONID", String.valueOf(payload.notificationId));
      putProductContent(payload.productId, ProductType.fromInt(payload.productType), data);
      if(payload.title != null && !payload.title.isEmpty()) {
         try {
            String encodedTitle = URLEncoder.encode(payload.title, "UTF-8");
            data.put("CONTENTMESSAGE", encodedTitle);
         } catch (UnsupportedEncodingException ignored) {
         }
      }

      // URL is added only when the payload has a free URL.
      if(payload.freeurl != null) {
         data.put("URL", payload.freeurl);
      }

      trackEvent(context, PlayerEventType.BROWSE_NOTIFICATION_RECEIVED, data);
   }

   /**
    * Programme fields come from the live schedule's EPG ids. A null schedule or channel still
    * writes every key as an empty string.
    */
   public static void trackAddRecording(Context context, LiveSchedule schedule, LiveChannel channel, boolean entireSeries, boolean isCpvr, String trackId, String referenceValue) {
      PlayerEventType eventType = PlayerEventType.BROWSE_ADD_RECORDING;
      WeakHashMap data = new WeakHashMap();
      if(schedule != null) {
         data.put("PROGRAMID", String.valueOf(schedule.epgProgramId));
         data.put("PROGRAMNAME", schedule.name);
         data.put("SERIESID", String.valueOf(schedule.epgSeriesId));
      } else {
         data.put("PROGRAMID", "");
         data.put("PROGRAMNAME", "");
         data.put("SERIESID", "");
      }

      // eventType is always BROWSE_ADD_RECORDING here, so ENTIRESERIES is always sent.
      if(eventType == PlayerEventType.BROWSE_ADD_RECORDING) {
         data.put("ENTIRESERIES", String.valueOf(entireSeries));
      }

      String serviceType = SERVICE_TYPE_RPVR;
      if(isCpvr) {
         serviceType = SERVICE_TYPE_CPVR;
      }

      data.put("SERVICETYPE", serviceType);
      if(channel != null) {
         data.put("CHANNELNAME", channel.name);
      } else {
         data.put("CHANNELNAME", "");
      }

      putTrackAndReference(trackId, referenceValue, data);
      trackEvent(context, eventType, data);
   }

   /**
    * Same payload as trackAddRecording, but the programme fields come from a recording schedule.
    */
   private static void trackRecordingEvent(Context context, PlayerEventType recordingEventType, PVRRecordingSchedule schedule, LiveChannel channel, boolean entireSeries, boolean isCpvr, String trackId, String referenceValue) {
      PlayerEventType eventType = recordingEventType;
      WeakHashMap data = new WeakHashMap();
      if(schedule != null) {
         data.put("PROGRAMID", String.valueOf(schedule.programId));
         data.put("PROGRAMNAME", schedule.programName);
         data.put("SERIESID", String.valueOf(schedule.seriesId));
      } else {
         data.put("PROGRAMID", "");
         data.put("PROGRAMNAME", "");
         data.put("SERIESID", "");
      }

      if(eventType == PlayerEventType.BROWSE_ADD_RECORDING) {
         data.put("ENTIRESERIES", String.valueOf(entireSeries));
      }

      String serviceType = SERVICE_TYPE_RPVR;
      if(isCpvr) {
         serviceType = SERVICE_TYPE_CPVR;
      }

      data.put("SERVICETYPE", serviceType);
      if(channel != null) {
         data.put("CHANNELNAME", channel.name);
      } else {
         data.put("CHANNELNAME", "");
      }

      putTrackAndReference(trackId, referenceValue, data);
      trackEvent(context, recordingEventType, data);
   }

   /**
    * The channel is looked up in the EPG database by the recording's channel id. Entire series is
    * true when the series id is non-zero, and cPVR comes from configuration. recordingSchedule
    * must be non-null.
    */
   private static void trackRecordingAction(Context context, PVRRecordingSchedule recordingSchedule, String trackId, String referenceValue, PlayerEventType eventType) {
      if(context != null) {
         trackRecordingEvent(context, eventType, recordingSchedule, (new EpgDatabase(context, (byte)0)).getChannelById(recordingSchedule.channelId), recordingSchedule.seriesId != 0L, AppConfiguration.DefaultImpls.isCpvrEnabled(GvpConfigManager.INSTANCE), trackId, referenceValue);
      }

   }

   /**
    * The caller supplies channel, series flag and cPVR flag instead of having them looked up.
    */
   public static void trackCancelRecording(Context context, PVRRecordingSchedule recordingSchedule, LiveChannel channel, boolean entireSeries, boolean isCpvr, String trackId, String referenceValue) {
      trackRecordingEvent(context, PlayerEventType.BROWSE_CANCEL_RECORDING, recordingSchedule, channel, entireSeries, isCpvr, trackId, referenceValue);
   }

   public static void trackCancelRecordingAction(Context context, PVRRecordingSchedule recordingSchedule, String trackId, String referenceValue) {
      trackRecordingAction(context, recordingSchedule, trackId, referenceValue, PlayerEventType.BROWSE_CANCEL_RECORDING);
   }

   public static void trackProtectRecording(Context context, PVRRecordingSchedule recordingSchedule, String trackId, String referenceValue) {
      trackRecordingAction(context, recordingSchedule, trackId, referenceValue, PlayerEventType.BROWSE_PROTECT_RECORDING);
   }

   public static void trackDeleteRecording(Context context, PVRRecordingSchedule recordingSchedule, String trackId, String referenceValue) {
      trackRecordingAction(context, recordingSchedule, trackId, referenceValue, PlayerEventType.BROWSE_DELETE_RECORDING);
   }

   /**
    * URL is omitted when null, so the event can carry an empty payload.
    */
   public static void trackNotificationFreeUrl(Context context, String url) {
      WeakHashMap data = new WeakHashMap();
      if(url != null) {
         data.put("URL", url);
      }

      trackEvent(context, PlayerEventType.BROWSE_NOTIFICATION_FREE_URL, data);
   }

   public static void trackSend2TvDevices(Context context, List<AnalyticsSend2TVDevice> devices) {
      WeakHashMap data = new WeakHashMap();
      // The device list is put as objects and turned into JSON with the rest of the payload when
      // sendEvent serializes it.
      data.put("DEVICES", devices);
      trackEvent(context, PlayerEventType.BROWSE_SEND2TV_DEVICES_LIST, data);
   }

   /**
    * device must be non-null; its manufacturer, model name and UDN identify it.
    */
   public static void trackSend2TvDevice(PlayerEventType sendType, Context context, AnalyticsSend2TVDevice device) {
      WeakHashMap data = new WeakHashMap();
      data.put("MANUFACTURER", device.getManufacturer());
      data.put("MODELNAME", device.getModelName());
      data.put("UDN", device.getUdn());
      trackEvent(context, sendType, data);
   }

   public static void trackSend2TvDevicePid(PlayerEventType sendPidEventType, Context context, AnalyticsSend2TVDevice device, String pid) {
      WeakHashMap data = new WeakHashMap();
      data.put("MANUFACTURER", device.getManufacturer());
      data.put("MODELNAME", device.getModelName());
      data.put("UDN", device.getUdn());
      data.put("PID", pid);
      trackEvent(context, sendPidEventType, data);
   }

   /**
    * TYPE is the section's value and NUMBER is the result count as a string.
    */
   public static void trackAuraResults(Context context, AuraSection sectionType, int numberOfResults) {
      WeakHashMap<String, Object> data = new WeakHashMap<>();
      data.put("TYPE", sectionType.value);
      data.put("NUMBER", String.valueOf(numberOfResults));
      trackEvent(context, PlayerEventType.BROWSE_AURA_RESULTS, data);
   }

   public static void trackAuraActionsDialog(Context context, ItaasGenericCatalogItem item) {
      WeakHashMap data = new WeakHashMap();
      // The product type id is narrowed to int before ProductType.fromInt.
      putProductContent(item.getId(), ProductType.fromInt((int)item.getProductTypeId()), data);
      trackEvent(context, PlayerEventType.BROWSE_AURA_ACTIONS_DIALOG, data);
   }

   /**
    * UNIXTIMESTAMP holds the start time and becomes the event's own timestamp in dispatchEvent.
    * REQUESTID is empty because the request has not been issued yet.
    */
   public static void trackLoadStart(Context context, boolean bffEnabled, long contentId, long startTime) {
      WeakHashMap data = new WeakHashMap();
      data.put("STATUS", "START");
      data.put("BFFENABLED", Boolean.valueOf(bffEnabled));
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("UNIXTIMESTAMP", String.valueOf(startTime));
      data.put("REQUESTID", "");
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD_LOAD, data);
   }

   public static void trackLoadEnd(Context context, boolean bffEnabled, long contentId, MovieType movieType, String requestId, long startTime, long endTime) {
      WeakHashMap data = new WeakHashMap();
      data.put("STATUS", "END");
      data.put("BFFENABLED", Boolean.valueOf(bffEnabled));
      data.put("VIEWSTATUS", "SUCCESS");
      data.put("UNIXTIMESTAMP", String.valueOf(endTime));
      data.put("REQUESTID", requestId);
      // LOADTIME is stored as a Long rather than a string; for example, a start of 1200 and an end
      // of 1500 give 300, in whatever unit the caller's times use.
      data.put("LOADTIME", endTime - startTime);
      putMovieContent(contentId, movieType, data);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD_LOAD, data);
   }

   /**
    * Error variant of trackLoadEnd: it reports the ERROR view status and carries no movie type.
    */
   public static void trackLoadError(Context context, boolean bffEnabled, long contentId, String requestId, long startTime, long endTime) {
      WeakHashMap data = new WeakHashMap();
      data.put("STATUS", "END");
      data.put("BFFENABLED", Boolean.valueOf(bffEnabled));
      data.put("VIEWSTATUS", "ERROR");
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("UNIXTIMESTAMP", String.valueOf(endTime));
      data.put("REQUESTID", requestId);
      data.put("LOADTIME", endTime - startTime);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD_LOAD, data);
   }

   public static void trackForbiddenEvent(Context context, boolean isTechnology, @Nullable LiveChannel channel, @Nullable LiveSchedule schedule) {
      // The network description is read once, and the flag only chooses between the technology and
      // programme event types.
      String networkType = NetworkUtils.getConnectionType(context).getDescription();
      if(isTechnology) {
         WeakHashMap data = forbiddenParams(channel, schedule, networkType);
         trackEvent(context, PlayerEventType.FORBIDDEN_TECHNOLOGY, data);
      } else {
         WeakHashMap data = forbiddenParams(channel, schedule, networkType);
         trackEvent(context, PlayerEventType.FORBIDDEN_PROGRAM, data);
      }

   }

   /**
    * putChannel runs after putSchedule here, so the channel's id wins for CHANNELID, the reverse
    * of trackLivePlay.
    */
   private static WeakHashMap<String, Object> forbiddenParams(@Nullable LiveChannel channel, @Nullable LiveSchedule schedule, String networkType) {
      WeakHashMap data = new WeakHashMap();
      putSchedule(schedule, data);
      putChannel(channel, data);
      data.put("NETWORKTYPE", networkType);
      return data;
   }

   /**
    * BLACKOUTAREA is stored as an Integer; the programme variant below differs only in event type.
    */
   public static void trackBlackoutEvent(Context context, @Nullable LiveChannel channel, LiveSchedule liveSchedule, int blackoutArea) {
      WeakHashMap data = blackoutParams(channel, liveSchedule, blackoutArea);
      trackEvent(context, PlayerEventType.FORBIDDEN_BLACKOUT, data);
   }

   public static void trackBlackoutProgramEvent(Context context, @Nullable LiveChannel channel, LiveSchedule liveSchedule, int blackoutArea) {
      WeakHashMap data = blackoutParams(channel, liveSchedule, blackoutArea);
      trackEvent(context, PlayerEventType.FORBIDDEN_BLACKOUT_PROGRAM, data);
   }

   /**
    * Schedule first, then channel, so CHANNELID comes from the channel when one is given.
    */
   private static WeakHashMap<String, Object> blackoutParams(@Nullable LiveChannel channel, @Nullable LiveSchedule liveSchedule, int blackoutArea) {
      WeakHashMap data = new WeakHashMap();
      putSchedule(liveSchedule, data);
      putChannel(channel, data);
      data.put("BLACKOUTAREA", blackoutArea);
      return data;
   }

   /**
    * Passes -1 so that no NOTIFICATIONID is written.
    */
   public static void trackLiveEvent(Context context, LiveChannel channel, LiveSchedule liveSchedule, EventType eventType, int position, ContentType contentType) {
      trackLiveEventFull(context, channel, liveSchedule, eventType, position, contentType, -1);
   }

   public static void trackLiveEventFull(Context context, LiveChannel channel, LiveSchedule liveSchedule, EventType eventType, int position, ContentType contentType, int notificationId) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap data = new WeakHashMap();
         // Search, thematic-area and voice detail events describe the programme as content and
         // need a non-null schedule. All other types use channel and schedule keys with
         // PROGRAMPOSITION.
         if(eventType != PlayerEventType.BROWSE_SEARCH_DETAIL && eventType != PlayerEventType.BROWSE_THEMATICAREA_DETAIL && eventType != PlayerEventType.BROWSE_DETAIL_AURA) {
            if(eventType == PlayerEventType.BROWSE_LIVE_DETAIL_PLAY_FROM_START || eventType == PlayerEventType.PLAYER_RESTART) {
               // Start-over and restart events also need a non-null schedule for SCHEDULEID.
               data.put("SCHEDULEID", String.valueOf(liveSchedule.id));
            }

            putChannel(channel, data);
            putSchedule(liveSchedule, data);
            if(position >= 0) {
               data.put("PROGRAMPOSITION", String.valueOf(position));
            }
         } else {
            putNamedProductContent(liveSchedule.id, liveSchedule.name, ProductType.LIVEPROGRAM, contentType, data);
            if(position >= 0) {
               data.put("CONTENTPOSITION", String.valueOf(position));
            }
         }

         if(notificationId >= 0) {
            data.put("NOTIFICATIONID", String.valueOf(notificationId));
         }

         trackEvent(context, eventType, data);
      }

   }

   /**
    * Null writes all three keys as empty strings.
    */
   private static void putChannel(LiveChannel channel, WeakHashMap<String, Object> data) {
      if(channel != null) {
         data.put("CHANNELID", String.valueOf(channel.id));
         data.put("CHANNELNAME", channel.name);
         data.put("DISTRIBUTORID", String.valueOf(channel.distributorId));
      } else {
         data.put("CHANNELID", "");
         data.put("CHANNELNAME", "");
         data.put("DISTRIBUTORID", "");
      }

   }

   /**
    * Also writes CHANNELID, so whichever of putChannel and putSchedule runs last decides that key.
    */
   private static void putSchedule(LiveSchedule schedule, WeakHashMap<String, Object> data) {
      if(schedule != null) {
         data.put("PROGRAMID", String.valueOf(schedule.epgProgramId));
         data.put("PROGRAMNAME", schedule.name);
         data.put("CHANNELID", String.valueOf(schedule.channelId));
      } else {
         data.put("PROGRAMID", "");
         data.put("PROGRAMNAME", "");
         data.put("CHANNELID", "");
      }

   }

   /**
    * CLIENTVERSION is written even when there is no session id to add.
    */
   private static void putPlaySessionId(long sessionId, WeakHashMap<String, Object> data) {
      if(sessionId != -1L) {
         data.put("PLAYSESSIONID", String.valueOf(sessionId));
      }

      data.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
   }

   /**
    * A null track id becomes an empty string. UXREFERENCE is built from the configuration only for
    * a non-null, non-empty reference with a configuration present, and is empty otherwise.
    */
   private static void putTrackAndReference(String trackId, String referenceValue, WeakHashMap<String, Object> data) {
      if(trackId == null) {
         trackId = "";
      }

      data.put("TRACKID", trackId);
      GvpConfiguration configuration = GVPClient.getConfiguration();
      String uxReference;
      if(referenceValue != NO_VALUE && !referenceValue.isEmpty() && configuration != null) {
         uxReference = configuration.buildResourceKey(referenceValue);
      } else {
         uxReference = "";
      }

      data.put("UXREFERENCE", uxReference);
   }
}
