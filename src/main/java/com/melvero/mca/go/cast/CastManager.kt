/*
 * Wraps the Google Cast framework in one process-wide manager. It gets the shared CastContext,
 * tracks the current CastSession, and publishes both the session and the type of each receiver
 * message through BehaviorSubjects. When a session starts or resumes, SessionListener stores it,
 * attaches MessageReceiver on a custom namespace and runs a trusted-device sign-in and
 * registration through GVPClient; once that succeeds, the device configuration is sent to the
 * receiver. Playback commands go through the session's RemoteMediaClient, and custom actions are
 * sent as JSON strings with a "type" and an optional "value". registerListeners must run before
 * session callbacks can arrive, and stopCasting detaches them again.
 */
package com.melvero.mca.go.cast

import android.content.Context

import arrow.core.Option

import cl.movistarplay.R

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.trusteddevice.ModifyTrustedDeviceRequest
import com.melvero.mca.gvpclient.request.trusteddevice.RegisterTrustedDeviceRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.util.encode
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.cast.config.CastConfigurationItem
import com.melvero.mca.go.cast.message.CastErrorCode
import com.melvero.mca.go.cast.message.CastMessageType
import com.melvero.mca.go.cast.message.parseMessageType
import com.melvero.mca.go.player.events.CastEvents
import com.melvero.mca.go.user.callback.UserCallback

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private; instances come only from getInstance. If
 * CastContext.getSharedInstance throws, castContext and sessionManager stay null, so
 * registerListeners, stopCasting and isCastConnected do nothing or return false.
 */
class CastManager private constructor(private val context: Context) {

    private val tag = CastManager::class.java.simpleName
    /**
     * A BehaviorSubject replays its last value to new subscribers, so late observers see the
     * current session, or Option.empty after stopCasting. Until the first onNext it holds no
     * value, and subscribers receive nothing.
     */
    private val sessionSubject = BehaviorSubject.create<Option<CastSession>>()
    /**
     * Emits the parsed type of every receiver message that gets past JSON parsing, before the
     * type-specific handling runs.
     */
    private val castStateSubject = BehaviorSubject.create<Option<CastMessageType>>()
    /**
     * MessageReceiver is a nested class rather than an inner class, so it gets this reference to
     * update the subjects and the audio and subtitle selections.
     */
    private val messageReceiver: MessageReceiver = MessageReceiver(this)
    /**
     * The same listener instance must be passed to removeCastStateListener in stopCasting, so it
     * is created once here.
     */
    private val castStateListener = CastStateListener { this.onCastStateChanged(it) }
    /**
     * Held as a single instance so that the add in registerListeners and the remove in stopCasting
     * act on the same object.
     */
    private val sessionListener = SessionListener()

    /**
     * Created lazily on the first load and then reused on every later load.
     */
    private var progressListener: ProgressReporter? = null
    private var castListener: Cast.Listener? = null
    private var castContext: CastContext? = null
    private var sessionManager: SessionManager? = null
    private var castSession: CastSession? = null
    /**
     * Has the form "<userId>-<deviceId>" from buildSessionKey. It is set on each connection,
     * cleared when the session has no metadata or device, and sent with the trusted-device
     * requests.
     */
    private var sessionKey: String? = null
    /**
     * Device of the connected session; buildSessionKey, registerDevice and GvpCallback dereference
     * it with !!, so it must be set before they run.
     */
    private var castDevice: CastDevice? = null
    /**
     * Both track lists are null until the receiver first reports them, and each report replaces
     * its list wholesale.
     */
    private var audios: MutableList<CastConfigurationItem>? = null
    private var subtitles: MutableList<CastConfigurationItem>? = null
    /**
     * The last language sent or reported. loadRemoteMedia resets both selections to null so that
     * the next setAudioLanguage or setSubtitleLanguage call always sends.
     */
    private var selectedAudio: String? = null
    private var selectedSubtitle: String? = null

    /**
     * Picks up a session that already exists when the manager is built and publishes it at once;
     * with no current session, sessionSubject stays empty.
     */
    init {

        try {
            this.castContext = CastContext.getSharedInstance(this.context)
        } catch (e: Exception) {
            this.castContext = null
        }

        val mCastContext = this.castContext

        if (mCastContext != null) {
            this.sessionManager = mCastContext.sessionManager
            this.castSession = this.sessionManager?.currentCastSession
            if (castSession != null) {
                this.sessionSubject.onNext(Option.just(castSession as CastSession))
            }
        }
    }

    /**
     * This state is shared across the process until reset clears it; getInstance only creates a
     * new manager after reset or on first use.
     */
    companion object {
        private var instance: CastManager? = null
        /**
         * Passed to both trusted-device requests and to createGvpConfig.
         */
        @JvmStatic val appId = "306"
        /**
         * Set to the device id after a successful registration. If the next connection is to the
         * same device and userId is non-zero, the GVP sign-in is skipped.
         */
        private var lastDeviceId: String? = ""
        private var userId: Long = 0

        /**
         * The first non-null context creates the instance, and any later context is ignored. With
         * a null context and no instance yet, it returns null.
         */
        @JvmStatic fun getInstance(context: Context?): CastManager? {
            if (instance == null && context != null)
                instance = CastManager(context)

            return instance
        }

        /**
         * Clears the singleton and the cached user and device, so the next getInstance builds a
         * fresh manager and the next connection runs the full sign-in.
         */
        @JvmStatic fun reset() {
            userId = 0
            lastDeviceId = null
            instance = null
        }
    }

    fun getCastSession(): CastSession? {
        return this.castSession
    }

    fun getCastSessionObservable(): Observable<Option<CastSession>> {
        return sessionSubject
    }

    fun getCastStateObservable(): Observable<Option<CastMessageType>> {
        return castStateSubject
    }

    /**
     * Forwards the framework's CastState integer as is, with no mapping.
     */
    private fun onCastStateChanged(newState: Int) {
        CastEvents.onCastStateChanged(newState)
    }

    /**
     * Detaches both listeners and forgets the session, but does not end the remote session;
     * disconnectDevice does that. It does nothing unless both sessionManager and castContext
     * exist.
     */
    fun stopCasting() {
        if (this.sessionManager != null && this.castContext != null) {
            this.castContext?.removeCastStateListener(this.castStateListener)
            sessionManager?.removeSessionManagerListener(this.sessionListener, CastSession::class.java)
            this.castSession = null
            this.sessionSubject.onNext(Option.empty())
        }
    }

    /**
     * Refreshes castSession from the framework but does not emit it to sessionSubject; only later
     * session starts and resumes are published, through SessionListener.
     */
    fun registerListeners() {

        if (this.sessionManager != null && this.castContext != null) {
            this.castSession = this.sessionManager?.currentCastSession
            this.castContext?.addCastStateListener(this.castStateListener)
            this.sessionManager?.addSessionManagerListener(this.sessionListener, CastSession::class.java)
        }
    }

    /**
     * Reports muted when the session is muted or its volume is exactly 0.0. The session getters
     * can throw IllegalStateException, which is caught, and the result is then false.
     */
    fun isMuted(): Boolean {
        val session: CastSession = this.castSession ?: return false
        var muted = false
        try {
            val mute = session.isMute
            val volume = session.volume
            muted = mute || volume == 0.0
        } catch (e: IllegalStateException) {
        }

        return muted
    }

    /**
     * Returns without calling the callback when there is no connected or connecting session or no
     * remote client, so the callback fires only once a load request has actually been issued.
     */
    fun loadRemoteMedia(info: MediaInfo?, position: Long, autoPlay: Boolean, customDataArg: JSONObject?, callback: ContentLoadedListener) {

        if (!isConnected()) return

        val mSession: CastSession = this.castSession ?: return
        val mediaClient: RemoteMediaClient = mSession.remoteMediaClient ?: return

        this.selectedAudio = null
        this.selectedSubtitle = null

        // Progress and volume listeners are attached before the load so that updates for the new
        // media are reported from the start.
        this.addListeners()

        val optionsBuilder = MediaLoadOptions.Builder()
        optionsBuilder.setAutoplay(autoPlay)
        if (customDataArg != null) optionsBuilder.setCustomData(customDataArg)
        // A position of -1 means no start position is set, and the receiver's default applies.
        if (position != -1L) optionsBuilder.setPlayPosition(position)

        // The callback gets only whether the load result's status succeeded.
        mediaClient.load(info, optionsBuilder.build())
                .setResultCallback { result ->
                    callback.onContentLoaded(result.status.isSuccess)
                }

    }

    /**
     * A session that is still connecting counts as connected, so a load can be issued during
     * connection.
     */
    private fun isConnected(): Boolean {
        return this.castSession != null && (castSession!!.isConnected || castSession!!.isConnecting)
    }

    fun addListeners() {
        this.addProgressListener()
        this.addCastListener()
    }

    /**
     * Attaches the shared ProgressReporter with an update interval of 1000 ms; it does nothing
     * without a session or remote client.
     */
    private fun addProgressListener() {

        val mSession: CastSession = this.castSession?: return
        val mediaClient: RemoteMediaClient = mSession.remoteMediaClient?: return

        if (progressListener == null) progressListener = ProgressReporter()
        mediaClient.addProgressListener(this.progressListener, 1000)
    }

    private fun addCastListener() {

        // Created lazily and reused, then added to the current session if there is one.
        if (this.castListener == null) this.castListener = VolumeListener()

        val mSession: CastSession? = this.castSession
        mSession?.addCastListener(this.castListener)
    }

    /**
     * Requires a session; castSession!! throws when there is none, while pause and stop simply do
     * nothing in that case.
     */
    fun play() {
        castSession!!.remoteMediaClient.play()
    }

    fun pause() {
        castSession?.let { it.remoteMediaClient.pause() }
    }

    fun stop() {
        castSession?.let { it.remoteMediaClient.stop() }
    }

    /**
     * Returns true once the seek request is issued, not when the seek completes; it returns false
     * only when there is no session.
     */
    fun seek(newPosition: Long): Boolean {
        val mSession: CastSession? = this.castSession
        return if (mSession != null) {
            mSession.remoteMediaClient.seek(newPosition)
            true
        } else {
            false
        }
    }

    fun getRemoteMediaClient(): RemoteMediaClient? {
        val mSession = this.castSession
        return mSession?.remoteMediaClient
    }

    /**
     * Requires a session; castSession!! throws when there is none.
     */
    fun getStreamDuration(): Long {
        return castSession!!.remoteMediaClient.streamDuration
    }

    /**
     * Reads the framework's CastState rather than castSession. It can therefore report connected
     * after stopCasting has cleared castSession, because that call does not end the remote
     * session.
     */
    fun isCastConnected(): Boolean {

        if (castContext == null) return false

        return castContext!!.castState == CastState.CONNECTED
    }

    /**
     * Missing session, client or media status each give false.
     */
    fun isPaused(): Boolean {
        val mSession: CastSession = this.castSession ?: return false
        val remoteMediaClient = mSession.remoteMediaClient
                ?: return false

        val mediaStatus = remoteMediaClient.mediaStatus
                ?: return false

        return mediaStatus.playerState == MediaStatus.PLAYER_STATE_PAUSED
    }

    /**
     * Matches the receiver's contentId against id as a string, and also requires that the
     * customData isTrailer flag equals whether mediaType is TRAILER. For example, id 42 as a
     * non-trailer matches contentId "42" with isTrailer absent or false, but not with isTrailer
     * true. The media must also be active.
     */
    fun isPlayingNow(id: Long, mediaType: MediaType): Boolean {

        val mId = id.toString()

        var playingNow = false
        var isTrailer = false

        if (isConnected()) {
            val client = castSession!!.remoteMediaClient
            if (client != null) {
                val mediaInfo = client.mediaInfo

                if (mediaInfo != null && mediaInfo.customData != null) {
                    // optBoolean returns false when the key is absent, so media without the flag
                    // counts as not a trailer.
                    isTrailer = mediaInfo.customData.optBoolean("isTrailer")
                }

                if (isActive()) {
                    if (mediaInfo != null) {
                        if (mediaInfo.contentId == mId && isTrailer == (mediaType == MediaType.TRAILER)) {
                            playingNow = true
                        }
                    }
                }

            }
        }

        return playingNow
    }

    /**
     * Playing, paused and buffering count as active; idle, unknown or a missing status do not.
     */
    fun isActive(): Boolean {
        val mSession: CastSession = this.castSession ?: return false
        val remoteMediaClient = mSession.remoteMediaClient ?: return false
        val mediaStatus = remoteMediaClient.mediaStatus ?: return false

        val currentStatus = mediaStatus.playerState
        return (currentStatus == MediaStatus.PLAYER_STATE_PLAYING
                || currentStatus == MediaStatus.PLAYER_STATE_PAUSED
                || currentStatus == MediaStatus.PLAYER_STATE_BUFFERING)
    }

    /**
     * Sent with an empty "value"; requestPinSuccess below sends no "value" at all.
     */
    fun showMiniguide() {
        val json = JSONObject()
        try {
            json.put("type", "showMiniguide")
            json.put("value", "")
            sendMessage(json.toString())
        } catch (ignored: JSONException) {
        }
    }

    fun requestPinSuccess() {
        val json = JSONObject()
        try {
            json.put("type", "requestPinSuccess")
            sendMessage(json.toString())
        } catch (ignored: JSONException) {
        }
    }

    /**
     * Builds a fresh key from the current userId and device rather than reusing the stored
     * sessionKey, and sends the config built with appId.
     */
    private fun sendDeviceInfo() {
        val gvpConfig = createGvpConfig(buildSessionKey(), appId)
        sendMessage(gvpConfig.toString())
    }

    /**
     * Sends on the custom namespace and ignores the result. Any exception, including a null
     * castSession, is swallowed, so messages sent while disconnected are dropped without notice.
     */
    private fun sendMessage(message: String) {
        if (messageReceiver != null) {
            try {

                castSession!!
                        .sendMessage(MessageReceiver.getNamespace(), message)
                        .setResultCallback(ResultCallback<Status> { })

            } catch (ex: Exception) {
            }


        }
    }

    /**
     * For example, userId 123 and device id "abc" give "123-abc", and an unknown user gives
     * "0-abc". It requires castDevice to be non-null.
     */
    internal fun buildSessionKey(): String {
        return userId.toString() + "-" + this.castDevice!!.deviceId
    }

    /**
     * Sends a ModifyTrustedDeviceRequest with the stored sessionKey, the encoded friendly name and
     * a true flag. GvpCallback then either records the device and sends the config, or
     * disconnects.
     */
    internal fun registerDevice() {

        val session = GVPClient.getSession()
        GVPClient.executeWithListener(ModifyTrustedDeviceRequest(session,
                appId,
                sessionKey,
                encode(castDevice!!.friendlyName), true), GvpCallback() as RequestListener<GvpResponse<Boolean>>)

    }

    /**
     * endCurrentSession(true) also stops the receiver application. An error event is raised only
     * for a non-null message, so silent GVP failures disconnect without notifying the UI.
     */
    internal fun disconnectDevice(message: String?) {

        sessionManager!!.endCurrentSession(true)

        if (message != null) {
            val warningMessage = if (message == null) context.getString(R.string.ccl_error_text) else message
            CastEvents.onCastError(warningMessage)
        }
    }

    fun getSelectedAudio(): String? {
        return this.selectedAudio
    }

    /**
     * Ignores null and any language that is already selected. For example, with "es" selected,
     * passing "es" sends nothing, while passing "en" sends type changeAudio with value
     * {"language":"en"}.
     */
    fun setAudioLanguage(audio: String?) {

        if (audio != null && (this.selectedAudio == null || selectedAudio != audio)) {
            this.selectedAudio = audio

            val json = JSONObject()
            val jsonValue = JSONObject()
            try {
                jsonValue.put("language", selectedAudio)
                json.put("type", "changeAudio")
                json.put("value", jsonValue)
            } catch (ignored: JSONException) {
            }

            sendMessage(json.toString())
        }
    }

    /**
     * Ignores null and any subtitle that is already selected. The value "zxx" sends
     * disableSubtitle with value true; any other value sends enableSubtitle with that language.
     */
    fun setSubtitleLanguage(subtitle: String?) {

        if (subtitle != null) {
            if (selectedSubtitle != subtitle) {
                selectedSubtitle = subtitle

                if (selectedSubtitle == "zxx") {
                    val json = JSONObject()
                    try {
                        json.put("type", "disableSubtitle")
                        json.put("value", true)
                        sendMessage(json.toString())
                    } catch (ignored: JSONException) {}
                } else {
                    val json = JSONObject()
                    val jsonValue = JSONObject()
                    try {
                        jsonValue.put("language", selectedSubtitle)
                        json.put("type", "enableSubtitle")
                        json.put("value", jsonValue)
                    } catch (ignored: JSONException) {}

                    sendMessage(json.toString())
                }
            }
        }
    }

    fun getAudios(): List<CastConfigurationItem>? {
        return this.audios
    }

    /**
     * A null array leaves the previous list in place. Entries without a "key" throw JSONException
     * and are skipped, and every audio item gets id -1.
     */
    fun setAudios(audios: JSONArray?) {

        if (audios != null) {
            this.audios = ArrayList<CastConfigurationItem>(audios.length())

            for (i in 0 until audios.length()) {
                try {
                    val jsonObject = audios.get(i) as JSONObject
                    this.audios?.add(CastConfigurationItem(-1, jsonObject.getString("key")))
                } catch (e: JSONException) {
                }

            }
        }
    }

    fun getSelectedSubtitle(): String? {
        return this.selectedSubtitle
    }

    fun getSubtitles(): List<CastConfigurationItem>? {
        return this.subtitles
    }

    /**
     * Same handling as setAudios, except that every subtitle item gets id -2.
     */
    fun setSubtitles(subtitles: JSONArray?) {
        if (subtitles != null) {
            this.subtitles = ArrayList<CastConfigurationItem>(subtitles.length())
            for (i in 0 until subtitles.length()) {
                try {
                    val jsonObject = subtitles.get(i) as JSONObject
                    this.subtitles?.add(CastConfigurationItem(-2, jsonObject.getString("key")))
                } catch (e: JSONException) {
                }

            }
        }
    }

    fun startOver() {
        val json = JSONObject()
        try {
            json.put("type", "launchStartOver")
            json.put("value", "")
            sendMessage(json.toString())
        } catch (ignored: JSONException) {
        }
    }

    fun goLive() {

        val json = JSONObject()
        try {
            json.put("type", "launchLive")
            json.put("value", "")
            sendMessage(json.toString())
        } catch (ignored: JSONException) {
        }
    }

    /**
     * The value sent is timestampDate multiplied by 1000; for example, 90 becomes 90000.
     */
    fun seekLive(timestampDate: Long) {
        val timestampInSeconds = timestampDate * 1000
        val json = JSONObject()
        val jsonValue = JSONObject()
        try {
            jsonValue.put("time", timestampInSeconds)
            json.put("type", "seekLive")
            json.put("value", jsonValue)
            sendMessage(json.toString())
        } catch (ignored: JSONException) {
        }
    }

    /**
     * Falls back to "Chromecast" when no device is known yet.
     */
    fun getDeviceName(): String {
        return this.castDevice?.friendlyName ?: "Chromecast"
    }

    /**
     * Receives the outcome of loadRemoteMedia, and only when a load request was actually issued.
     */
    interface ContentLoadedListener {
        fun onContentLoaded(success: Boolean)
    }

    /**
     * Handles the result of registerDevice. A failure disconnects, with the message only when the
     * exception is not silent. A success stores the device id for the fast path on reconnection
     * and then sends the device config.
     */
    private inner class GvpCallback : GvpRequestListener<Any>() {

        override fun onGvpRequestFailure(ex: GvpException) {
            val messageRequest = if (!ex.isSilent) ex.message else null
            disconnectDevice(messageRequest)
        }

        override fun onGvpRequestSuccess(data: Any?) {
            lastDeviceId = castDevice!!.deviceId
            sendDeviceInfo()
        }
    }

    /**
     * Parses receiver messages of the form {"type": ..., "value": {...}} and updates its owner's
     * state or raises CastEvents.
     */
    private class MessageReceiver(private val owner: CastManager) : Cast.MessageReceivedCallback {

        companion object {
            /**
             * Used both to register this receiver and to send messages, so the receiver app must
             * use the same namespace.
             */
            fun getNamespace(): String {
                return "urn:x-cast:com.example.video.cast"
            }
        }

        /**
         * A JSONException anywhere outside the STREAM_PROGRESS branch is logged and the rest of
         * the message is dropped. This includes a malformed body, a missing "type", or missing
         * fields in the AUDIOS, SUBTITLES and ERROR branches.
         */
        override fun onMessageReceived(castDevice: CastDevice?, namespace: String?, message: String?) {

            try {
                val jsonData = JSONObject(message)
                // If "value" is present but is not an object, getJSONObject throws and the message
                // is dropped before its type is published.
                val data = if (jsonData.has("value")) jsonData.getJSONObject("value") else null
                val typeString = jsonData.getString("type")
                val messageType = parseMessageType(typeString)
                owner.castStateSubject.onNext(Option.just(messageType))

                when (messageType) {

                    CastMessageType.READY -> {

                        CastEvents.onCastFinished()
                    }

                    // A message without a value reports progress 0. A value without currentTime
                    // ends the session and reports the generic error text.
                    CastMessageType.STREAM_PROGRESS -> {

                        try {
                            val currentTime = if (data != null) data.getLong("currentTime") else 0L
                            CastEvents.onCastStreamProgress(currentTime)

                        } catch (e: JSONException) {
                            val errMessageC = owner.context
                            if (errMessageC != null) {
                                val errorMessage = errMessageC.getString(R.string.generic_error_message)
                                owner.disconnectDevice(errorMessage)
                            } else {
                                owner.disconnectDevice("DISCONNECT")
                            }
                        }
                    }

                    CastMessageType.AUDIOS -> {

                        // With no value, the audio list is unchanged and the selection becomes "".
                        // A missing "values" throws before setAudios runs, so the list and the
                        // selection stay unchanged.
                        val audios = if (data != null) data.getJSONArray("values") else null
                        owner.setAudios(audios)
                        // The selection is set directly without sending changeAudio, so a later
                        // setAudioLanguage with the same language sends nothing.
                        owner.selectedAudio = if (data != null) data.getString("selected") else ""
                        CastEvents.onCastSessionStarted()
                    }

                    CastMessageType.SUBTITLES -> {

                        // Handled like AUDIOS: the list is replaced and the selected subtitle is
                        // stored without sending a message.
                        val subs = if (data != null) data.getJSONArray("values") else null
                        owner.setSubtitles(subs)
                        owner.selectedSubtitle = if (data != null) data.getString("selected") else ""
                        CastEvents.onCastMediaEnded()
                    }

                    CastMessageType.REQUEST_PIN -> {

                        CastEvents.onCastSessionEnded()
                    }

                    CastMessageType.EXPIRED_PIN_REQUEST -> {

                        CastEvents.onCastResumed()
                    }

                    // The upper-cased "id" is compared with each CastErrorCode's code, and an
                    // unmatched or missing id becomes UNKNOWN. ERROR_BLACKOUT only raises a
                    // warning and keeps the session; every other code ends the session and passes
                    // "msg" as the message.
                    CastMessageType.ERROR -> {
                        val errorId = if (data != null) data.getString("id") else null
                        val errorCode = if (data != null) data.getString("msg") else null

                        var errorType = if (errorId != null) {

                            val codeErrors = CastErrorCode.values()
                            codeErrors.firstOrNull { errorId.toUpperCase() == it.code }
                                      ?: CastErrorCode.UNKNOWN

                        } else {
                            CastErrorCode.UNKNOWN
                        }

                        when (errorType) {
                            CastErrorCode.ERROR_BLACKOUT -> CastEvents.onCastWarning(errorCode)
                            else -> owner.disconnectDevice(errorCode)
                        }
                    }

                    else -> {}
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Only session started and session resumed do anything; both go through
     * onApplicationConnected. On end or suspend, castSession keeps the old session until
     * stopCasting runs or another session connects.
     */
    private inner class SessionListener : SessionManagerListener<CastSession> {

        override fun onSessionEnded(session: CastSession, errorCode: Int) {
        }

        override fun onSessionEnding(session: CastSession) {
        }

        override fun onSessionResumeFailed(session: CastSession, errorCode: Int) {
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            onApplicationConnected(session)
        }

        /**
         * Publishes the session, attaches the message receiver, then either reuses the cached
         * registration or runs the full chain: load user, sign in, RegisterTrustedDevice, then
         * registerDevice, whose success sends the device config.
         */
        private fun onApplicationConnected(castSession: CastSession) {

            this@CastManager.castSession = castSession
            sessionSubject.onNext(Option.just(castSession))

            // Try to set Message Callbacks
            try {
                // If this throws IOException, incoming messages are not received, but outgoing
                // sends are still attempted.
                castSession.setMessageReceivedCallbacks(MessageReceiver.getNamespace(), messageReceiver)
            } catch (e: IOException) {
            }

            val applicationMetadata = castSession.applicationMetadata
            castDevice = castSession.castDevice
            // Without both application metadata and a device, no registration runs and the key and
            // device are cleared.
            if (applicationMetadata != null && castDevice != null) {
                val mDevice = castDevice

                val lastDeviceIdTmp = lastDeviceId
                // Fast path: the same device with a known user skips every GVP call and resends
                // the config straight away.
                if (userId != 0L && lastDeviceIdTmp != null && lastDeviceIdTmp == mDevice?.deviceId) {
                    sessionKey = buildSessionKey()
                    sendDeviceInfo()
                } else {
                    Analytics.getInstance().loadUser(object : UserCallback {

                        override fun onGetUserSuccess(user: User?) {

                            // A null user keeps the previous userId, which can be 0, so the key
                            // may start with "0-".
                            if (user != null)
                                userId = user.id

                            sessionKey = buildSessionKey()
                            GVPClient.signInTrustedDevice(context, object : GvpSessionListener {

                                // Code 50 disconnects with the message even when the exception is
                                // silent. Codes 51 and 52 go straight to registerDevice. Any other
                                // code disconnects, with the message only when the exception is
                                // not silent.
                                override fun onSessionError(ex: GvpException) {
                                    when (ex.code) {

                                        50 -> {
                                            disconnectDevice(ex.message)
                                        }

                                        51 -> {
                                            registerDevice()
                                        }

                                        52 -> {
                                            registerDevice()
                                        }

                                        else -> {
                                            val messageRequest = if (!ex.isSilent) ex.message else null
                                            disconnectDevice(messageRequest)
                                        }
                                    }
                                }

                                // Registers the device with the stored sessionKey. Success
                                // continues into registerDevice, and failures use the same code
                                // handling as the sign-in error above.
                                override fun onSessionReady(session: GvpSession) {

                                    GVPClient.executeWithListener(RegisterTrustedDeviceRequest(session,
                                            appId,
                                            sessionKey,
                                            encode(castDevice!!.friendlyName)),
                                            object : GvpRequestListener<Any>() {
                                                override fun onGvpRequestFailure(ex: GvpException) {
                                                    when (ex.code) {
                                                        50 -> {
                                                            disconnectDevice(ex.message)
                                                        }
                                                        51 -> {
                                                            registerDevice()
                                                        }
                                                        52 -> {
                                                            registerDevice()
                                                        }
                                                        else -> {
                                                            val messageRequest = if (!ex.isSilent) ex.message else null
                                                            disconnectDevice(messageRequest)
                                                        }
                                                    }
                                                }

                                                override fun onGvpRequestSuccess(data: Any?) {
                                                    registerDevice()
                                                }
                                            } as RequestListener<GvpResponse<Boolean>>)


                                }
                            })

                        }

                        // Failing to load the user ends the session; a silent error ends it
                        // without a message.
                        override fun onGetUserFailure(error: GvpException) {
                            val messageRequest = if (!error.isSilent) error.message else null
                            disconnectDevice(messageRequest)
                        }
                    })
                }

            } else {
                sessionKey = null
                castDevice = null
            }

        }

        override fun onSessionResuming(session: CastSession, sessionId: String?) {
        }

        override fun onSessionStartFailed(session: CastSession, errorCode: Int) {
        }

        override fun onSessionStarted(session: CastSession, sessionId: String?) {
            onApplicationConnected(session)
        }

        override fun onSessionStarting(session: CastSession) {
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
        }
    }

    /**
     * Reports the mute state after every volume change, so a volume of 0.0 is reported as muted.
     */
    private inner class VolumeListener : Cast.Listener() {
        override fun onVolumeChanged() {
            super.onVolumeChanged()
            CastEvents.onCastMuteChanged(isMuted())
        }
    }

    /**
     * Forwards each progress tick unchanged, at the 1000 ms interval set in addProgressListener.
     */
    private class ProgressReporter : RemoteMediaClient.ProgressListener {
        override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
            CastEvents.onCastProgressUpdated(progressMs, durationMs)
        }
    }
}
