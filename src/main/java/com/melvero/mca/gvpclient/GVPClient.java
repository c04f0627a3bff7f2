/*
 * Keeps the process-wide client state in static fields (configuration, current session, the
 * RoboSpice manager, page limit and waiting sign-in listeners) and drives sign-in through a chain
 * of request callbacks. A fresh sign-in first syncs server time, then loads instance settings and
 * key values, then logs in in the requested mode, with each reply advancing the SessionListener
 * state machine on its next onSessionReady. Concurrent sign-ins share one flow: only the first
 * caller starts requests, and broadcastListener hands the outcome to each registered caller still
 * reachable. All requests go through executeRequest or executeWithListener, which do nothing while
 * no manager exists.
 */
package com.melvero.mca.gvpclient;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.listener.RequestListener;
import com.melvero.mca.gvpclient.async.AsyncLoader;
import com.melvero.mca.gvpclient.async.LoadCallback;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.cache.DistributorCache;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.GenreCache;
import com.melvero.mca.gvpclient.cache.PricingModelCache;
import com.melvero.mca.gvpclient.cache.ProducerCache;
import com.melvero.mca.gvpclient.cache.ServiceCache;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.di.BffAuthModule;
import com.melvero.mca.gvpclient.di.ModuleRegistry;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.model.InstanceSettings;
import com.melvero.mca.gvpclient.model.config.FutSettings;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.param.KeyValuesComponent;
import com.melvero.mca.gvpclient.model.param.KeyValuesGroup;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.auth.LoginAnonymousRequest;
import com.melvero.mca.gvpclient.request.auth.LoginTrustedDeviceRequest;
import com.melvero.mca.gvpclient.request.auth.LoginUserPasswordRequest;
import com.melvero.mca.gvpclient.request.auth.RecoverPasswordLinkRequest;
import com.melvero.mca.gvpclient.request.auth.RecoverPasswordRequest;
import com.melvero.mca.gvpclient.request.instanceparams.FutSettingsRequest;
import com.melvero.mca.gvpclient.request.instanceparams.KeyValuesRequest;
import com.melvero.mca.gvpclient.request.settings.InstanceSettingsRequest;
import com.melvero.mca.gvpclient.request.time.GetTimeRequest;
import com.melvero.mca.gvpclient.request.bff.auth.BffAuthInterceptor;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.tracking.lifecycle.AppLifecycleTracker;
import kotlin.jvm.internal.Reflection;

/**
 * This client manages the life cycle and retrieval of the GVP sessions.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class GVPClient {
    // Set through setConfiguration and also read directly by same-package callbacks such as
    // FutSettingsCallback and TimeSyncCallback; each request built in this class reads the value
    // current when the request is created.
    static GvpConfiguration         configuration;
    static final String             TAG                 = "a";
    private static GvpSession       session;
    private static SpiceManager     spiceManager;
    // Defaults to 6; setPageLimit keeps it at zero or above.
    private static int              pageLimit = 6;
    // Callers waiting on the single sign-in flow in progress. They are held weakly, so a listener
    // with no other strong reference can be collected and is then skipped; broadcastListener
    // empties the list each time it reports.
    private static List<WeakReference<GvpSessionListener>>  sessionListeners = new ArrayList<>();
    // Final receiver of the shared flow that enqueueSession starts, passing the outcome on to
    // everything in sessionListeners.
    private static GvpSessionListener broadcastListener = new GvpSessionListener() {
        @Override
        public void onSessionReady(GvpSession session) {
            PdiLog.i(TAG, "Notify new session to " + sessionListeners);
            if (sessionListeners != null) {
                for (WeakReference<GvpSessionListener> listener : snapshotListeners()) {
                    if (listener.get() != null) {
                        listener.get().onSessionReady(session);
                    }
                }
            }
        }

        @Override
        public void onSessionError(GvpException exception) {
            PdiLog.i(TAG, "Notify onSessionRequestFailure to " + sessionListeners);
            if (sessionListeners != null) {
                for (WeakReference<GvpSessionListener> listener : snapshotListeners()) {
                    if (listener.get() != null) {
                        listener.get().onSessionError(exception);
                    }
                }
            }
        }

        // Copying and clearing before any callback runs means each waiting listener hears once,
        // and a listener that signs in again from inside its callback finds the list empty and
        // starts a new flow instead of joining the finished one.
        private List<WeakReference<GvpSessionListener>> snapshotListeners() {
            List<WeakReference<GvpSessionListener>> snapshot = new ArrayList<>(sessionListeners);
            sessionListeners.clear();
            return snapshot;
        }
    };

    private GVPClient() {}

    //==========================================================================================
    // SPICE Functions
    public static void startSpiceService(Context context, Class<? extends SpiceService> spiceServiceClass) {
        try {
            if (spiceManager == null) {
                // GVPSpiceManager is an inner class, so a throwaway GVPClient instance, allowed by
                // the private constructor from inside the class, supplies its enclosing instance;
                // the inner listeners below are built the same way.
                spiceManager = new GVPClient().new GVPSpiceManager(spiceServiceClass);
            }

            // A null context leaves the manager created but not started; any exception here is
            // only logged.
            if (!spiceManager.isStarted() && context != null) {
                spiceManager.start(context);
            }
        } catch (Exception e) {
            PdiLog.e(TAG, "[startSpiceService] exception:" + e.getMessage());
        }
    }

    public static void stopSpiceManager() {
        try {
            if (spiceManager != null && spiceManager.isStarted()) {
                spiceManager.shouldStop();
            }
        } catch (Exception e) {
            PdiLog.e(TAG, "[stopSpiceManager] Exception stopping SpiceManager:" + e.getMessage());
        }

        // Cleared even if stopping threw, so later requests are dropped until startSpiceService
        // creates a new manager.
        spiceManager = null;
    }

    public static void cancelAllRequests() {
        if (spiceManager != null) {
            spiceManager.cancelAllRequests();
        }
    }

    // Clears in-memory caches, the RoboSpice cache, the service cache and the tokens held by the
    // BFF auth interceptor; closeSessionAndNotify calls it on every sign-out.
    public static void cleanCache() {
        ServiceCache.clearCaches();
        GenreCache.clear();
        UserRightsCache.clear();
        // EPG caches and state are reset only when an EpgManager instance already exists.
        EpgManager manager = EpgManager.peekInstance();
        if (manager != null) {
            EpgManager.clearCaches();
            manager.resetEpgState();
        }
        PdiLog.i(TAG, "[cleanRobospiceCache]: Clean cache! " + spiceManager);
        if (spiceManager != null) {
            spiceManager.removeAllDataFromCache();
        }
        GVPSpiceService.clearCache();
        // The interceptor is looked up in Koin's root scope by the OkHttp Interceptor type, turned
        // into a Kotlin class, and the module's qualifier; the cast needs that binding to be a
        // BffAuthInterceptor, and both tokens from the old session are then dropped.
        org.koin.core.Koin koin = ModuleRegistry.getKoin();
        org.koin.core.qualifier.Qualifier qualifier = BffAuthModule.INSTANCE.getAuthInterceptorQualifier();
        BffAuthInterceptor authInterceptor = (BffAuthInterceptor) koin.getRootScope().get(Reflection.getOrCreateKotlinClass(okhttp3.Interceptor.class), qualifier, null);
        authInterceptor.accessToken = null;
        authInterceptor.refreshToken = null;
    }

    //==========================================================================================
    // Configuration and Session Functions
    public static GvpSession getSession() {
        return session;
    }

    public static void setSession(GvpSession inSession) {
        session = inSession;
    }

    // True when a manager exists and a session is stored; the session's token is not checked and
    // may be expired.
    public static boolean hasActiveSession() {
        return (spiceManager != null) && (session != null);
    }

    // Checks only that a manager object exists, not SpiceManager.isStarted().
    public static boolean isSpiceManagerStarted() {
        return (spiceManager != null);
    }

    public static int getPageLimit() {
        return pageLimit;
    }

    public static void setPageLimit(int limit) {
        // Negative values are ignored, so the limit stays at its last value; zero is accepted.
        if (limit >= 0) {
            GVPClient.pageLimit = limit;
        }
    }

    public static GvpConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Saves internally the configuration.
     *
     * @param gvpConfiguration New configuration parameters.
     */
    public static void setConfiguration(GvpConfiguration gvpConfiguration) {
        PdiLog.i(TAG, "[setGVPConfiguration]: GVP Config [" + gvpConfiguration + "]");
        configuration = gvpConfiguration;
    }

    // The sign-in entry points differ only in the request type and the credentials or token they
    // pass to startSession.
    public static synchronized void signInAsAnonymous(Context context, GvpSessionListener sessionListener) {
        startSession(context, sessionListener, SessionState.SIGN_IN_AS_ANONYMOUS, null, null, null);
    }

    public static synchronized void signInAsUser(Context context, GvpSessionListener sessionListener, String userName, String password) {
        startSession(context, sessionListener, SessionState.SIGN_IN_AS_USER, userName, password, null);
    }

    public static synchronized void signInWithToken(Context context, GvpSessionListener sessionListener,
                                                    final AccessToken accessToken) {
        startSession(context, sessionListener, SessionState.SIGN_IN_AUTOLOGIN, null, null, accessToken);
    }

    public static void signInTrustedDevice(Context context, GvpSessionListener sessionListener) {
        startSession(context, sessionListener, SessionState.SIGN_IN_TRUSTED_DEVICE, null, null, null);
    }

    // Skips startSession's checks for a context, a manager and a live or restored session, and
    // always joins or starts the shared flow in trusted-device mode.
    public static void signInTrustedDeviceQueued(Context context, GvpSessionListener sessionListener) {
        enqueueSession(context, sessionListener, SessionState.SIGN_IN_TRUSTED_DEVICE, null, null, null);
    }

    /**
     * Requests a password recovery for the given address.
     *
     * @param email email address
     * @param link  true to use the recovery link request
     */
    public static synchronized void recoverPassword(Context context, GvpSessionListener sessionListener, String email, boolean link) {
        // A null context reports error code -100004 and sends no request.
        if (context == null) {
            if (sessionListener != null) {
                sessionListener.onSessionError(new GvpException("", -100004));
            }
            return;
        }

        TokenRequest<Boolean> request = null;
        if (link) {
            request = new RecoverPasswordLinkRequest(configuration, email);
        } else {
            request = new RecoverPasswordRequest(configuration, email);
        }

        // The three-argument SessionListener starts in RECOVER_PASSWORD, so a true reply ends in
        // notifyListener(null) and a false reply in an error.
        SessionListener listener = new GVPClient().new SessionListener(sessionListener, SessionState.RECOVER_PASSWORD, email);
        executeWithListener(request, new GVPClient().new RecoverPasswordListener(listener));
    }

    public static void signOut(GvpSessionListener sessionListener) {
        // The static session is cleared at once, before requestUser answers; with no current
        // session nothing is closed and sessionListener is never called.
        closeSessionAndNotify(session, sessionListener);
        session = null;
    }

    private static synchronized void startSession(Context context, GvpSessionListener sessionListener,
                                                  SessionState requestType, String username, String password,
                                                  AccessToken inAccessToken) {
        // Checks run in order: a username, then a given token, then a live unexpired session, then
        // a session restored from storage, and only then a new shared flow. Without a context or a
        // manager only the error path runs.
        if ((context != null) && (spiceManager != null)) {
            if (username != null) {
                enqueueSession(context, sessionListener, requestType, username, password, null);
            } else if (inAccessToken != null) {
                enqueueSession(context, sessionListener, requestType, null, null, inAccessToken);
            } else if ((session != null) && (session.accessToken != null) && !session.accessToken.isExpired()) {
                // Answers synchronously on the calling thread and sends no request.
                sessionListener.onSessionReady(session);
            } else {
                GvpSession cachedSession = GvpSession.restore(context, configuration, sessionListener);
                if (cachedSession != null) {
                    PdiLog.i(TAG, "[getGVPSession] Return cached session! " + cachedSession);
                    // A restored session still reloads instance settings and key values: the
                    // GET_CACHED_SESSION listener is attached as the session's listener and driven
                    // by fetchSessionSettings, and it later stores the session and notifies the
                    // caller.
                    SessionListener cachedListener = new GVPClient().new SessionListener(context, sessionListener, SessionState.GET_CACHED_SESSION, null, null, null);
                    cachedSession.sessionListener = cachedListener;
                    fetchSessionSettings(cachedSession, cachedListener);
                } else {
                    enqueueSession(context, sessionListener, requestType, username, password, inAccessToken);
                }
            }
        } else if (sessionListener != null) {
            sessionListener.onSessionError(new GvpException("Internal exception"));
        }
    }

    @VisibleForTesting
    private static void enqueueSession(Context context, GvpSessionListener sessionListener,
                                       SessionState requestType, String username, String password,
                                       AccessToken inAccessToken) {
        // Only the first caller starts requests, and the flow's listener wraps broadcastListener
        // rather than the caller. Later callers are only added and get the result of the flow
        // already running, whatever their own request type or credentials.
        if (sessionListeners.size() == 0) {
            sessionListeners.add(new WeakReference<GvpSessionListener>(sessionListener));
            SessionListener serverTimeListener = new GVPClient().new SessionListener(context, broadcastListener, requestType,
            														 username, password, inAccessToken);
            syncTimeWithServer(serverTimeListener);
        } else {
            sessionListeners.add(new WeakReference<GvpSessionListener>(sessionListener));
        }
    }

    protected static void fetchSessionSettings(GvpSession session, SessionListener listener) {
        InstanceSettingsRequest request = new InstanceSettingsRequest(configuration);
        // 60000L goes to the manager as cache expiry; a null session, as in a fresh sign-in, makes
        // getKeyValues skip fut settings.
        executeRequest(request, new GVPClient().new InstanceSettingsListener(session, listener), 60000L);
    }

    private static void syncTimeWithServer(final SessionListener sessionListener) {
        GetTimeRequest request = new GetTimeRequest(configuration);
        // TimeSyncListener moves on with onSessionReady(null) even when the time request fails.
        executeWithListener(request, new TimeSyncListener(sessionListener));
    }

    public static void fetchAccessToken(Context context, GvpSessionListener sessionListener) {
        LoginAnonymousRequest tokenRequest = new LoginAnonymousRequest(configuration);
        // TokenListener saves a new session and has it fetch key values, reporting to
        // sessionListener.
        executeWithListener(tokenRequest, new GVPClient().new TokenListener(context, sessionListener));
    }

    protected static void signInWithCredentials(Context context, SessionListener sessionListener,
                                                final String username, final String password) {
        LoginUserPasswordRequest request = new LoginUserPasswordRequest(configuration, username, password);
        // SessionFromTokenListener saves the session and renews it; the state machine then moves
        // on to a trusted-device login.
        executeWithListener(request, new GVPClient().new SessionFromTokenListener(context, sessionListener));
    }

    protected static void refreshAccessToken(Context context, SessionListener sessionListener) {
        // Serves both as trusted-device sign-in and as the second login after a user or autologin
        // sign-in.
        LoginTrustedDeviceRequest request = new LoginTrustedDeviceRequest(configuration);
        executeWithListener(request, new GVPClient().new TokenListener(context, sessionListener));
    }

    public static void getOrCreateSession(final Context context, final GvpSessionListener sessionListener) {
        // A lighter path than startSession: a restored session is returned as is, with no settings
        // or key-values reload and no updateSession, and it neither joins nor starts the shared
        // flow. Otherwise a time sync leads to a trusted-device login through TimeSyncCallback and
        // TokenCallback.
        if (session != null && session.accessToken != null && !session.accessToken.isExpired()) {
            sessionListener.onSessionReady(session);
        } else {
            GvpSession cached = GvpSession.restore(context, configuration, sessionListener);
            if (cached != null) {
                sessionListener.onSessionReady(cached);
            } else {
                GetTimeRequest request = new GetTimeRequest(configuration);
                executeWithListener(request, new TimeSyncCallback(sessionListener, context));
            }
        }
    }

    public static void getKeyValues(final GvpSession session, long timeout, GvpRequestListener<KeyValues> requestListener) {
        // Both values are read only for the log line.
        KeyValues keyValues = GvpConfiguration.getKeyValues();
        FutSettings futSettings = GvpConfiguration.getFutSettings();
        PdiLog.d(TAG, "[getKeyValuesForInstance] force=true keyValues=" + keyValues + " futSettings=" + futSettings);

        if (session == null || session.isAnonymousSession()) {
            // Without a user session, key values are requested without futSettings
            GvpConfiguration.setFutSettings(null);
            requestKeyValues(configuration, timeout, requestListener, "");
        } else {
            // A user session first asks for fut settings for this device type, sent as a string,
            // and device id; FutSettingsCallback then requests key values whether that lookup
            // works or fails.
            GvpConfiguration config = GVPClient.configuration;
            FutSettingsRequest request = new FutSettingsRequest(config, String.valueOf(config.deviceType), config.deviceId);
            executeRequest(request, new FutSettingsCallback(config, timeout, requestListener), timeout);
        }
    }

    static void requestKeyValues(GvpConfiguration config, long timeout, GvpRequestListener<KeyValues> requestListener, String level) {
        int deviceType = config.deviceType;
        // The device type selects which device specific component is requested
        KeyValuesComponent deviceComponent;
        // Example: deviceType 308 gives GLOBAL, GVPPLAYER, GVPNOTIFICATIONS and ANDROIDTV; any
        // type other than 130, 308 and 501 falls back to TABANDROID.
        if (deviceType == 130 || deviceType == 308) {
            deviceComponent = KeyValuesComponent.ANDROIDTV;
        } else if (deviceType == 501) {
            deviceComponent = KeyValuesComponent.SPHANDROID;
        } else {
            deviceComponent = KeyValuesComponent.TABANDROID;
        }
        KeyValuesComponent[] components = {KeyValuesComponent.GLOBAL, KeyValuesComponent.GVPPLAYER,
                KeyValuesComponent.GVPNOTIFICATIONS, deviceComponent};
        // The same 26 groups are requested for every device; only the device component and the
        // level vary.
        KeyValuesGroup[] groups = {KeyValuesGroup.CHANNELMAP, KeyValuesGroup.ANALYTICS, KeyValuesGroup.DEFAULTSETTINGS,
                KeyValuesGroup.PLAYER, KeyValuesGroup.RESUME, KeyValuesGroup.LANGUAGE_ORDER, KeyValuesGroup.GENERAL,
                KeyValuesGroup.SIA, KeyValuesGroup.RECOMM, KeyValuesGroup.RECOMM_STATUS, KeyValuesGroup.PLAYBACK,
                KeyValuesGroup.NETFLIX, KeyValuesGroup.SSO, KeyValuesGroup.INAPP, KeyValuesGroup.SUBSCRIPTIONS,
                KeyValuesGroup.COMMERCIAL_OFFER, KeyValuesGroup.D2P, KeyValuesGroup.FEATURE_TOGGLES,
                KeyValuesGroup.BINGE_WATCHING, KeyValuesGroup.AMAZON, KeyValuesGroup.UPDATE, KeyValuesGroup.AUTH,
                KeyValuesGroup.AURA, KeyValuesGroup.DIAL, KeyValuesGroup.BFF, KeyValuesGroup.FEATURE_TOGGLES_BY_DEVICE};
        // level is the fut settings partitions string, or empty when there are none.
        KeyValuesRequest request = new KeyValuesRequest(config, components, groups, level);
        executeRequest(request, requestListener, timeout);
    }

    static boolean isAnonymousTimeout(int code) {
        // Code 95 is the one error that SessionListener.onSessionError treats as non-fatal even
        // when the exception is not recoverable.
        return 95 == code;
    }

    /**
     * Executes a request through the SpiceManager using the request cache key and the given cache expiry.
     *
     * @param <T> Class of object managed in the success callback.
     */
    public static <T> void executeRequest(final GvpRequest<T> request, GvpRequestListener<T> gvpRequestListener, long timeout) {
        PdiLog.i(TAG, "[GVPClient.execute] " + request);
        // The caller's listener is wrapped together with the request, and timeout is handed to the
        // manager as the cache expiry. With no manager the request is dropped and no callback ever
        // runs.
        OfflineRequestListener<T> offlineRequestListener = new OfflineRequestListener<>(request, gvpRequestListener);
        String cacheKey = request.getCacheKey();
        if (spiceManager != null) {
            spiceManager.execute(request, cacheKey, timeout, offlineRequestListener);
        }
    }

    /**
     * Executes the first page of a paginated request and then one request for each remaining offset.
     *
     * @param options           first page request
     * @param timeout           cache expiry assigned to each request
     * @param prefetchRemaining true to append the next pages into the first page list
     * @param listener          page and completion callback
     * @param <T>               type
     */
    public static <T> void executePaginated(final GvpRequestOptions options, long timeout, boolean prefetchRemaining, final GvpRequestListener<GVPPaginatedList<T>> listener) {
        // A missing manager fails at once. Worked example: getLimit of 10, a returned limit of
        // 20 and a count of 45 give a page size of 10. Follow up requests go out at offsets 10,
        // 20, 30 and 40, all sent together rather than one after another.
        PdiLog.d(TAG, "[executePaginated] " + options.toString());

        if(spiceManager == null){
            listener.onGvpRequestFailure(new GvpException("error"));
            return;
        }
        final String requestKey;

        EpgDatabase database;
        EpgManager manager = EpgManager.peekInstance();
        if (manager != null) {
            database = manager.getDatabase();
        } else {
            database = null;
        }

        // options must also be a GvpRequest, as both casts require. Its description is the key
        // under which the whole list's completion is recorded, and the first page's own record
        // uses that key joined to itself with an underscore.
        requestKey = ((GvpRequest<?>) options).getDescription();
        final String cacheKey = requestKey + "_" + requestKey;
        final EpgDatabase databaseFinal = database;

        GvpRequest<GVPPaginatedList<T>> pageCallback = (GvpRequest<GVPPaginatedList<T>>)options;
        // Records for one list: requestKey with 0 now and with server seconds once complete; the
        // first page's key with server seconds on success or 0 on failure; each follow-up page's
        // key with 0 when sent and then its send time or 0.
        insertPaginatedRequest(databaseFinal, requestKey, 0);
        executeRequest(pageCallback, new GvpRequestListener<GVPPaginatedList<T>>() {
            // Copies the parameter into a field of the anonymous listener so every
            // NextPageCallback gets it.
            boolean prefetchRemainingFinal = prefetchRemaining;

            @Override
            public void onGvpRequestSuccess(GVPPaginatedList<T> result) {
                PdiLog.d(TAG, "[executePaginated] first page! " + result.list.size() + "/" + result.count + " " + options);
                insertPaginatedRequest(databaseFinal, cacheKey, GvpConfiguration.getServerTimeSeconds());
                // Each page, the first included, is reported through onGvpPageSuccess;
                // paginatedCount then starts from the first page's size and NextPageCallback adds
                // to it.
                listener.onGvpPageSuccess(result);
                result.paginatedCount = result.list.size();
                int limit = result.limit;
                // A zero limit in the response falls back to the requested getLimit value. If
                // both are zero, no further pages are requested.
                if (limit == 0) {
                    limit = options.getLimit();
                }

                if ((result.paginatedCount == result.count) || (limit == 0)) {
                    insertPaginatedRequest(databaseFinal, requestKey, GvpConfiguration.getServerTimeSeconds());
                    listener.onGvpRequestSuccess(result);
                } else {
                    // Example: getLimit 0, a returned limit of 25 and a count of 60 take the else
                    // branch, giving a page size of 25 and follow-up offsets 25 and 50.
                    int limitPage = options.getLimit();
                    if (limitPage > 0) {
                        limitPage = Math.min(limitPage, limit);
                    } else {
                        limitPage = result.limit;
                    }

                    // Written back into options before cloning, so the clones are made from
                    // options with this page size.
                    options.setLimit(limitPage);

                    if (limitPage < result.count) {
                        // Completion is decided later, in NextPageCallback, when paginatedCount
                        // reaches count.
                        for (int offset = limitPage; offset < result.count; offset += limitPage) {
                            PdiLog.d(TAG, "[executePaginated] new request for offset=" + offset + " " + options);
                            try {
                                // Each page is a clone of the first request, with the offset passed through
                                // setOffset. The loop does not wait for responses.
                                final GvpRequest nextPageRequest = (GvpRequest)options.clone();
                                ((GvpRequestOptions) nextPageRequest).setOffset(offset);
                                PdiLog.d(TAG, "[getNextPage] " + nextPageRequest.toString() + " " + requestKey);
                                String requestCacheKey = nextPageRequest.getDescription();
                                String textCacheKey = requestKey + "_" + requestCacheKey;
                                insertPaginatedRequest(databaseFinal, textCacheKey, 0);

                                PdiLog.d(TAG, "[getNextPage] 1" + nextPageRequest.toString() + " requestCacheKey=" + requestCacheKey);

                                // A clone that has a cache key is cached under textCacheKey, the
                                // same key its paginated record uses; a clone without one keeps
                                // none.
                                if (nextPageRequest.getCacheKey() != null) {
                                    nextPageRequest.setCacheKey(textCacheKey);
                                }

                                PdiLog.d(TAG, "[getNextPage] 2" + nextPageRequest.toString() + " requestCacheKey=" + requestCacheKey);

                                long timeMill = GvpConfiguration.getServerTimeSeconds();
                                // timeMill is the server time when the page is sent;
                                // NextPageCallback stamps records with it rather than with the
                                // reply time.
                                GvpRequestListener<T> pageCallback = new NextPageCallback(nextPageRequest, databaseFinal, textCacheKey, listener, timeMill, result, prefetchRemainingFinal, requestKey);
                                GVPClient.executeRequest(nextPageRequest, pageCallback, timeout);
                            } catch (RuntimeException ex) {
                                PdiLog.e(TAG, "[executePaginated] " + ex.getMessage() + " " + options);
                            }
                        }
                    } else {
                        insertPaginatedRequest(databaseFinal, requestKey, GvpConfiguration.getServerTimeSeconds());
                        listener.onGvpRequestSuccess(result);
                    }
                }
            }

            @Override
            public void onGvpRequestFailure(GvpException ex) {
                // A failed first page stamps its record with 0 and reports both the page failure
                // and the overall failure; no follow-up pages go out.
                insertPaginatedRequest(databaseFinal, cacheKey, 0);
                listener.onGvpPageFailure();
                listener.onGvpRequestFailure(ex);
            }
        }, timeout);
    }

    public static void insertPaginatedRequest(final EpgDatabase database, final String key, final long timeMill) {
        // Without an EPG database nothing is recorded. The write runs through runTask with a null
        // callback, so callers do not wait for it.
        if (database != null) {
            runTask(new ValueLoader<Object>() {
                @Override
                public Object load() {
                    PdiLog.d(TAG, "[insertPaginatedRequest] " + key + " " + timeMill);
                    String id = String.valueOf(key);
                    if (id != null) {
                        ContentValues values = new ContentValues();
                        // Each key gets one row with _id and a datetime; the local provider, when
                        // set, is used instead of the content resolver.
                        values.put("_id", id);
                        values.put("datetime", Long.valueOf(timeMill));
                        Uri uri = EpgDatabase.paginatedRequestsUri;
                        if (database.localProvider != null) {
                            database.localProvider.insert(uri, values);
                        } else {
                            database.resolver.insert(uri, values);
                        }
                    }
                    return null;
                }
            }, null);
        }
    }

    /**
     * Executes a plain RoboSpice request with a listener not necessarily of a Gvp type.
     *
     * @param request    a RoboSpice request compliant with a custom gvp listener
     * @param listener   asynchronous request callback
     * @param <T>        request type
     */
    public static <T> void executeWithListener(GvpRequest<T> request, final RequestListener<GvpResponse<T>> listener) {
        // Unlike executeRequest, no cache key or expiry goes to the manager; without a manager
        // nothing happens.
        OfflineRequestListener<T> offlineRequestListener = new OfflineRequestListener<>(request, listener);
        if (spiceManager != null) {
            spiceManager.execute(request, offlineRequestListener);
        }
    }

    public static <T> void runTask(ValueLoader<T> valueLoader, LoadCallback<T> callback) {
        // A null loader calls onError at once on the calling thread, so callback must then be
        // non-null.
        if (valueLoader == null) {
            callback.onError();
            return;
        }
        AsyncLoader.runAsync(valueLoader, callback);
    }

    public static void updateSession(GvpSession newSession) {
        PdiLog.i(TAG, "[updateGVPSession]: " + newSession);
        GvpSession oldSession = session;
        // Sessions are compared by identity, so passing the current session again neither closes
        // nor re-saves it. When it differs, newSession is dereferenced to save it and must not be
        // null, and the old session is closed only after the field points at the new one.
        if (newSession != oldSession) {
            session = newSession;
            if (oldSession != null) {
                PdiLog.i(TAG, "[updateGVPSession]: closing previous session... " + oldSession);
                oldSession.close();
            }

            PdiLog.i(TAG, "[updateGVPSession]: save new session " + newSession);
            newSession.saveSession();
        }
    }

    private static void closeSessionAndNotify(final GvpSession gvpSession, final GvpSessionListener sessionListener) {
        if (gvpSession != null) {
            // requestUser's result only decides which session is closed and reported: on success
            // the one it returns, on error the one being signed out. Both paths clear caches, key
            // values and fut settings, and call onSessionReady, never onSessionError.
            gvpSession.requestUser(new GvpSessionListener() {
                @Override
                public void onSessionReady(GvpSession session) {
                    cleanCache();
                    GvpConfiguration.setKeyValues(null);
                    GvpConfiguration.setFutSettings(null);
                    if (session != null) session.close();
                    if (sessionListener != null) sessionListener.onSessionReady(session);
                }

                @Override
                public void onSessionError(GvpException e) {
                    cleanCache();
                    GvpConfiguration.setKeyValues(null);
                    GvpConfiguration.setFutSettings(null);
                    if (gvpSession != null) gvpSession.close();
                    if (sessionListener != null) sessionListener.onSessionReady(gvpSession);
                }
            });
        }
    }

    /**
     * SpiceManager that stops itself when its run loop throws.
     */
    final class GVPSpiceManager extends SpiceManager {
        public GVPSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
            super(spiceServiceClass);
            // Building the manager also starts the app lifecycle tracker.
            AppLifecycleTracker.getInstance().start();
        }

        @Override
        public void run() {
            // A failing run loop stops and discards the shared manager, so later requests are
            // dropped until startSpiceService runs again.
            try {
                super.run();
            } catch (Exception e) {
                PdiLog.e(TAG, "[GVPSpiceManager.run] exception:" + e.getMessage());
                GVPClient.stopSpiceManager();
            }
        }
    }

    // State machine for one sign-in or password recovery: each onSessionReady is read according to
    // state, which is advanced before the next request goes out. notifyListener and onSessionError
    // drop the caller's reference after reporting, so later calls through them do nothing; the
    // GET_INSTANCE_PARAMETERS step reports through checkUserTimestamp's callbacks instead.
    public final class SessionListener implements GvpSessionListener {
        GvpSessionListener listener;
        private final SessionState requestType;
        private Context context;
        private SessionState state;
        private final String username;
        /**
         * Cleared once the instance-parameters step has run.
         */
        private String password;
        private final AccessToken token;
        /**
         * The session last passed to onSessionReady, null included; onSessionError closes it on a
         * fatal error.
         */
        private GvpSession session;

        /**
         * Used by recoverPassword; starts in RECOVER_PASSWORD, and context and password stay null.
         */
        public SessionListener(GvpSessionListener listener, SessionState in_requestType, String in_username) {
            this.listener = listener;
            this.session = null;
            this.state = SessionState.RECOVER_PASSWORD;
            this.requestType = in_requestType;
            this.username = in_username;
            this.token = null;
        }

        public SessionListener(Context context,
                               GvpSessionListener listener,
                               SessionState in_requestType,
                               String in_username,
                               String in_password,
                               AccessToken in_accessToken) {
            this.listener = listener;
            this.session = null;
            this.requestType = in_requestType;
            this.context = context;
            // A GET_CACHED_SESSION listener skips time sync and waits for the settings reload;
            // every other request type starts at SYNC_TIME_WITH_SERVER.
            if (this.requestType == SessionState.GET_CACHED_SESSION) {
                this.state = SessionState.GET_CACHED_SESSION;
            } else {
                this.state = SessionState.SYNC_TIME_WITH_SERVER;
            }
            this.username = in_username;
            this.password = in_password;
            this.token = in_accessToken;
        }

        @Override
        public void onSessionReady(GvpSession gvpSession) {
            this.session = gvpSession;
            String message = "[GVPClientListener.onSessionRequestSuccess] " + state + " ";

            switch (state) {
                // After a user or autologin sign-in, the next ready session starts a
                // trusted-device login with this same listener; a null session leaves the state
                // unchanged.
                case SIGN_IN_AS_USER:
                case SIGN_IN_AUTOLOGIN:
                    PdiLog.d(TAG, message + "logged in as user, invoke trusted device");
                    if (gvpSession != null) {
                        state = SessionState.SIGN_IN_TRUSTED_DEVICE;
                        refreshAccessToken(context, this);
                    }
                    break;
                // After a trusted-device or anonymous login the session is pointed at this
                // listener and asked for key values; its next ready call is handled as
                // GET_INSTANCE_PARAMETERS.
                case SIGN_IN_AS_ANONYMOUS:
                case SIGN_IN_TRUSTED_DEVICE:
                    PdiLog.d(TAG, message + "logged in... get the parameters...");
                    if (gvpSession != null) {
                        state = SessionState.GET_INSTANCE_PARAMETERS;
                        gvpSession.sessionListener = this;
                        gvpSession.fetchKeyValues();
                    }
                    break;
                // Reached from TimeSyncListener with a null session. Settings are fetched for a
                // null session, so key values come without fut settings, and the genre, service,
                // producer, distributor and pricing caches are loaded from the configuration.
                case SYNC_TIME_WITH_SERVER:
                    PdiLog.d(TAG, message + "sync'd with server... lets get the IS...");
                    state = SessionState.GET_INSTANCE_SETTINGS;
                    fetchSessionSettings(null, this);
                    GenreCache.loadGenres(configuration);
                    ServiceCache.loadServices(configuration);
                    ProducerCache.fetchProducers(configuration);
                    DistributorCache.fetchDistributors(configuration);
                    PricingModelCache.loadPricingModels(configuration);
                    break;
                case GET_INSTANCE_SETTINGS:
                    PdiLog.d(TAG, message + "got the IS ... lets login...");
                    // The state becomes the requested mode before its login goes out, so the
                    // login's reply is handled by the matching case above.
                    state = requestType;
                    switch (requestType) {
                        case SIGN_IN_AS_USER:
                            signInWithCredentials(context, this, username, password);
                            break;
                        case SIGN_IN_AS_ANONYMOUS:
                            fetchAccessToken(context, this);
                            break;
                        case SIGN_IN_TRUSTED_DEVICE:
                            refreshAccessToken(context, this);
                            break;
                        case SIGN_IN_AUTOLOGIN:
                            // Autologin sends no login request: the token given to signInWithToken
                            // becomes a saved session with this listener, which is then renewed.
                            GvpSession autologinSession = new GvpSession(context, configuration);
                            autologinSession.sessionListener = this;
                            autologinSession.setAccessToken(token);
                            autologinSession.saveSession();
                            autologinSession.renewSession();
                            break;
                    }
                    break;
                case GET_INSTANCE_PARAMETERS:
                    PdiLog.d(TAG, message + "instance params... get the user services...");
                    // The session becomes the client's current one before the timestamp check, and
                    // the caller is told it is ready whether that check succeeds or fails.
                    updateSession(gvpSession);
                    state = SessionState.USER_SERVICES;
                    if (gvpSession != null) {
                        gvpSession.checkUserTimestamp(new GvpSession.SessionCallback() {
                            @Override
                            public void onSuccess() {
                                listener.onSessionReady(gvpSession);
                            }

                            @Override
                            public void onError() {
                                listener.onSessionReady(gvpSession);
                            }
                        });
                    } else {
                        onSessionError(new GvpException("Session error"));
                    }
                    PdiLog.d(TAG, message + "logged in!!!, getting user services......");
                    // Cleared after this step whatever its outcome, including a null session.
                    password = null;
                    break;
                case USER_SERVICES:
                    PdiLog.d(TAG, message + "got user services... returning the session... to " + listener);
                    // A further ready call in this state passes its session on to the caller once.
                    notifyListener(gvpSession);
                    break;
                case RECOVER_PASSWORD:
                    PdiLog.d(TAG, message + "Password recovered...");
                    notifyListener(null);
                    break;
                case GET_CACHED_SESSION:
                    // Reached after the restored session's settings and key values reload.
                    // gvpSession is dereferenced for logging, so this case expects a non-null
                    // session.
                    GenreCache.loadGenres(configuration);
                    ServiceCache.loadServices(configuration);
                    ProducerCache.fetchProducers(configuration);
                    DistributorCache.fetchDistributors(configuration);
                    PricingModelCache.loadPricingModels(configuration);
                    updateSession(gvpSession);
                    PdiLog.d(TAG, message + "returning the cached session..."
                            + " for " + gvpSession.gvpConfiguration.getApiUrl()
                            + " instance " + gvpSession.gvpConfiguration.instanceId);
                    PdiLog.d(TAG, message + "returning the cached session..." + gvpSession);
                    notifyListener(gvpSession);
                    break;
                default:
                    // UNKNOWN is the only state that ends here, and nothing in this class assigns
                    // it.
                    PdiLog.d(TAG, message + "invalid internal state " + state);
                    break;
            }
        }

        @Override
        public void onSessionError(GvpException exception) {
            // The session can continue if error is got because user is anonymous timeouted
            if (!exception.isRecoverable() && !isAnonymousTimeout(exception.getCode())) {
                // A fatal error closes the last session this listener saw and clears caches
                // through closeSessionAndNotify; with no such session nothing is closed.
                GVPClient.closeSessionAndNotify(session, null);
            }

            // The caller hears of an error once; the reference is then dropped, so later results
            // are ignored.
            if (listener != null) {
                listener.onSessionError(exception);
                listener = null;
            }
        }

        private void notifyListener(GvpSession session) {
            if (listener != null) {
                listener.onSessionReady(session);
                listener = null;
            }
        }
    }

    // Stores the instance settings, then fetches key values for the same session with a 60000L
    // cache expiry and a KeyValuesListener feeding the same state machine; a failure goes straight
    // to onSessionError.
    protected final class InstanceSettingsListener extends GvpRequestListener<InstanceSettings> {
        private final SessionListener sessionListener;
        private final GvpSession session;

        public InstanceSettingsListener(GvpSession session, SessionListener sessionListener) {
            this.sessionListener = sessionListener;
            this.session = session;
        }

        @Override
        public void onGvpRequestSuccess(InstanceSettings result) {
            GvpConfiguration.setInstanceSettings(result);
            GVPClient.getKeyValues(session, 60000L, new KeyValuesListener(session, sessionListener));
        }

        @Override
        public void onGvpRequestFailure(GvpException exception) {
            sessionListener.onSessionError(exception);
        }
    }

    // Stores key values, null included, then reports the session back to the state machine unless
    // the device's feature toggles call for a channel-map load.
    final class KeyValuesListener extends GvpRequestListener<KeyValues> {
        private final SessionListener sessionListener;
        private final GvpSession session;

        public KeyValuesListener(GvpSession session, SessionListener sessionListener) {
            this.sessionListener = sessionListener;
            this.session = session;
        }

        @Override
        public void onGvpRequestSuccess(KeyValues result) {
            GvpConfiguration.setKeyValues(result);
            if (result != null) {
                if (result.global != null && result.global.general != null
                        && result.global.general.spotlightHttpUrl != null) {
                    ImageUrlBuilder.setSpotlightUrl(result.global.general.spotlightHttpUrl);
                }
                if (session != null) {
                    // Channel map info is reset to 0 and an empty string for any session before
                    // the filter check.
                    session.setUserChannelMapInfo(0L, "");
                }
                // The check uses this configuration's device type as a string; when it passes,
                // loadChannelMap is called and the state machine is not notified from here.
                if(session != null
                        && result.global != null
                        && result.global.featureTogglesByDevice != null
                        && result.global.featureTogglesByDevice.isChannelMapsFilterEnabled(String.valueOf(configuration.deviceType))) {
                    session.loadChannelMap();
                } else {
                    sessionListener.onSessionReady(session);
                }
            } else {
                sessionListener.onSessionReady(session);
            }
        }

        @Override
        public void onGvpRequestFailure(GvpException exception) {
            PdiLog.d(TAG, "");
            sessionListener.onSessionError(exception);
        }
    }

    // Turns an access token into a new saved session with listener attached and asks it for key
    // values; used for anonymous and trusted-device logins. Its failure path is final and shared
    // with SessionFromTokenListener.
    class TokenListener extends GvpRequestListener<AccessToken> {
        protected final GvpSessionListener listener;
        protected final Context context;

        public TokenListener(Context context, GvpSessionListener listener) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onGvpRequestSuccess(AccessToken token) {
            GvpSession gvpSession = new GvpSession(context, configuration);
            gvpSession.sessionListener = listener;
            gvpSession.setAccessToken(token);
            gvpSession.saveSession();
            PdiLog.d(TAG, "");
            gvpSession.fetchKeyValues();
        }

        @Override
        public final void onGvpRequestFailure(GvpException exception) {
            listener.onSessionError(exception);
        }
    }

    // Like TokenListener, except that the new session is renewed instead of asked for key values;
    // used after a user-password login.
    final class SessionFromTokenListener extends TokenListener {

        public SessionFromTokenListener(Context context, SessionListener sessionListener) {
            super(context, sessionListener);
        }

        @Override
        public void onGvpRequestSuccess(AccessToken token) {
            GvpSession gvpSession = new GvpSession(context, configuration);
            gvpSession.sessionListener = listener;
            gvpSession.setAccessToken(token);
            gvpSession.saveSession();
            PdiLog.d(TAG, "");
            gvpSession.renewSession();
        }
    }

    // States of SessionListener. A fresh sign-in goes SYNC_TIME_WITH_SERVER,
    // GET_INSTANCE_SETTINGS, the requested sign-in state, GET_INSTANCE_PARAMETERS, then
    // USER_SERVICES; user and autologin sign-ins pass through SIGN_IN_TRUSTED_DEVICE after their
    // own state.
    enum SessionState {
        UNKNOWN(-1),
        SYNC_TIME_WITH_SERVER(0),
        GET_INSTANCE_SETTINGS(1),
        GET_INSTANCE_PARAMETERS(2),
        SIGN_IN_AS_USER(3),
        SIGN_IN_AS_ANONYMOUS(4),
        SIGN_IN_TRUSTED_DEVICE(5),
        GET_CACHED_SESSION(6),
        RECOVER_PASSWORD(7),
        USER_SERVICES(8),
        SIGN_IN_AUTOLOGIN(9);

        SessionState(int value) {
            this.code = value;
        }

        private final int code;
    }

    // Maps a true reply to onSessionReady(null) and a false reply to an error whose message is the
    // RecoverPasswordRequest class name.
    final class RecoverPasswordListener extends GvpRequestListener<Boolean> {
        private final SessionListener sessionListener;

        public RecoverPasswordListener(final SessionListener sessionListener) {
            this.sessionListener = sessionListener;
        }

        @Override
        public void onGvpRequestSuccess(Boolean success) {
            if (success) {
                sessionListener.onSessionReady(null);
            } else {
                String className = RecoverPasswordRequest.class.getName();
                sessionListener.onSessionError(new GvpException(className));
            }
        }

        @Override
        public void onGvpRequestFailure(final GvpException exception) {
            sessionListener.onSessionError(exception);
        }
    }

    /**
     * Stores the server time; when the request fails the device clock is used instead.
     */
    final static class TimeSyncListener extends GvpRequestListener<Long> {
        private SessionListener sessionListener;

        public TimeSyncListener(SessionListener sessionListener) {
            this.sessionListener = sessionListener;
        }

        @Override
        public void onGvpRequestSuccess(Long result) {
            applyServerTime(result);
        }

        @Override
        public void onGvpRequestFailure(GvpException exception) {
            // Falls back to the device clock in whole seconds, so 1700000000123 ms becomes
            // 1700000000 and sign-in continues without a server reply.
            Long serverTime = System.currentTimeMillis() / 1000L;
            applyServerTime(serverTime);
        }

        /**
         * onSessionReady(null) moves the SessionListener past SYNC_TIME_WITH_SERVER on either
         * path.
         */
        private void applyServerTime(Long serverTime) {
            GvpConfiguration.setServerTimeOffset(serverTime.longValue());
            sessionListener.onSessionReady(null);
        }
    }
}
