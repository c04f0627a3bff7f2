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

public final class AnalyticsTracker {
   private static final String SERVICE_TYPE_CPVR = "cPVR";
   private static final String SERVICE_TYPE_RPVR = "rPVR";
   static final String TAG = "a";
   /**
    * Non-null while a batch request is in flight. Cleared by the request callbacks or by
    * clearPendingRequest.
    */
   static AddEventBatchRequest pendingBatchRequest;
   /**
    * -1 means the counters have not been loaded from preferences yet.
    */
   static int eventCount = -1;
   /**
    * Seconds since the epoch of the last send attempt. -1 means none has been recorded.
    */
   static long lastSendTime = -1;
   /**
    * Seconds since the epoch of the last live PLAYER_PLAY. -1 means no live render is running.
    */
   private static long renderStartTime = -1;
   /**
    * Milliseconds at the last reset. -1 means no play session has been started, and then
    * PLAYSESSIONID is omitted.
    */
   private static long playSessionId = -1;
   /**
    * Compared by reference in putTrackAndReference, so it acts as a null check.
    */
   public static final String NO_VALUE = null;
   private static AnalyticsDataSource eventDatabase;

   private AnalyticsTracker() {
   }

   /**
    * Only the TV guide and search sections are tracked. Other sections resolve to a null type,
    * which trackEvent ignores.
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
    * A MyTv type with no matching section is sent with an empty SECTION.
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
    * Null and UNKNOWN types are dropped silently. Everything else goes through dispatchEvent.
    */
   public static void trackEvent(Context context, EventType eventType, WeakHashMap<String, Object> data) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         dispatchEvent(context, eventType.value(), data);
      }

   }

   /**
    * Every event passed through here is stored in the browsing collection. Play-like types are
    * stored a second time in their performance collection.
    */
   private static void dispatchEvent(Context context, String eventType, WeakHashMap<String, Object> data) {
      if(eventType != null) {
         data.put("EVENTTYPE", eventType);
         AnalyticsEvent event = new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, data);
         // For detail load events, the caller's UNIXTIMESTAMP becomes the event time. The value
         // must be a numeric string, and all three trackLoad methods supply one.
         if(eventType.equals(PlayerEventType.BROWSE_DETAIL_VOD_LOAD.value())) {
            event.timestamp = Long.valueOf((String)data.get("UNIXTIMESTAMP"));
         }

         sendEvent(context, event);
         // This string test is only a cheap pre-filter. collectionForEventType decides the actual
         // play types, and returns null for the rest.
         if(eventType.endsWith("PLAY") || eventType.contains("_PLAY_") || PlayerEventType.BROWSE_LIVE_ZAPPING.value().equals(eventType)) {
            EventCollection collection = collectionForEventType(eventType);
            if(collection != null) {
               // The session id and client version are added after the browsing event has been
               // serialized and stored. Only the performance copy carries them.
               resetPlaySessionId();
               data.put("PLAYSESSIONID", String.valueOf(playSessionId));
               data.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
               sendEvent(context, new AnalyticsEvent(collection, data));
            }
         }

      }
   }

   /**
    * Stores the event, then either sends all stored events or just saves the counters.
    * Notification-received events are discarded once the backlog is full; all other events are
    * always stored.
    */
   private static void sendEvent(Context context, AnalyticsEvent event) {
      if(!isNotificationBacklogFull(context, event)) {
         // -1 means the counters have not been read from preferences yet in this process.
         if(eventCount == -1) {
            loadCounters(context);
         }

         if(event.dataObj != null) {
            try {
               // dataStr is filled before the event is stored, and isAuthenticationEvent reads it
               // below. If serialization fails, the event is stored without it.
               event.dataStr = JsonUtil.toStrippedJson(event.dataObj);
            } catch (Exception ignored) {
            }
         }

         getEventDatabase(context).addEvent(event);
         ++eventCount;
         if(shouldSendNow(event) && NetworkUtils.isNetworkAvailable(context)) {
            // Authentication-flow events send through a fresh anonymous login token rather than
            // the current session, because a session may not exist yet at that point.
            if(isAuthenticationEvent(event)) {
               sendEventsWithToken(context);
            } else {
               sendPendingEvents(context);
            }
         } else {
            // Only when nothing is sent now are the counters saved here. A send saves them in its
            // own callbacks.
            AppPreferences.saveAnalyticsStats(context, eventCount, lastSendTime);
         }

      }
   }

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
    * Due when the count is an exact multiple of the batch size. Otherwise it falls back to the
    * time limit. Example: with batch size 20, counts 20, 40 and 60 are due at once, while 41 waits
    * for the interval.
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
    * Matches by substring against the serialized event data, so any event whose JSON contains one
    * of these type values counts, not only an exact EVENTTYPE match.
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

   /**
    * Notification-received events never trigger a send themselves. They only wait in storage for
    * the next batch.
    */
   private static boolean isNotNotificationEvent(AnalyticsEvent event) {
      boolean notNotification;
      if(!isNotificationReceived(event)) {
         notNotification = true;
      } else {
         notNotification = false;
      }

      return notNotification;
   }

   private static boolean isNotificationBacklogFull(Context context, AnalyticsEvent event) {
      boolean full = false;
      if(isNotificationReceived(event) && isBacklogFull(loadStoredEvents(context).size())) {
         full = true;
      }

      return full;
   }

   // The backlog is full once it holds five batches.
   private static boolean isBacklogFull(int storedCount) {
      // Example: with a batch size of 20, the backlog is full at 100 stored events.
      return storedCount >= 5 * AppConfiguration.DefaultImpls.getAnalyticsBatchSize(GvpConfigManager.INSTANCE);
   }

   /**
    * Requires an EVENTTYPE entry in the event data. Every path in this class puts one before
    * calling sendEvent.
    */
   private static boolean isNotificationReceived(AnalyticsEvent event) {
      return event.dataObj.get("EVENTTYPE").equals(PlayerEventType.BROWSE_NOTIFICATION_RECEIVED.value());
   }

   /**
    * Maps a play event type to its performance collection, or returns null for types that have
    * none. A match also starts a new play session id.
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
      WeakHashMap stats = AppPreferences.getAnalyticsStats(context);
      if(stats != null) {
         eventCount = ((Integer)stats.get("key_analytics_count")).intValue();
         lastSendTime = ((Long)stats.get("key_analytics_timestamp")).longValue();
      } else {
         eventCount = 0;
      }
   }

   /**
    * The data source is created once on first use and reused afterwards.
    */
   @VisibleForTesting
   private static AnalyticsDataSource getEventDatabase(Context context) {
      if(eventDatabase == null) {
         eventDatabase = new AnalyticsDataSource(context);
      }

      return eventDatabase;
   }

   /**
    * If no session can be had, this falls back to an anonymous-login token so the batch can still
    * go out.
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
    * Without a GVP configuration, or if the login fails, nothing is sent and the events stay
    * stored.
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
      List events = loadStoredEvents(context);
      ChannelIdParser.log("[ANALYTICS] " + JsonUtil.toPrettyJson(events));
      final int storedCount = events.size();
      if(storedCount != 0) {
         final long newestTimestamp = ((AnalyticsEvent)events.get(storedCount - 1)).timestamp;
         if(pendingBatchRequest == null) {
            if(!GVPClient.isSpiceManagerStarted()) {
               // With no request manager running, nothing can be sent. Stored events are dropped
               // only if the backlog is already full, which keeps it from growing without bound.
               resetEventsIfBacklog(context, storedCount, newestTimestamp);
            } else {
               pendingBatchRequest = new AddEventBatchRequest(session, events);
               GVPClient.executeWithListener(pendingBatchRequest, new GvpRequestListener() {
                  @Override
                  public final void onGvpRequestFailure(GvpException error) {
                     // The send time moves forward even on failure, so the next attempt waits a
                     // full time limit instead of retrying on every new event.
                     AnalyticsTracker.lastSendTime = System.currentTimeMillis() / 1000L;
                     int retryCount;
                     if(AnalyticsTracker.pendingBatchRequest != null) {
                        retryCount = AnalyticsTracker.pendingBatchRequest.getRetryPolicy().getRetryCount();
                     } else {
                        retryCount = -1;
                     }

                     Throwable cause = error.getCause();
                     // Events are dropped only when the request will not be retried (no retries
                     // left, or the cause is not a network error) and the backlog is full.
                     // Otherwise they stay stored for the next batch.
                     if(retryCount <= 0 || !(cause instanceof NetworkException)) {
                        resetEventsIfBacklog(context, storedCount, newestTimestamp);
                     }

                     AppPreferences.saveAnalyticsStats(context, AnalyticsTracker.eventCount, AnalyticsTracker.lastSendTime);
                     // Cleared last, so a new batch can start only after this one has fully
                     // settled.
                     AnalyticsTracker.pendingBatchRequest = null;
                  }

                  @Override
                  public final void onGvpRequestSuccess(Object response) {
                     AnalyticsTracker.lastSendTime = System.currentTimeMillis() / 1000L;
                     // Deletes only events up to the newest one that was sent, then re-reads the
                     // count from the database.
                     AnalyticsTracker.resetEvents(context, newestTimestamp);
                     AppPreferences.saveAnalyticsStats(context, AnalyticsTracker.eventCount, AnalyticsTracker.lastSendTime);
                     AnalyticsTracker.pendingBatchRequest = null;
                  }
               });
            }
         }
      }

   }

   private static void resetEventsIfBacklog(Context context, int storedCount, long newestTimestamp) {
      if(isBacklogFull(storedCount)) {
         resetEvents(context, newestTimestamp);
      }

   }

   /**
    * deleteEventsBefore takes the newest sent timestamp. The in-memory count is resynced from the
    * database, not decremented.
    */
   private static void resetEvents(Context context, long newestTimestamp) {
      AnalyticsDataSource database = getEventDatabase(context);
      database.deleteEventsBefore(newestTimestamp);
      eventCount = database.getEventCount();
   }

   /**
    * A null result from the database is treated as an empty backlog.
    */
   private static List<AnalyticsEvent> loadStoredEvents(Context context) {
      List events = getEventDatabase(context).getEvents();
      if(events == null) {
         events = new ArrayList();
      }

      return events;
   }

   /**
    * A raw type string gets the same play-event handling as an enum type.
    */
   public static void trackEventByType(Context context, String var1) {
      if(var1 != null) {
         dispatchEvent(context, var1, new WeakHashMap());
      }

   }

   public static void trackInvalidUrl(Context context, long var1, CatalogItemType var3, String var4, String var5) {
      WeakHashMap var6 = new WeakHashMap();
      putCatalogItem(var1, var3, var6);
      var6.put("URL", var4);
      var6.put("ERRORMESSAGE", var5);
      trackEvent(context, PlayerEventType.BROWSE_INVALID_URL, var6);
   }

   /**
    * Editorial and promotion types report catalog-item keys and an optional URL. All other types
    * report content keys. A negative position means none is sent.
    */
   public static void trackCatalogItemEvent(Context context, long var1, CatalogItemType var3, String var4, String var5, EventType var6, int var7, ItaasChannel var8) {
      if(var6 != null && var6 != PlayerEventType.UNKNOWN) {
         WeakHashMap var9 = new WeakHashMap();
         if(var6 != PlayerEventType.BROWSE_HOME_EDITORIAL && var6 != PlayerEventType.BROWSE_HOME_PROMOTIONS) {
            putNamedProductContent(var1, var5, ProductType.fromMovieType(MovieType.fromCatalogItemType(var3)), ContentType.UNKNOWN, var9);
            if(var7 >= 0) {
               var9.put("CONTENTPOSITION", String.valueOf(var7));
            }

            if(var6 == PlayerEventType.BROWSE_THEMATICAREA_CATEGORIES_DETAIL) {
               putThematicArea(var8, var9);
            }

            if(var6 == PlayerEventType.BROWSE_CATCHUPCHANNEL_CHANNEL_DETAIL) {
               putCatchupChannel(var8, var9);
            }
         } else {
            putCatalogItem(var1, var3, var9);
            if(var7 >= 0) {
               var9.put("CATALOGITEMPOSITION", String.valueOf(var7));
            }

            if(var4 != null && !var4.isEmpty()) {
               var9.put("URL", var4);
            }
         }

         trackEvent(context, var6, var9);
      }

   }

   public static void trackSimpleEvent(Context context, EventType var1) {
      if(var1 != null && var1 != PlayerEventType.UNKNOWN) {
         trackEvent(context, var1, new WeakHashMap());
      }

   }

   public static void trackCatchupRootEvent(Context context, ItaasChannel var1, EventType var2) {
      if(var2 != null && var2 != PlayerEventType.UNKNOWN) {
         WeakHashMap var3 = new WeakHashMap();
         if(var1 != null) {
            var3.put("ROOTCATCHUPID", String.valueOf(var1.id));
            var3.put("ROOTCATCHUPNAME", var1.title);
         } else {
            var3.put("ROOTCATCHUPID", "");
            var3.put("ROOTCATCHUPNAME", "");
         }

         trackEvent(context, var2, var3);
      }

   }

   public static void trackGenreEvent(Context context, ItaasChannel var1, ItaasChannel var2, EventType var3, int var4) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putCatchupChannel(var1, var5);
         putGenre(var2, var5);
         if(var4 >= 0) {
            var5.put("GENREPOSITION", String.valueOf(var4));
         }

         trackEvent(context, var3, var5);
      }

   }

   public static void trackCatchupEvent(Context context, ItaasChannel var1, EventType var2) {
      if(var2 != null && var2 != PlayerEventType.UNKNOWN) {
         WeakHashMap var3 = new WeakHashMap();
         putCatchupChannel(var1, var3);
         trackEvent(context, var2, var3);
      }

   }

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

   public static void trackVodEvent(Context var0, ItaasChannel var1, ItaasChannel var2, VoDItem var3, EventType var4, ContentType var5, int var6) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         putThematicArea(var1, var7);
         putGenre(var2, var7);
         putVodItem(var3, var7, var5);
         if(var6 >= 0) {
            var7.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(var0, var4, var7);
      }

   }

   public static void trackVodContentEvent(Context var0, ItaasChannel var1, VoDItem var2, EventType var3, int var4) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putThematicArea(var1, var5);
         putVodItem(var2, var5, ContentType.UNKNOWN);
         if(var4 >= 0) {
            var5.put("CONTENTPOSITION", String.valueOf(var4));
         }

         trackEvent(var0, var3, var5);
      }

   }

   public static void trackL7dContentEvent(Context var0, ItaasChannel var1, L7DItem var2, EventType var3, int var4) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putThematicArea(var1, var5);
         putL7dItem(var2, var5, ContentType.UNKNOWN);
         if(var4 >= 0) {
            var5.put("CONTENTPOSITION", String.valueOf(var4));
         }

         trackEvent(var0, var3, var5);
      }

   }

   public static void trackCatchupVodEvent(Context var0, ItaasChannel var1, VoDItem var2, EventType var3, int var4) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putCatchupChannel(var1, var5);
         putVodItem(var2, var5, ContentType.UNKNOWN);
         if(var4 >= 0) {
            var5.put("CONTENTPOSITION", String.valueOf(var4));
         }

         trackEvent(var0, var3, var5);
      }

   }

   public static void trackAnonymousLogin() {
      String var0 = GvpConfigManager.INSTANCE.getGvpConfiguration().deviceId;
      WeakHashMap var1 = new WeakHashMap();
      var1.put("DEVICEID", var0);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_LOGIN_ANONYMOUS, var1);
   }

   public static void trackLiveProgramEvent(Context context, ItaasChannel var1, LiveSchedule var2, EventType var3, int var4) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putCatchupChannel(var1, var5);
         putNamedProductContent(var2.id, var2.name, ProductType.LIVEPROGRAM, ContentType.UNKNOWN, var5);
         if(var4 >= 0) {
            var5.put("CONTENTPOSITION", String.valueOf(var4));
         }

         trackEvent(context, var3, var5);
      }

   }

   public static void trackLiveProgramWithGenre(Context context, ItaasChannel var1, ItaasChannel var2, LiveSchedule var3, EventType var4, ContentType var5, int var6) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         putThematicArea(var1, var7);
         putGenre(var2, var7);
         putNamedProductContent(var3.id, var3.name, ProductType.LIVEPROGRAM, var5, var7);
         if(var6 >= 0) {
            var7.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(context, var4, var7);
      }

   }

   public static void trackLiveProgramSimple(Context var0, ItaasChannel var1, LiveSchedule var2, EventType var3) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var4 = new WeakHashMap();
         putThematicArea(var1, var4);
         putNamedProductContent(var2.id, var2.name, ProductType.LIVEPROGRAM, ContentType.UNKNOWN, var4);
         trackEvent(var0, var3, var4);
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
    * With no item, only empty CONTENTID and CONTENTTYPE are sent. CONTENTTYPE is left out when the
    * type is UNKNOWN.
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
    * With no item, only empty CONTENTID and CONTENTTYPE are sent.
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

   private static void putNamedProductContent(long contentId, String name, ProductType productType, ContentType contentType, WeakHashMap<String, Object> data) {
      data.put("CONTENTID", String.valueOf(contentId));
      data.put("CONTENTNAME", name);
      data.put("CONTENTPRODUCTTYPE", String.valueOf(productType.value()));
      if(contentType != ContentType.UNKNOWN) {
         data.put("CONTENTTYPE", contentType.value);
      }

   }

   public static void trackMediaItemEvent(Context context, ContentItem var1, EventType var2) {
      if(var2 != null && var2 != PlayerEventType.UNKNOWN) {
         WeakHashMap var3 = new WeakHashMap();
         if(var1 != null) {
            var3.put("CONTENTID", String.valueOf(var1.getId()));
            var3.put("CONTENTTYPE", String.valueOf(var1.movieType.value()));
            var3.put("CONTENTNAME", var1.title);
         } else {
            var3.put("CONTENTID", "");
            var3.put("CONTENTTYPE", "");
         }

         trackEvent(context, var2, var3);
      }

   }

   public static void trackCatchupVodWithGenre(Context var0, ItaasChannel var1, ItaasChannel var2, VoDItem var3, EventType var4, ContentType var5, int var6) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         putCatchupChannel(var1, var7);
         putGenre(var2, var7);
         putVodItem(var3, var7, var5);
         if(var6 >= 0) {
            var7.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(var0, var4, var7);
      }

   }

   public static void trackL7dWithGenre(Context var0, ItaasChannel var1, ItaasChannel var2, L7DItem var3, EventType var4, ContentType var5, int var6) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         putCatchupChannel(var1, var7);
         putGenre(var2, var7);
         putL7dItem(var3, var7, var5);
         if(var6 >= 0) {
            var7.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(var0, var4, var7);
      }

   }

   public static void trackLiveWithCatchup(Context context, ItaasChannel var1, ItaasChannel var2, LiveSchedule var3, EventType var4, ContentType var5, int var6) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         putCatchupChannel(var1, var7);
         putGenre(var2, var7);
         putNamedProductContent(var3.id, var3.name, ProductType.LIVEPROGRAM, var5, var7);
         if(var6 >= 0) {
            var7.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(context, var4, var7);
      }

   }

   /**
    * The catchup filter reports catchup-channel keys, while other types report thematic-area keys.
    * var6 must be non-null.
    */
   public static void trackSortedChannelEvent(Context context, ItaasChannel var1, ItaasChannel var2, long var3, EventType var5, ContentType var6) {
      if(var5 != null && var5 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         if(var5 == PlayerEventType.BROWSE_CATCHUPCHANNEL_FILTER) {
            putCatchupChannel(var1, var7);
         } else {
            putThematicArea(var1, var7);
         }

         putGenre(var2, var7);
         var7.put("SORTTYPESELECTED", String.valueOf(var3));
         var7.put("CONTENTTYPE", var6.value);
         trackEvent(context, var5, var7);
      }

   }

   public static void trackEpgGenreFilter(Context var0, int var1, String var2) {
      WeakHashMap var3 = new WeakHashMap();
      var3.put("WEEKDAY", String.valueOf(var1));
      var3.put("GENRESELECTED", var2);
      trackEvent(var0, PlayerEventType.BROWSE_EPG_GENRE_FILTER, var3);
   }

   public static void trackChannelPairEvent(Context context, ItaasChannel var1, ItaasChannel var2, EventType var3) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var4 = new WeakHashMap();
         putThematicArea(var1, var4);
         putGenre(var2, var4);
         trackEvent(context, var3, var4);
      }

   }

   public static void trackCatalogItemSimple(Context context, long var1, CatalogItemType var3, EventType var4) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putCatalogItem(var1, var3, var5);
         trackEvent(context, var4, var5);
      }

   }

   private static void putCatalogItem(long itemId, CatalogItemType itemType, WeakHashMap<String, Object> data) {
      data.put("CATALOGITEMID", String.valueOf(itemId));
      data.put("CATALOGITEMTYPE", String.valueOf(itemType.value()));
   }

   public static void trackProductContentEvent(Context context, long var1, String var3, ProductType var4, EventType var5, int var6, ContentType var7) {
      if(var5 != null && var5 != PlayerEventType.UNKNOWN) {
         WeakHashMap var8 = new WeakHashMap();
         putNamedProductContent(var1, var3, var4, var7, var8);
         if(var6 >= 0) {
            var8.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(context, var5, var8);
      }

   }

   public static void trackNotificationEvent(Context context, long contentId, ProductType var3, int var4, PlayerEventType var5) {
      if(var5 != null && var5 != PlayerEventType.UNKNOWN) {
         WeakHashMap var6 = new WeakHashMap();
         putProductContent(contentId, var3, var6);
         if(var4 >= 0) {
            var6.put("NOTIFICATIONID", String.valueOf(var4));
         }

         trackEvent(context, var5, var6);
      }

   }

   public static void trackMediaEvent(Context context, ContentItem item, PlayerEventType eventType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap var3 = new WeakHashMap();
         putMediaItem(item, var3);
         trackEvent(context, eventType, var3);
      }

   }

   public static void trackTimestampEvent(Context context, String timestamp, PlayerEventType playerEventType) {
      if(playerEventType != null && playerEventType != PlayerEventType.UNKNOWN) {
         WeakHashMap var3 = new WeakHashMap();
         var3.put("TIMESTAMP", timestamp);
         trackEvent(context, playerEventType, var3);
      }

   }

   public static void trackEpgChannels(Context context, List<Long> var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("CHANNELIDS", ChannelIdParser.join(var1));
      trackEvent(context, PlayerEventType.BROWSE_EPG_CHANNELS, var2);
   }

   public static void trackPlayVodStart(Context context, String var1, ContentItem item, long var2, long var4, String var6, String var7, EventType eventType, String var8, boolean var9) {
      trackPlayVod(context, var1, item, var2, var4, var6, var7, eventType, playSessionId, var8, var9);
   }

   private static void trackPlayVod(Context context, String var1, ContentItem item, long var2, long var4, String var6, String var7, EventType eventType, long sessionId, String var8, boolean isStreaming) {
      WeakHashMap var9 = new WeakHashMap();
      putMediaItem(item, var9);
      var9.put("MEDIAID", String.valueOf(var2));
      var9.put("INSTANTPLAYBACK", String.valueOf(var4));
      String result = "";
      var9.put("SERIESID", item != null?String.valueOf(item.seriesId):result);
      // EVENTTYPE is set before putErrorFields, which replaces it with ERROR for error types. The
      // collection choice below still uses the original event type.
      var9.put("EVENTTYPE", eventType.value());
      var9.put("ISSTREAMING", String.valueOf(isStreaming));
      TransparentProviderType var15;
      if(item != null) {
         var15 = item.getTransparentProvider();
      } else {
         var15 = TransparentProviderType.UNKNOWN;
      }

      putTransparentProvider(var15, var9);
      ItemType itemType;
      if(item != null) {
         itemType = item.itemType;
      } else {
         itemType = ItemType.NONE;
      }

      putItemType(itemType, var9);
      if(item != null) {
         putScheduleId(item.scheduleId, var9);
      }

      putErrorFields(eventType, var1, var8, var9);
      putPlaySessionId(playSessionId, var9);
      putTrackAndReference(var6, var7, var9);
      trackWithCollection(context, eventType, var9, EventCollection.COLLECTION_PLAY_VOD, EventCollection.COLLECTION_PERF_PLAY_VOD, sessionId);
   }

   /**
    * Performance event types go only to the performance collection, and only while a play session
    * id exists. Without one they are not sent at all. Any other type that is itself a performance
    * play type goes to both collections. For example, BROWSE_MOVIE_PLAY through trackPlayVod sends
    * to PERF_PLAY_VOD and then to PLAY_VOD.
    */
   private static void trackWithCollection(Context context, EventType eventType, WeakHashMap<String, Object> var2, EventCollection var3, EventCollection var4, long sessionId) {
      if(eventType instanceof PerformanceEventType) {
         if(sessionId != -1L) {
            var3 = var4;
         } else {
            var3 = null;
         }
      } else if(var4 != null && var4.equals(collectionForEventType(eventType.value()))) {
         putPlaySessionId(playSessionId, var2);
         sendEvent(context, new AnalyticsEvent(var4, var2));
      }

      if(var3 != null) {
         sendEvent(context, new AnalyticsEvent(var3, var2));
      }

   }

   /**
    * Sent straight to the VoD play collection without a browsing copy. Unlike trackPlayVod, no
    * error fields are added here.
    */
   public static void trackSubtitleEvent(Context context, long subtitleId, String var3, long contentId, long var5, String var7, String var8, int var9, boolean var10, ItemType var11, TransparentProviderType var12) {
      WeakHashMap var13 = new WeakHashMap();
      var13.put("CONTENTID", String.valueOf(contentId));
      var13.put("MEDIAID", String.valueOf(var5));
      var13.put("SUBTITLEID", String.valueOf(subtitleId));
      var13.put("EVENTTYPE", PlayerEventType.PLAYER_SUBTITLE.value());
      var13.put("INSTANTPLAYBACK", String.valueOf(var9));
      var13.put("ISSTREAMING", String.valueOf(var10));
      putTransparentProvider(var12, var13);
      putItemType(var11, var13);
      putPlaySessionId(playSessionId, var13);
      putIso(var3, var13);
      putTrackAndReference(var7, var8, var13);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_PLAY_VOD, var13));
   }

   /**
    * Sent straight to the VoD play collection without a browsing copy.
    */
   public static void trackAudioEvent(Context context, String var1, long contentId, long var4, String var6, String var7, int var8, boolean var9, ItemType var10, TransparentProviderType var11) {
      WeakHashMap var12 = new WeakHashMap();
      var12.put("CONTENTID", String.valueOf(contentId));
      var12.put("MEDIAID", String.valueOf(var4));
      var12.put("EVENTTYPE", PlayerEventType.PLAYER_AUDIO.value());
      var12.put("INSTANTPLAYBACK", String.valueOf(var8));
      var12.put("ISSTREAMING", String.valueOf(var9));
      putTransparentProvider(var11, var12);
      putItemType(var10, var12);
      putPlaySessionId(playSessionId, var12);
      putTrackAndReference(var6, var7, var12);
      putIso(var1, var12);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_PLAY_VOD, var12));
   }

   private static void putIso(String iso, WeakHashMap<String, Object> data) {
      if(iso != null) {
         data.put("ISO", String.valueOf(iso));
      }

   }

   private static void resetPlaySessionId() {
      playSessionId = System.currentTimeMillis();
   }

   public static long getPlaySessionId() {
      return playSessionId;
   }

   public static void trackNetworkChange(Context context, String var1, String var2) {
      WeakHashMap var3 = new WeakHashMap();
      var3.put("NETWORKTYPE", var1);
      var3.put("EVENTTYPE", PlayerEventType.CHANGE_NETWORK.value());
      var3.put("IPADDRESS", var2);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_NETWORK, var3));
   }

   public static void trackSubscribedToggle(Context var0, String channelId, String var2) {
      WeakHashMap var3 = new WeakHashMap();
      var3.put("CHANNELID", channelId);
      var3.put("VALUE", var2);
      trackEvent(var0, PlayerEventType.BROWSE_SUBSCRIBED_TOGGLE, var3);
   }

   /**
    * Bypasses dispatchEvent, so only the browsing collection receives this event.
    */
   public static void trackLoginEvent(Context context, String var1, String var2, String var3, String var4) {
      WeakHashMap var5 = new WeakHashMap();
      var5.put("DEVICEMANUFACTURER", var1);
      var5.put("DEVICEMODEL", var2);
      var5.put("DEVICEOPERATINGSYSTEM", var3);
      var5.put("CLIENTVERSION", var4);
      var5.put("EVENTTYPE", PlayerEventType.BROWSE_LOGIN.value());
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, var5));
   }

   public static void trackAuthenticationEvent(Context context, String var1, String var2, String var3, String var4) {
      WeakHashMap var5 = new WeakHashMap();
      var5.put("DEVICEMANUFACTURER", var1);
      var5.put("DEVICEMODEL", var2);
      var5.put("DEVICEOPERATINGSYSTEM", var3);
      var5.put("CLIENTVERSION", var4);
      // Sent as width by height, for example "1080x1920".
      var5.put("SCREENRESOLUTION", DeviceUtils.getScreenWidth(context) + "x" + DeviceUtils.getScreenHeight(context));
      trackEvent(context, PlayerEventType.BROWSE_AUTHENTICATION, var5);
   }

   public static void trackWelcomePage(String var0) {
      WeakHashMap var1 = new WeakHashMap();
      var1.put("NONCE", var0);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_WELCOME_PAGE, var1);
   }

   /**
    * Device maker and model are included only when a GVP configuration exists.
    */
   public static void trackLoginOidc(String var0) {
      WeakHashMap var1 = new WeakHashMap();
      GvpConfiguration var2 = GVPClient.getConfiguration();
      if(var2 != null) {
         var1.put("DEVICEMANUFACTURER", var2.manufacturer);
         var1.put("DEVICEMODEL", var2.model);
      }

      StringBuilder var3 = new StringBuilder("Android ");
      var3.append(Build.VERSION.RELEASE);
      var1.put("DEVICEOPERATINGSYSTEM", var3.toString());
      var1.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
      var1.put("NONCE", var0);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_LOGIN_OIDC, var1);
   }

   public static void trackRedirectOidc(String var0) {
      WeakHashMap var1 = new WeakHashMap();
      GvpConfiguration var2 = GVPClient.getConfiguration();
      if(var2 != null) {
         var1.put("DEVICEMANUFACTURER", var2.manufacturer);
         var1.put("DEVICEMODEL", var2.model);
      }

      StringBuilder var3 = new StringBuilder("Android ");
      var3.append(Build.VERSION.RELEASE);
      var1.put("DEVICEOPERATINGSYSTEM", var3.toString());
      var1.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
      var1.put("NONCE", var0);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_REDIRECT_OIDC, var1);
   }

   /**
    * Lets the next sendEventsBatch start a request even if the previous one never called back.
    */
   public static void clearPendingRequest() {
      pendingBatchRequest = null;
   }

   public static void refreshEvents(Context context) {
      flushOrRetry(context, true);
   }

   public static void flushEvents(Context context) {
      flushOrRetry(context, false);
   }

   /**
    * Does nothing until the request manager is running and events are pending. The first call with
    * no recorded send time only starts the clock. After that it sends when the interval has
    * elapsed, or always when retry is true.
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
    * Both sides are in seconds. Example: with a limit of 300 and a last send at 1000, a send is
    * due from 1300 on.
    */
   private static boolean isSendIntervalElapsed() {
      int var0 = AppConfiguration.DefaultImpls.getAnalyticsBatchTimeLimit(GvpConfigManager.INSTANCE);
      return System.currentTimeMillis() / 1000L - lastSendTime >= (long) var0;
   }

   public static void trackSearch(Context context, String var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("SEARCHNAME", var1);
      trackEvent(context, PlayerEventType.BROWSE_SEARCH, var2);
   }

   public static void trackGenreSearch(Context context, String var1, long var2) {
      WeakHashMap var4 = new WeakHashMap();
      var4.put("SEARCHNAME", var1);
      var4.put("CONTENTID", String.valueOf(var2));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_GENRE_SEARCH, var4);
   }

   public static void trackCastSearch(Context context, String var1, long var2) {
      WeakHashMap var4 = new WeakHashMap();
      var4.put("SEARCHNAME", var1);
      var4.put("CONTENTID", String.valueOf(var2));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_CAST_SEARCH, var4);
   }

   /**
    * A live channel asked for play (or a reminder of one of its programmes) from a screen: the
    * channel, the programme and its position, as the player events send them.
    */
   public static void trackLivePlay(Context context, LiveChannel channel, LiveSchedule schedule, EventType eventType, int position, ContentType contentType) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap var6 = new WeakHashMap();
         putChannel(channel, var6);
         putSchedule(schedule, var6);
         if(schedule != null) {
            putNamedProductContent(schedule.id, schedule.name, ProductType.LIVEPROGRAM, contentType, var6);
         }
         if(position >= 0) {
            var6.put("CONTENTPOSITION", String.valueOf(position));
         }

         trackEvent(context, eventType, var6);
      }
   }

   public static void trackLivePlayerEvent(Context context, LiveChannel var1, LiveSchedule var2, LiveStream var3, String var4, String var5, EventType var6, String var7, String var8, String var9) {
      WeakHashMap var10 = new WeakHashMap();
      putChannel(var1, var10);
      if(var1 != null) {
         var10.put("CHANNELCALLLETTER", var1.callLetter);
      } else {
         var10.put("CHANNELCALLLETTER", "");
      }

      // putSchedule runs after putChannel, so the schedule's CHANNELID replaces the channel's own
      // id.
      putSchedule(var2, var10);
      if(var3 != null) {
         var10.put("LIVESTREAMID", String.valueOf(var3.id));
         var10.put("LIVESTREAMQUALITYNAME", String.valueOf(var3.quality));
      } else {
         var10.put("LIVESTREAMID", "");
         var10.put("LIVESTREAMQUALITYNAME", "");
      }

      putPlaySessionId(playSessionId, var10);
      var10.put("EVENTTYPE", var6.value());
      putErrorFields(var6, var7, var8, var10);
      // Seconds since the last PLAYER_PLAY, or 0 if none is recorded. It is computed before the
      // play and stop bookkeeping below, so a PLAYER_PLAY reports against any earlier start that
      // was never stopped. Example: a start at 1000 and an event at 1090 gives 90.
      long var12 = renderStartTime;
      var10.put("PLAYBACKSESSIONTIME", String.valueOf(var12 != -1L?System.currentTimeMillis() / 1000L - var12:0L));
      putTrackAndReference(var4, var5, var10);
      putIso(var9, var10);
      putItemType(ItemType.LCH, var10);
      String scheduleId = "";
      if(var2 != null) {
         scheduleId = String.valueOf(var2.id);
      }

      var10.put("SCHEDULEID", scheduleId);
      trackWithCollection(context, var6, var10, EventCollection.COLLECTION_PLAY_LIVE, EventCollection.COLLECTION_PERF_PLAY_LIVE, playSessionId);
      // The render start is updated only after the event is tracked, so the event's own
      // PLAYBACKSESSIONTIME uses the previous value.
      if(var6 == PlayerEventType.PLAYER_PLAY) {
         renderStartTime = System.currentTimeMillis() / 1000L;
      } else if(var6 == PlayerEventType.PLAYER_STOP) {
         renderStartTime = -1L;
      }

   }

   /**
    * Only error player types are changed. ERRORCODE becomes "<type>|<code>", and the message is
    * cut to 200 characters or falls back to the type value. EVENTTYPE is then replaced with ERROR.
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
            data.put("ERRORMESSAGE", eventType.value());
         }

         data.put("EVENTTYPE", PlayerEventType.ERROR.value());
      }

   }

   /**
    * A null item type is sent as NONE.
    */
   private static void putItemType(ItemType itemType, WeakHashMap<String, Object> data) {
      ItemType type = itemType;
      if(itemType == null) {
         type = ItemType.NONE;
      }

      data.put("ITEMTYPE", String.valueOf(type.value()));
   }

   /**
    * A null provider is sent as UNKNOWN.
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

   public static void trackL7dWithCatchup(Context context, ItaasChannel var1, ItaasChannel var2, L7DItem var3, EventType var4, ContentType var5, int var6) {
      if(var4 != null && var4 != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         putThematicArea(var1, var7);
         putGenre(var2, var7);
         putL7dItem(var3, var7, var5);
         if(var6 >= 0) {
            var7.put("CONTENTPOSITION", String.valueOf(var6));
         }

         trackEvent(context, var4, var7);
      }

   }

   public static void trackL7dItemEvent(Context context, ItaasChannel var1, L7DItem var2, PlayerEventType var3, int var4) {
      if(var3 != null && var3 != PlayerEventType.UNKNOWN) {
         WeakHashMap var5 = new WeakHashMap();
         putCatchupChannel(var1, var5);
         putL7dItem(var2, var5, ContentType.UNKNOWN);
         if(var4 >= 0) {
            var5.put("CONTENTPOSITION", String.valueOf(var4));
         }

         trackEvent(context, var3, var5);
      }

   }

   public static void trackSearchContentType(Context context, String var1, ContentType var2, long var3) {
      WeakHashMap var5 = new WeakHashMap();
      var5.put("SEARCHNAME", var1);
      var5.put("CONTENTTYPE", var2.value);
      var5.put("SORTTYPESELECTED", String.valueOf(var3));
      trackEvent(context, PlayerEventType.BROWSE_SEARCH_CONTENTTYPE, var5);
   }

   /**
    * Direction 0 is sent as "left" and 1 as "right". Any other value is sent as empty.
    */
   public static void trackSwipeEvent(Context context, PlayerEventType var1, int var2, int var3, List<Long> var4) {
      if(context != null) {
         WeakHashMap var5 = new WeakHashMap();
         String var8;
         if(var2 != 0) {
            if(var2 != 1) {
               var8 = "";
            } else {
               var8 = "right";
            }
         } else {
            var8 = "left";
         }

         var5.put("SWIPEDIRECTION", var8);
         var5.put("SWIPEPOSITION", String.valueOf(var3));
         var5.put("CONTENTIDS", ChannelIdParser.join(var4));
         trackEvent(context, var1, var5);
      }

   }

   public static void trackScrollEvent(Context context, PlayerEventType var1, int var2, List<Long> var3) {
      if(var1 != null) {
         WeakHashMap var4 = new WeakHashMap();
         var4.put("SCROLLPOSITION", String.valueOf(var2));
         var4.put("CHANNELIDS", ChannelIdParser.join(var3));
         trackEvent(context, var1, var4);
      }

   }

   public static void trackScrollContentEvent(Context context, PlayerEventType var1, int var2, List<Long> var3, ContentType var4) {
      if(var1 != null) {
         WeakHashMap var5 = new WeakHashMap();
         var5.put("SCROLLPOSITION", String.valueOf(var2));
         var5.put("CONTENTIDS", ChannelIdParser.join(var3));
         var5.put("CONTENTTYPE", var4.value);
         trackEvent(context, var1, var5);
      }

   }

   public static void trackScrollChannelEvent(Context context, PlayerEventType var1, int var2, List<Long> var3) {
      if(var1 != null) {
         WeakHashMap var4 = new WeakHashMap();
         var4.put("SCROLLPOSITION", String.valueOf(var2));
         var4.put("CHANNELIDS", ChannelIdParser.join(var3));
         trackEvent(context, var1, var4);
      }

   }

   public static void trackHomeAccess(Context context) {
      WeakHashMap var1 = new WeakHashMap();
      var1.put("ACCESSTYPE", "NORMAL");
      trackEvent(context, PlayerEventType.BROWSE_HOME_ACCESS, var1);
   }

   public static void trackNotificationAccess(Context context, int var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("ACCESSTYPE", "NOTIFICATION");
      var2.put("NOTIFICATIONID", String.valueOf(var1));
      trackEvent(context, PlayerEventType.BROWSE_HOME_ACCESS, var2);
   }

   public static void trackSearchHelp(String var0, int var1, String var2) {
      WeakHashMap var3 = new WeakHashMap();
      var3.put("SEARCHNAME", var0);
      var3.put("SEARCHPOSITION", String.valueOf(var1));
      var3.put("HELPTYPE", var2);
      trackEvent(Analytics.getAppContext(), PlayerEventType.BROWSE_SEARCH_HELP, var3);
   }

   public static void trackMovieContentPlay(Context context, ContentItem var1) {
      WeakHashMap var2 = new WeakHashMap();
      putMovieContent(var1.id, var1.movieType, var2);
      trackEvent(context, PlayerEventType.BROWSE_MOVIE_PLAY, var2);
   }

   public static void trackVodDetail(Context context, ItaasVodCatalogItem var1) {
      WeakHashMap var2 = new WeakHashMap();
      putProductContent(var1.id, ProductType.fromMovieType(var1.getMovieType()), var2);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD, var2);
   }

   public static void trackLiveDetail(Context context, LiveSchedule var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("CONTENTID", String.valueOf(var1.getId()));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_LIVE, var2);
   }

   public static void trackSubscriptionDetail(Context context, ItaasSubscription var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("CONTENTID", String.valueOf(var1.getId()));
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_SUBSCRIPTION, var2);
   }

   public static void trackPriceModelEvent(Context context, long var1, CatalogItemType var3, PriceItem var4, PlayerEventType var5) {
      if(var5 != null && var5 != PlayerEventType.UNKNOWN) {
         WeakHashMap var6 = new WeakHashMap();
         var6.put("CONTENTID", String.valueOf(var1));
         var6.put("CONTENTTYPE", String.valueOf(var3.value()));
         if(var4 != null) {
            var6.put("PRICEMODELID", String.valueOf(var4.getId()));
         }

         trackEvent(context, var5, var6);
      }

   }

   public static void trackAudioSettingsAccess(Context context) {
      WeakHashMap var1 = new WeakHashMap();
      var1.put("EVENTTYPE", PlayerEventType.BROWSE_AUDIO_SUBTITLES_SETTINGS_ACCESS.value());
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, var1));
   }

   public static void trackAudioChanged(Context context, String code) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("EVENTTYPE", PlayerEventType.BROWSE_CONFIGURATION_AUDIO_CHANGED.value());
      var2.put("CODE", code);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, var2));
   }

   public static void trackSubtitlesChanged(Context context, String code) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("EVENTTYPE", PlayerEventType.BROWSE_CONFIGURATION_SUBTITLES_CHANGED.value());
      var2.put("CODE", code);
      sendEvent(context, new AnalyticsEvent(EventCollection.COLLECTION_BROWSING, var2));
   }

   public static void trackCatchupPlay(Context context, VoDItem var1) {
      WeakHashMap var2 = new WeakHashMap();
      putMovieContent(var1.getId(), var1.getMovieType(), var2);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_CATCHUP_PLAY, var2);
   }

   public static void trackCatchupPlayById(Context context, long var1, MovieType var3) {
      WeakHashMap var4 = new WeakHashMap();
      putMovieContent(var1, var3, var4);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_CATCHUP_PLAY, var4);
   }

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

   public static void trackDownloadNew(Context context, long contentId, String var2) {
      WeakHashMap var3 = new WeakHashMap();
      var3.put("CONTENTID", String.valueOf(contentId));
      var3.put("CONTENTPRODUCTTYPE", var2);
      trackEvent(context, PlayerEventType.DOWNLOAD_NEW, var3);
   }

   public static void trackDownloadComplete(Context context, long contentId, String var2, String var3, String var4) {
      WeakHashMap var5 = new WeakHashMap();
      var5.put("CONTENTID", String.valueOf(contentId));
      var5.put("CONTENTPRODUCTTYPE", var2);
      putTrackAndReference(var4, var3, var5);
      trackEvent(context, PlayerEventType.DOWNLOAD_COMPLETE, var5);
   }

   public static void trackBingeWatching(Context context, boolean autoPlay) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("AUTOPLAY", String.valueOf(autoPlay));
      trackEvent(context, PlayerEventType.BROWSE_CONFIGURATION_BINGEWATCHING_CHANGED, var2);
   }

   /**
    * No error code or message is passed, and streaming is reported as false.
    */
   public static void trackPlayVodNoExtra(Context context, ContentItem var1, long var2, long var4, String var6, String var7, EventType eventType) {
      trackPlayVod(context, null, var1, var2, var4, var6, var7, eventType, playSessionId, null, false);
   }

   /**
    * The title is sent URL-encoded as UTF-8. If it is empty or encoding fails, CONTENTMESSAGE is
    * left out.
    */
   public static void trackNotificationReceived(Context context, NotificationPayload var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("NOTIFICATIONID", String.valueOf(var1.notificationId));
      putProductContent(var1.productId, ProductType.fromInt(var1.productType), var2);
      if(var1.title != null && !var1.title.isEmpty()) {
         try {
            String var3 = URLEncoder.encode(var1.title, "UTF-8");
            var2.put("CONTENTMESSAGE", var3);
         } catch (UnsupportedEncodingException ignored) {
         }
      }

      if(var1.freeurl != null) {
         var2.put("URL", var1.freeurl);
      }

      trackEvent(context, PlayerEventType.BROWSE_NOTIFICATION_RECEIVED, var2);
   }

   public static void trackAddRecording(Context context, LiveSchedule schedule, LiveChannel channel, boolean entireSeries, boolean isCpvr, String referenceValue, String description) {
      PlayerEventType var8 = PlayerEventType.BROWSE_ADD_RECORDING;
      WeakHashMap var9 = new WeakHashMap();
      if(schedule != null) {
         var9.put("PROGRAMID", String.valueOf(schedule.epgProgramId));
         var9.put("PROGRAMNAME", schedule.name);
         var9.put("SERIESID", String.valueOf(schedule.epgSeriesId));
      } else {
         var9.put("PROGRAMID", "");
         var9.put("PROGRAMNAME", "");
         var9.put("SERIESID", "");
      }

      // var8 is always BROWSE_ADD_RECORDING here, so ENTIRESERIES is always sent.
      if(var8 == PlayerEventType.BROWSE_ADD_RECORDING) {
         var9.put("ENTIRESERIES", String.valueOf(entireSeries));
      }

      String var10 = SERVICE_TYPE_RPVR;
      if(isCpvr) {
         var10 = SERVICE_TYPE_CPVR;
      }

      var9.put("SERVICETYPE", var10);
      if(channel != null) {
         var9.put("CHANNELNAME", channel.name);
      } else {
         var9.put("CHANNELNAME", "");
      }

      putTrackAndReference(referenceValue, description, var9);
      trackEvent(context, var8, var9);
   }

   /**
    * ENTIRESERIES is sent only for BROWSE_ADD_RECORDING. The service type is cPVR when isCpvr is
    * set, and rPVR otherwise.
    */
   private static void trackRecordingEvent(Context context, PlayerEventType recordingEventType, PVRRecordingSchedule schedule, LiveChannel channel, boolean entireSeries, boolean isCpvr, String referenceValue, String description) {
      PlayerEventType var8 = recordingEventType;
      WeakHashMap var9 = new WeakHashMap();
      if(schedule != null) {
         var9.put("PROGRAMID", String.valueOf(schedule.programId));
         var9.put("PROGRAMNAME", schedule.programName);
         var9.put("SERIESID", String.valueOf(schedule.seriesId));
      } else {
         var9.put("PROGRAMID", "");
         var9.put("PROGRAMNAME", "");
         var9.put("SERIESID", "");
      }

      if(var8 == PlayerEventType.BROWSE_ADD_RECORDING) {
         var9.put("ENTIRESERIES", String.valueOf(entireSeries));
      }

      String var10 = SERVICE_TYPE_RPVR;
      if(isCpvr) {
         var10 = SERVICE_TYPE_CPVR;
      }

      var9.put("SERVICETYPE", var10);
      if(channel != null) {
         var9.put("CHANNELNAME", channel.name);
      } else {
         var9.put("CHANNELNAME", "");
      }

      putTrackAndReference(referenceValue, description, var9);
      trackEvent(context, recordingEventType, var9);
   }

   /**
    * The channel comes from the EPG database, the entire-series flag from a non-zero seriesId, and
    * cPVR from configuration. A null context tracks nothing, and the schedule must be non-null.
    */
   private static void trackRecordingAction(Context var0, PVRRecordingSchedule var1, String var2, String var3, PlayerEventType var4) {
      if(var0 != null) {
         trackRecordingEvent(var0, var4, var1, (new EpgDatabase(var0, (byte)0)).getChannelById(var1.channelId), var1.seriesId != 0L, AppConfiguration.DefaultImpls.isCpvrEnabled(GvpConfigManager.INSTANCE), var2, var3);
      }

   }

   public static void trackCancelRecording(Context context, PVRRecordingSchedule recordingSchedule, LiveChannel channel, boolean entireSeries, boolean isCpvr, String referenceValue, String description) {
      trackRecordingEvent(context, PlayerEventType.BROWSE_CANCEL_RECORDING, recordingSchedule, channel, entireSeries, isCpvr, referenceValue, description);
   }

   public static void trackCancelRecordingAction(Context context, PVRRecordingSchedule recordingSchedule, String referenceValue, String description) {
      trackRecordingAction(context, recordingSchedule, referenceValue, description, PlayerEventType.BROWSE_CANCEL_RECORDING);
   }

   public static void trackProtectRecording(Context context, PVRRecordingSchedule var1, String var2, String var3) {
      trackRecordingAction(context, var1, var2, var3, PlayerEventType.BROWSE_PROTECT_RECORDING);
   }

   public static void trackDeleteRecording(Context context, PVRRecordingSchedule var1, String var2, String var3) {
      trackRecordingAction(context, var1, var2, var3, PlayerEventType.BROWSE_DELETE_RECORDING);
   }

   public static void trackNotificationFreeUrl(Context context, String var1) {
      WeakHashMap var2 = new WeakHashMap();
      if(var1 != null) {
         var2.put("URL", var1);
      }

      trackEvent(context, PlayerEventType.BROWSE_NOTIFICATION_FREE_URL, var2);
   }

   public static void trackSend2TvDevices(Context context, List<AnalyticsSend2TVDevice> var1) {
      WeakHashMap var2 = new WeakHashMap();
      var2.put("DEVICES", var1);
      trackEvent(context, PlayerEventType.BROWSE_SEND2TV_DEVICES_LIST, var2);
   }

   public static void trackSend2TvDevice(PlayerEventType sendType, Context context, AnalyticsSend2TVDevice var2) {
      WeakHashMap var3 = new WeakHashMap();
      var3.put("MANUFACTURER", var2.getManufacturer());
      var3.put("MODELNAME", var2.getModelName());
      var3.put("UDN", var2.getUdn());
      trackEvent(context, sendType, var3);
   }

   public static void trackSend2TvDevicePid(PlayerEventType sendPidEventType, Context context, AnalyticsSend2TVDevice device, String pid) {
      WeakHashMap var4 = new WeakHashMap();
      var4.put("MANUFACTURER", device.getManufacturer());
      var4.put("MODELNAME", device.getModelName());
      var4.put("UDN", device.getUdn());
      var4.put("PID", pid);
      trackEvent(context, sendPidEventType, var4);
   }

   public static void trackAuraResults(Context var0, AuraSection sectionType, int numberOfResults) {
      WeakHashMap<String, Object> var2 = new WeakHashMap<>();
      var2.put("TYPE", sectionType.value);
      var2.put("NUMBER", String.valueOf(numberOfResults));
      trackEvent(var0, PlayerEventType.BROWSE_AURA_RESULTS, var2);
   }

   public static void trackAuraActionsDialog(Context context, ItaasGenericCatalogItem var1) {
      WeakHashMap var2 = new WeakHashMap();
      putProductContent(var1.getId(), ProductType.fromInt((int)var1.getProductTypeId()), var2);
      trackEvent(context, PlayerEventType.BROWSE_AURA_ACTIONS_DIALOG, var2);
   }

   /**
    * REQUESTID is empty at start. The end events carry the real one.
    */
   public static void trackLoadStart(Context context, boolean bffEnabled, long contentId, long var4) {
      WeakHashMap var6 = new WeakHashMap();
      var6.put("STATUS", "START");
      var6.put("BFFENABLED", Boolean.valueOf(bffEnabled));
      var6.put("CONTENTID", String.valueOf(contentId));
      var6.put("UNIXTIMESTAMP", String.valueOf(var4));
      var6.put("REQUESTID", "");
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD_LOAD, var6);
   }

   /**
    * LOADTIME is end minus start, in whatever unit the caller passes. Example: start 1200 and end
    * 1500 give 300. UNIXTIMESTAMP also becomes the event time.
    */
   public static void trackLoadEnd(Context context, boolean bffEnabled, long contentId, MovieType var3, String var4, long var5, long var7) {
      WeakHashMap var9 = new WeakHashMap();
      var9.put("STATUS", "END");
      var9.put("BFFENABLED", Boolean.valueOf(bffEnabled));
      var9.put("VIEWSTATUS", "SUCCESS");
      var9.put("UNIXTIMESTAMP", String.valueOf(var7));
      var9.put("REQUESTID", var4);
      var9.put("LOADTIME", var7 - var5);
      putMovieContent(contentId, var3, var9);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD_LOAD, var9);
   }

   public static void trackLoadError(Context context, boolean bffEnabled, long contentId, String var4, long var5, long var7) {
      WeakHashMap var9 = new WeakHashMap();
      var9.put("STATUS", "END");
      var9.put("BFFENABLED", Boolean.valueOf(bffEnabled));
      var9.put("VIEWSTATUS", "ERROR");
      var9.put("CONTENTID", String.valueOf(contentId));
      var9.put("UNIXTIMESTAMP", String.valueOf(var7));
      var9.put("REQUESTID", var4);
      var9.put("LOADTIME", var7 - var5);
      trackEvent(context, PlayerEventType.BROWSE_DETAIL_VOD_LOAD, var9);
   }

   public static void trackForbiddenEvent(Context context, boolean isTechnology, @Nullable LiveChannel channel, @Nullable LiveSchedule schedule) {
      String var3 = NetworkUtils.getConnectionType(context).getDescription();
      if(isTechnology) {
         WeakHashMap var4 = forbiddenParams(channel, schedule, var3);
         trackEvent(context, PlayerEventType.FORBIDDEN_TECHNOLOGY, var4);
      } else {
         WeakHashMap var4 = forbiddenParams(channel, schedule, var3);
         trackEvent(context, PlayerEventType.FORBIDDEN_PROGRAM, var4);
      }

   }

   /**
    * Here putChannel runs after putSchedule, so CHANNELID holds the channel's id when a channel is
    * given. The empty-channel case writes "" over the schedule's id.
    */
   private static WeakHashMap<String, Object> forbiddenParams(@Nullable LiveChannel channel, @Nullable LiveSchedule schedule, String var2) {
      WeakHashMap var3 = new WeakHashMap();
      putSchedule(schedule, var3);
      putChannel(channel, var3);
      var3.put("NETWORKTYPE", var2);
      return var3;
   }

   public static void trackBlackoutEvent(Context context, @Nullable LiveChannel channel, LiveSchedule liveSchedule, int blackoutArea) {
      WeakHashMap var3 = blackoutParams(channel, liveSchedule, blackoutArea);
      trackEvent(context, PlayerEventType.FORBIDDEN_BLACKOUT, var3);
   }

   public static void trackBlackoutProgramEvent(Context context, @Nullable LiveChannel channel, LiveSchedule liveSchedule, int blackoutArea) {
      WeakHashMap var3 = blackoutParams(channel, liveSchedule, blackoutArea);
      trackEvent(context, PlayerEventType.FORBIDDEN_BLACKOUT_PROGRAM, var3);
   }

   /**
    * Same order as forbiddenParams: the channel's CHANNELID, or "", wins over the schedule's.
    */
   private static WeakHashMap<String, Object> blackoutParams(@Nullable LiveChannel channel, @Nullable LiveSchedule liveSchedule, int blackoutArea) {
      WeakHashMap var3 = new WeakHashMap();
      putSchedule(liveSchedule, var3);
      putChannel(channel, var3);
      var3.put("BLACKOUTAREA", blackoutArea);
      return var3;
   }

   public static void trackLiveEvent(Context context, LiveChannel channel, LiveSchedule liveSchedule, EventType eventType, int var4, ContentType contentType) {
      trackLiveEventFull(context, channel, liveSchedule, eventType, var4, contentType, -1);
   }

   /**
    * Search, thematic-area and aura detail types report the schedule as product content. All other
    * types report channel and schedule keys. liveSchedule must be non-null in the product-content
    * branch and for the restart types.
    */
   public static void trackLiveEventFull(Context context, LiveChannel channel, LiveSchedule liveSchedule, EventType eventType, int var4, ContentType contentType, int var6) {
      if(eventType != null && eventType != PlayerEventType.UNKNOWN) {
         WeakHashMap var7 = new WeakHashMap();
         if(eventType != PlayerEventType.BROWSE_SEARCH_DETAIL && eventType != PlayerEventType.BROWSE_THEMATICAREA_DETAIL && eventType != PlayerEventType.BROWSE_DETAIL_AURA) {
            if(eventType == PlayerEventType.BROWSE_LIVE_DETAIL_PLAY_FROM_START || eventType == PlayerEventType.PLAYER_RESTART) {
               var7.put("SCHEDULEID", String.valueOf(liveSchedule.id));
            }

            putChannel(channel, var7);
            // Runs after putChannel, so CHANNELID holds the schedule's channel id.
            putSchedule(liveSchedule, var7);
            if(var4 >= 0) {
               var7.put("PROGRAMPOSITION", String.valueOf(var4));
            }
         } else {
            putNamedProductContent(liveSchedule.id, liveSchedule.name, ProductType.LIVEPROGRAM, contentType, var7);
            if(var4 >= 0) {
               var7.put("CONTENTPOSITION", String.valueOf(var4));
            }
         }

         if(var6 >= 0) {
            var7.put("NOTIFICATIONID", String.valueOf(var6));
         }

         trackEvent(context, eventType, var7);
      }

   }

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
    * CLIENTVERSION is always added. PLAYSESSIONID is added only once a play session has started.
    */
   private static void putPlaySessionId(long sessionId, WeakHashMap<String, Object> data) {
      if(sessionId != -1L) {
         data.put("PLAYSESSIONID", String.valueOf(sessionId));
      }

      data.put("CLIENTVERSION", "Movistar Play CL 8.1.4.7025.0");
   }

   /**
    * A null track id is sent as an empty string. The UX reference is looked up only for a
    * non-empty reference and an existing configuration, and is otherwise empty.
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
