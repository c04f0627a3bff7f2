/*
 * Keeps a client session with the GVP service: the access token, PVR type, feature flags and
 * channel-map info, stored in the private SharedPreferences file "gvpsession". A session is either
 * built fresh or rebuilt by restore() from what saveSession() last wrote, and restore returns null
 * unless a stored token exists and has not expired. Network operations build request objects and
 * pass them to GVPClient along with one of the inner callback classes. Those callbacks update the
 * session, save or clear its stored state, and report to a GvpSessionListener. renewSession chains
 * a trusted-device registration, a key/value fetch and, when the per-device channel-map toggle is
 * on, a user fetch before onSessionReady fires on the session's own listener. The callbacks hold
 * their session through a WeakReference and skip the session updates once it has been collected.
 */
package com.melvero.mca.gvpclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.UserService;
import com.melvero.mca.gvpclient.model.UserTimestamps;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.prefs.RegistrationPrefs;
import com.melvero.mca.gvpclient.repositories.user.SyncController;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.auth.RenewRequest;
import com.melvero.mca.gvpclient.request.trusteddevice.ModifyTrustedDeviceRequest;
import com.melvero.mca.gvpclient.request.trusteddevice.RegisterTrustedDeviceRequest;
import com.melvero.mca.gvpclient.request.trusteddevice.RemoveTrustedDeviceRequest;
import com.melvero.mca.gvpclient.request.user.GetUserRequest;
import com.melvero.mca.gvpclient.request.user.GetUserServicesRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.util.UserTimestampService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Represents a GVP Session and the available operations to manage it.
 * <p>
 * A GvpSession handles user information as well as GVP client configuration.
 */
@SuppressWarnings("rawtypes")
public class GvpSession
{
    static final String TAG = "d";
    /**
     * saveSession writes each persisted field under one of these keys and restore reads it back
     * from the same key. Renaming a key orphans values already stored under the old one, and
     * restore then falls back to its defaults.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_PVR_TYPE = "pvr_type";
    private static final String KEY_ADVANCED_TV_AGREEMENT = "advancedtv_agreement";
    private static final String KEY_ADVANCED_TV_ENABLED = "advancedtv_enabled";
    private static final String KEY_BLOCK_TV_ENABLED = "blockTVOD_enabled";
    private static final String KEY_LIVE_TV_ENABLED = "livetv_enabled";
    private static final String KEY_ADVANCED_TV_ID = "advancedtv_id";
    private static final String KEY_USER_CHANNEL_MAP_ID = "user_channel_map_id";
    private static final String KEY_USER_CHANNEL_MAP_FILTER = "user_channel_map_filter";
    
    // Session callback.
    GvpSessionListener sessionListener;

    // Token.
    public AccessToken accessToken;
    
    // Settings.
    public GvpConfiguration gvpConfiguration;
    /**
     * Used both to open the preferences file and to look up error strings; saveSession does
     * nothing while it is null.
     */
    private Context context;
    
    
    /**
     * Changed only through setPvrType. hasPvr, isNPvr and isCPvr compare against it, and
     * saveSession stores its value() string, which restore passes back through
     * ServiceTypeName.fromString.
     */
    private ServiceTypeName pvrServiceType = ServiceTypeName.UNKNOWN;
    /**
     * A new session starts at 0, but restore supplies -1 when no id was stored. restore and
     * ChannelMapCallback set it together with the filter through setUserChannelMapInfo.
     */
    public long userChannelMapId = 0;
    public String userChannelMapFilter = "";
    /**
     * The constructor overwrites it with the stored registration id. It is sent with the
     * trusted-device requests, and saveSession does not persist it.
     */
    public String notificationToken = "";
    /**
     * The advanced TV, block TV and live TV flags are filled either from the user's services in
     * checkUserTimestamp or from storage in restore; advancedTVId stays -1 until an advanced TV
     * service supplies its id.
     */
    public boolean advancedTVAgreementAccepted = false;
    public boolean advancedTVEnabled = false;
    public long advancedTVId = -1;
    
    public boolean blockTVEnabled = false;
    
    boolean liveTVEnabled = false;

    /**
     * The last known timestamp of the user's services.
     */
    private long userTimestamp = 0;
        
    /**
     * Every session, fresh or restored, starts with an empty AccessToken, so accessToken is
     * non-null right after construction. The notification token comes from RegistrationPrefs, not
     * from the session preferences.
     */
    private GvpSession(Context context, GvpConfiguration gvpConfiguration, GvpSessionListener listener)
    {
        this.context = context;
        this.gvpConfiguration = gvpConfiguration;
        sessionListener = listener;

        accessToken = new AccessToken();
        
        this.notificationToken = RegistrationPrefs.getRegistrationId(context);
    }

    
    /**
     * Sessions built this way have no session listener. The renewal and key/value flow reports
     * only to sessionListener, so it needs one assigned first.
     */
    public GvpSession(Context context, GvpConfiguration gvpConfiguration)
    {
        this(context, gvpConfiguration, null);
    }

    /**
     * Returns a GvpSession object, which has previously been saved to persistent storage.
     *
     * @param context A Context object
     * @param gvpConfiguration The GvpConfiguration object
     * @param sessionListener A session listener
     * @return the stored session object or NULL if it was not found or it has expired.
     */
    public static GvpSession restore(Context context, GvpConfiguration gvpConfiguration, GvpSessionListener sessionListener)
    {
        // Mode 0 is Context.MODE_PRIVATE; saveSession and removeSession open the same file name.
        SharedPreferences settings = context.getSharedPreferences("gvpsession",0);
        if(settings != null) {
            // The previous session was already created. We need to check if it is still valid.
            String token = settings.getString(KEY_TOKEN, null);
            // A missing expiration reads as 0, and the check below treats that like a missing
            // token.
            long expiration = settings.getLong(KEY_EXPIRATION, 0L);
            
            String pvrServiceType = settings.getString(KEY_PVR_TYPE, ServiceTypeName.UNKNOWN.value());
            
            boolean advancedTVAgreementAccepted = settings.getBoolean(KEY_ADVANCED_TV_AGREEMENT, false);
            boolean advancedTVEnabled = settings.getBoolean(KEY_ADVANCED_TV_ENABLED, false);
            
            boolean blockTVEnabled = settings.getBoolean(KEY_BLOCK_TV_ENABLED, false);
            
            boolean liveTVEnabled = settings.getBoolean(KEY_LIVE_TV_ENABLED, false);
            
            long advancedTVId;
            long userChannelMapId;

            // getLong throws ClassCastException when a key holds an int, so in that case both ids
            // are reread with getInt and widened to long.
            try{
                advancedTVId = settings.getLong(KEY_ADVANCED_TV_ID, -1L);
                userChannelMapId = settings.getLong(KEY_USER_CHANNEL_MAP_ID, -1L);
            }
            catch(ClassCastException e){
                advancedTVId = settings.getInt(KEY_ADVANCED_TV_ID, -1);
                userChannelMapId = settings.getInt(KEY_USER_CHANNEL_MAP_ID, -1);
            }

            String userChannelMapFilter = settings.getString(KEY_USER_CHANNEL_MAP_FILTER, "");
            
            // The session is rebuilt only when a token and a non-zero expiration were both stored
            // and AccessToken.isExpired() is false. Every other path returns null and leaves the
            // stored values in place.
            if (token != null && expiration != 0) {
                AccessToken accessToken = new AccessToken();
                accessToken.token = token;
                accessToken.expiration = expiration;

                // If, for some reason, the token is invalid, then we start from
                // scratch.
                if (!accessToken.isExpired()) {
                    // The stored fields are copied onto a session built with the caller's
                    // listener. userTimestamp is not persisted, so a restored session passes 0 to
                    // setSince on its next checkUserTimestamp.
                    GvpSession retrievedSession = new GvpSession(context, gvpConfiguration, sessionListener);
                    retrievedSession.setAccessToken(accessToken);
                    retrievedSession.setPvrType(pvrServiceType);
                    
                    retrievedSession.advancedTVEnabled = advancedTVEnabled;
                    retrievedSession.advancedTVAgreementAccepted = advancedTVAgreementAccepted;
                    retrievedSession.advancedTVId = advancedTVId;
                    
                    retrievedSession.blockTVEnabled = blockTVEnabled;
                    
                    retrievedSession.liveTVEnabled = liveTVEnabled;
                    
                    retrievedSession.setUserChannelMapInfo(userChannelMapId, userChannelMapFilter);
                    
                    return retrievedSession;
                }
            }
        }
        
        return null;
    }



    @Override
    public String toString() {
        return "GVPSession{" +
                "mSessionListener=" + sessionListener +
                ", mAccessToken=" + accessToken +
                ", mGvpConfiguration=" + gvpConfiguration +
                ", mContext=" + context +
                ", mPvrServiceType=" + pvrServiceType +
                ", mUserChannelMapId=" + userChannelMapId +
                ", mUserChannelMapFilter='" + userChannelMapFilter + '\'' +
                ", mNotificationToken='" + notificationToken + '\'' +
                ", mAdvancedTVAgreementAccepted=" + advancedTVAgreementAccepted +
                ", mAdvancedTVEnabled=" + advancedTVEnabled +
                ", mAdvancedTVId=" + advancedTVId +
                ", mBlockTVEnabled=" + blockTVEnabled +
                ", mLiveTVEnabled=" + liveTVEnabled +
                '}';
    }

    //region PVR Type

    /**
     * Returns whether this session has a PVR or not, either N or C type.
     *
     * @return true if the GvpSession has a PVR, false otherwise.
     */
    public final boolean hasPvr()
    {
        return isNPvr() || isCPvr();
    }
    
    /**
     * Returns whether this session holds an N PVR service
     * 
     */
    public final boolean isNPvr()
    {
        return pvrServiceType.equals(ServiceTypeName.N_PVR);
    }
    
    /**
     * Returns whether this session holds an C PVR service
     * 
     */
    public final boolean isCPvr()
    {
        return pvrServiceType.equals(ServiceTypeName.C_PVR);
    }
    
    private void setPvrType(String serviceType)
    {
        // ServiceTypeName.fromString converts the string; hasPvr becomes true only when the result
        // equals N_PVR or C_PVR.
        this.pvrServiceType = ServiceTypeName.fromString(serviceType);
    }
    
    //endregion
    
    //region Channel Map Info 
    public final long getUserChannelMapId()
    {
        return userChannelMapId;
    }
    
    @VisibleForTesting
    public final void setUserChannelMapInfo(long userChannelMapId, String userChannelMapFilter)
    {
        // The id and filter are always set together so they describe the same channel map;
        // saveSession persists both.
        this.userChannelMapId = userChannelMapId;
        this.userChannelMapFilter = userChannelMapFilter;
    }
    //endregion Channel Map Info

    //region Methods

    /**
     * Returns current access token.
     *
     * @return current access token.
     */
    public final AccessToken getAccessToken()
    {
        return accessToken;
    }
    
    public final void setAccessToken(AccessToken token)
    {
        // A null token is ignored and the current token kept, so this setter cannot clear the
        // token.
        if (token != null)
            accessToken = token;
    }

    /**
     * Authenticate the user with the default credentials given to the session.
     *
     * @param listener The listener to inform for the response of the request.
     */
    public final void authenticate(GvpSessionListener listener)
    {
        // Sends the configured device id, the user agent and the session's notification token in a
        // ModifyTrustedDeviceRequest, with deviceType as its decimal string. SaveSessionCallback
        // saves the session on success and hands it to listener.onSessionReady.
        requestAuthentication(gvpConfiguration.deviceId, gvpConfiguration.getUserAgent(), notificationToken, listener);
    }
    
    private void requestAuthentication(String deviceId, String userAgent, String notificationToken, GvpSessionListener listener)
    {
        ModifyTrustedDeviceRequest request = new ModifyTrustedDeviceRequest(this, String.valueOf(gvpConfiguration.deviceType), deviceId, userAgent, notificationToken);
        GVPClient.executeWithListener(request, new SaveSessionCallback(this, listener));
    }
    
    /**
     * Gets the {@link GvpConfiguration} given to the session.
     *
     * @return The GvpConfiguration object
     */
    public final GvpConfiguration getGvpConfiguration()
    {
        return gvpConfiguration;
    }

    /**
     * Removes the current session by removing this device from the trusted devices.
     *
     * @param listener The listener to inform for the response of the request.
     */
    public final void requestUser(GvpSessionListener listener)
    {
        // Sends a RemoveTrustedDeviceRequest for this device. A true result clears the stored
        // session, the registration and userTimestamp, then calls onSessionReady(null). A false
        // result reports the request's last status message as an error.
        RemoveTrustedDeviceRequest request = new RemoveTrustedDeviceRequest(this, String.valueOf(gvpConfiguration.deviceType), gvpConfiguration.deviceId);
        GVPClient.executeWithListener(request, new RemoveSessionCallback(this, listener));
    }

    /**
     * Renews the current session, obtaining a new token.
     *
     * @param listener The listener to inform for the response of the request.
     */
    public final void requestUserServices(GvpSessionListener listener)
    {
        // Sends a RenewRequest. TokenRequestCallback replaces the access token with the returned
        // one, saves the session and passes it to listener.onSessionReady.
        RenewRequest _request = new RenewRequest(this);
        GVPClient.executeWithListener(_request, new TokenRequestCallback(this, listener));
    }

    /**
     * Closes the current session by removing the session from cache.
     */
    protected final void close()
    {
        // Only clears stored state: the in-memory token and flags stay as they are, and no
        // listener is told.
        removeSession();
    }

    /**
     * Removes the stored session, clears the registration and resets the user timestamp.
     */
    private void removeSession()
    {
        // commit() writes synchronously, so the stored session is already gone when the
        // registration is cleared, and restore() called afterwards returns null.
        SharedPreferences.Editor editor = context.getSharedPreferences("gvpsession",0).edit();
        editor.clear().commit();
        
        RegistrationPrefs.clearRegistration(context);
        
        // After this reset, the next checkUserTimestamp passes 0 to setSince.
        userTimestamp = 0;
    }

    /**
     * Renews the session for the user.
     */
    protected final void renewSession()
    {
        // The outcome of this chain is reported on sessionListener, not on a caller-supplied
        // listener.
        requestRenewal(gvpConfiguration.deviceId, gvpConfiguration.getUserAgent(), notificationToken);
    }

    /**
     * Requests a renewal for the session; on success the session is saved and the key/value configuration is fetched.
     */
    private void requestRenewal(String deviceId, String userAgent, String notificationToken)
    {
        // On failure, ReauthCallback falls back to authenticate() for error codes 51 and 115; any
        // other code clears the stored session.
        RegisterTrustedDeviceRequest request = new RegisterTrustedDeviceRequest(this, String.valueOf(gvpConfiguration.deviceType), deviceId, userAgent, notificationToken);
        GVPClient.executeWithListener(request, new ReauthCallback(this));
    }

    /**
     * Saves current session to persistent storage.
     * <p>
     * Note that sessions will be saved for later usage (calling restore() method).
     */
    protected final void saveSession()
    {
        // Does nothing without a token or context. apply() writes asynchronously: the in-memory
        // preferences change at once, but the disk write may finish later. The PVR type is stored
        // as its value() string for restore to parse.
        if (accessToken != null && context != null) {
            SharedPreferences settings = context.getSharedPreferences("gvpsession",0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("config", gvpConfiguration.toString());
            editor.putString(KEY_TOKEN, accessToken.token);
            editor.putLong(KEY_EXPIRATION, accessToken.expiration);
            editor.putString(KEY_PVR_TYPE, pvrServiceType.value());
            editor.putBoolean(KEY_ADVANCED_TV_AGREEMENT, advancedTVAgreementAccepted);
            editor.putBoolean(KEY_ADVANCED_TV_ENABLED, advancedTVEnabled);
            editor.putBoolean(KEY_BLOCK_TV_ENABLED, blockTVEnabled);
            editor.putBoolean(KEY_LIVE_TV_ENABLED, liveTVEnabled);
            editor.putLong(KEY_ADVANCED_TV_ID, advancedTVId);
            editor.putLong(KEY_USER_CHANNEL_MAP_ID, userChannelMapId);
            editor.putString(KEY_USER_CHANNEL_MAP_FILTER, userChannelMapFilter);
            editor.apply();
        }
    }

    public final boolean isLiveTVEnabled()
    {
        return liveTVEnabled;
    }

    /**
     * Retrieves the GVP Key/Value pair configuration and informs the listener about the success or failure of the
     * request.
     * <p>
     * If the operation is successful then the current session is returned via the listener method onSessionReady().
     */
    protected final void fetchKeyValues()
    {
        if (accessToken != null) {
            // KeyValuesCallback stores the result and then either loads the channel map or reports
            // the session ready.
            GVPClient.getKeyValues(this, 120000L, new KeyValuesCallback(this));
        } else {
            sessionListener.onSessionError(new GvpException(context.getString(Resources2.Strings.error_no_token)));
        }
    }

    public final void loadChannelMap()
    {
        if (accessToken != null) {

            // Anonymous sessions, whose token starts with AN_, skip the user fetch and are
            // reported ready with the channel-map info they already hold.
            if (isAnonymousSession()) {
                sessionListener.onSessionReady(this);
            }
            else{
                GetUserRequest request = new GetUserRequest(this);
                // ChannelMapCallback copies the user's channel map id and filter into this session
                // before onSessionReady; nothing is saved to storage here.
                GVPClient.executeRequest(request, new ChannelMapCallback(this), DateUtils.HOUR_IN_MILLIS);
            }
        } else {
            sessionListener.onSessionError(new GvpException(context.getString(Resources2.Strings.error_no_token)));
        }
    }

    /**
     * Checks the last timestamp of the user's services and, when it is reported, reloads the user services into this
     * session and saves it.
     *
     * @param callback The callback object.
     */
    public final void checkUserTimestamp(final SessionCallback callback)
    {
        // Asks UserTimestampService for the services timestamp since userTimestamp, and the
        // service decides which SyncController method runs. refresh reports onError, clearCache
        // reports onSuccess, and setLastSyncTime records the new timestamp and reloads the
        // services. A null callback is allowed on every path.
        UserTimestampService.getInstance().setSince(userTimestamp).setType(UserTimestamps.UserTimestampType.SERVICES).execute(new SyncController()
        {
            @Override
            public final void refresh() 
            {
                if(callback != null){
                    new GvpException("onUserTimestampError");
                    callback.onError();
                }
            }
    
            @Override
            public final void clearCache() 
            {
                if(callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public final void setLastSyncTime(long lastSyncTime)
            {
                // The timestamp is stored before the services request is sent, so it keeps the new
                // value even if that request fails.
                userTimestamp = lastSyncTime;

                // Updates session object with current user services
                GetUserServicesRequest request = new GetUserServicesRequest(GvpSession.this);
                GVPClient.executeRequest(request, new GvpRequestListener<List<UserService>>() {
                    @Override
                    public void onGvpRequestSuccess(List<UserService> services) {

                        // C-PVR always takes precedence. For services [N-PVR, C-PVR] the type goes
                        // to N_PVR and then C_PVR. For [C-PVR, N-PVR] the N-PVR entry is skipped
                        // because isCPvr() is already true, and the same happens if the session
                        // was already C_PVR.
                        for (UserService s : services) {
                            //=== PVRs
                            if (s.isCPVRService()) {
                                setPvrType(s.serviceTypeName);
                            } else if (s.isNPVRService() && !isCPvr()) {
                                setPvrType(s.serviceTypeName);
                            }

                            if (s.isAdvancedTVService()) {

                                advancedTVEnabled = true;
                                // The agreement counts as accepted when none is required or the
                                // user accepted it. requiresUserAgreement=true with
                                // agreementAccepted=false gives false, and
                                // requiresUserAgreement=false gives true either way. When there
                                // are several advanced TV services, the last one sets the id and
                                // the agreement.
                                advancedTVAgreementAccepted = (!s.requiresUserAgreement || s.agreementAccepted);
                                advancedTVId = s.id;

                            }

                            if (s.isBlockTVoDService()) {

                                blockTVEnabled = true;

                            }

                            if (s.isLiveTVService()) {

                                liveTVEnabled = true;

                            }
                        }

                        // The updated flags are written before callback.onSuccess, so stored and
                        // in-memory state match when the caller is told.
                        saveSession();

                        if(callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onGvpRequestFailure(GvpException error) {
                        if(callback != null){
                            callback.onError();
                        }
                    }
                }, -1L);

            }
        });
    }

    /**
     * Returns if the current session is an anonymous authenticated session.
     * <p>
     * Anonymous session will have the anonymous user token which starts with AN_
     *
     * @return true if it is a anonymous session or false otherwise
     */
    public final boolean isAnonymousSession()
    {
        return accessToken != null && accessToken.token.startsWith("AN_");
    }

    //endregion Methods

    //region Inner classes
    /**
     * A token request callback
     */
    final class TokenRequestCallback extends GvpRequestListener<AccessToken>
    {
        private final WeakReference<GvpSession> sessionRef;
        private final GvpSessionListener listener;

        public TokenRequestCallback(GvpSession session, GvpSessionListener listener)
        {
            sessionRef = new WeakReference<>(session);
            this.listener = listener;
        }

        @Override
        public final void onGvpRequestSuccess(AccessToken token)
        {
            // If the session has been collected, the new token is dropped, but the listener is
            // still called, with null.
            GvpSession session = sessionRef.get();
            if (session != null) {
                session.setAccessToken(token);
                session.saveSession();
            }

            if (listener != null) {
                listener.onSessionReady(session);
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException error)
        {
            // The session-wide listener hears the failure unless the error code is -100000 or the
            // device type is 130 or 308, while the per-call listener always hears it when
            // non-null. sessionListener and gvpConfiguration here are fields of the enclosing
            // session.
            if (-100000 != error.getErrorCode() && sessionListener != null &&
                gvpConfiguration.deviceType != 130 &&
                gvpConfiguration.deviceType != 308)
            {
                sessionListener.onSessionError(error);
            }

            if (listener != null) {
                listener.onSessionError(error);
            }
        }
    }

    /**
     * A user save session callback
     */
    final class SaveSessionCallback extends GvpRequestListener<Boolean>
    {
        private final WeakReference<GvpSession> sessionRef;
        private GvpSessionListener listener;
        private boolean saving = false;

        public SaveSessionCallback(GvpSession session, GvpSessionListener listener)
        {
            this.sessionRef = new WeakReference<>(session);
            saving = true;
            this.listener = listener;
        }

        @Override
        public final void onGvpRequestSuccess(Boolean result)
        {
            // On success the session is saved and passed to onSessionReady; if it has been
            // collected, the listener is not called at all.
            if (saving) {
                if (sessionRef.get() != null) {
                    sessionRef.get().saveSession();
                            
                    if(listener != null){
                        listener.onSessionReady(sessionRef.get());
                    }
                }
            } else {
                if (result) {
                    if (sessionRef.get() != null) {
                        sessionRef.get().removeSession();    
                    }
                    if (listener != null) {
                        listener.onSessionReady(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onSessionError(new GvpException(lastStatusMessage));
                    }
                }
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException error)
        {
            if (listener != null) {
                listener.onSessionError(error);
            }
        }
    }

    /**
     * A user remove session callback
     */
    final class RemoveSessionCallback extends GvpRequestListener<Boolean>
    {
        private final WeakReference<GvpSession> sessionRef;
        private GvpSessionListener listener;

        public RemoveSessionCallback(GvpSession session, GvpSessionListener listener)
        {
            sessionRef = new WeakReference<>(session);
            this.listener = listener;
        }

        @Override
        public final void onGvpRequestSuccess(Boolean result)
        {
            // A false result becomes an error built from lastStatusMessage, which is inherited
            // from GvpRequestListener.
            if (result) {
                if (sessionRef.get() != null) {
                    sessionRef.get().removeSession();    
                }
                if (listener != null) {
                    // After removal the listener receives null in onSessionReady, so listeners
                    // must handle a null session.
                    listener.onSessionReady(null);
                }
            } else {
                if (listener != null) {
                    listener.onSessionError(new GvpException(lastStatusMessage));
                }
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException error)
        {
            if (listener != null) {
                listener.onSessionError(error);
            }
        }
    }

    /**
     * A user session reauthentication callback
     */
    final class ReauthCallback extends GvpRequestListener<Boolean>
    {
        private final WeakReference<GvpSession> sessionRef;

        public ReauthCallback(GvpSession session)
        {
            sessionRef = new WeakReference<>(session);
        }

        @Override
        public final void onGvpRequestSuccess(Boolean result)
        {
            // The Boolean result is not inspected: any success saves the session and continues to
            // fetchKeyValues.
            GvpSession session = sessionRef.get();
            if (session != null) {
                session.saveSession();
                session.fetchKeyValues();
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException error)
        {
            // Codes 51 and 115 lead to a fresh authenticate() with the session's own listener. Its
            // SaveSessionCallback reports the session ready without fetching key values. Every
            // other code clears the stored session and reports the error on sessionListener.
            if (error.getErrorCode() == 51 ||
                error.getErrorCode() == 115)
            {
                if (sessionRef.get() != null) {
                    // Try to reauthenticate
                    GvpSession session = sessionRef.get();
                    session.authenticate(session.sessionListener);
                }
            } else {
                if (sessionRef.get() != null) {
                    sessionRef.get().removeSession();    
                }
                sessionListener.onSessionError(error);
            }
        }
    }

    /**
     * Callback for when the Key Value Pairs are retrieved from GVP.
     */
    final class KeyValuesCallback extends GvpRequestListener<KeyValues>
    {
        private final WeakReference<GvpSession> sessionRef;

        public KeyValuesCallback(GvpSession session)
        {
            sessionRef = new WeakReference<>(session);
        }

        @Override
        public final void onGvpRequestSuccess(KeyValues result)
        {
            // If the session has been collected, nothing is reported at all.
            GvpSession session = sessionRef.get();
            if (session != null) {
                if (result != null) {
                    // The key/values go through a static call on GvpConfiguration, not through
                    // this session's configuration instance.
                    GvpConfiguration.setKeyValues(result);
                    
                    // Each level is null-checked, and setBaseUrl is not called when the spotlight
                    // URL is missing.
                    if ( result.global != null && 
                         result.global.general != null && 
                         result.global.general.spotlightHttpUrl != null)
                    {
                        ImageUrlBuilder.setBaseUrl(result.global.general.spotlightHttpUrl);
                    }

                    // The toggle is looked up by the device type as a decimal string: a deviceType
                    // of 7 is checked as "7".
                    if ( result.global != null && 
                         result.global.featureTogglesByDevice != null && 
                         result.global.featureTogglesByDevice.isChannelMapsFilterEnabled(String.valueOf(session.gvpConfiguration.deviceType)))
                    {
                        // loadChannelMap runs on the enclosing session, which then reports ready
                        // or error on its own.
                        loadChannelMap();
                    } else {
                        sessionListener.onSessionReady(session);
                    }

                } else {
                    // A null result still reports the session ready, without touching the
                    // configuration or the channel map.
                    sessionListener.onSessionReady(session);
                }
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException error)
        {
            sessionListener.onSessionError(error);
        }
    }

    /**
     * Callback for when the Channel Map is retrieved from GVP.
     */
    final class ChannelMapCallback extends GvpRequestListener<User>
    {
        private final WeakReference<GvpSession> sessionRef;

        public ChannelMapCallback(GvpSession session)
        {
            sessionRef = new WeakReference<>(session);
        }

        @Override
        public final void onGvpRequestSuccess(User result)
        {
            GvpSession session = sessionRef.get();
            // A collected session or a null user goes to onGvpRequestFailure with a generic
            // message, so sessionListener hears an error.
            if (session != null && result != null) {
                // The channel map info is written to the enclosing session (GvpSession.this),
                // which is the same object as the weakly held one when the callback was created
                // with this.
                GvpSession.this.setUserChannelMapInfo(result.channelMap, result.channelMapFilter);
                sessionListener.onSessionReady(session);
            } else {
                onGvpRequestFailure(new GvpException("Error obtaining channel map"));
            }
        }

        @Override
        public final void onGvpRequestFailure(GvpException error)
        {
            sessionListener.onSessionError(error);
        }
    }
    //endregion Inner classes
    
    public interface SessionCallback
    {
        /**
         * checkUserTimestamp calls this after clearCache, or after the services have been reloaded
         * and saved.
         */
        public void onSuccess();
        /**
         * checkUserTimestamp calls this after refresh, or when the services request fails.
         */
        public void onError();
    }
}
