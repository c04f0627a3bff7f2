/*
 * Keeps a local cache of PVR recordings in step with the server and passes changes on to
 * registered UI callbacks. Callers get the single instance from getInstance and then call
 * registerCallback. The first registration starts a running/scheduled fetch at once and installs a
 * time-tick receiver, which fetches again once the data is older than the refresh interval. Each
 * fetch hands a stored timestamp to UserTimestampService. Per-state requests to
 * RecordingRepository are issued only from its setLastSyncTime callback, and their results are
 * written to EpgDatabase and then sent to callbacks. The fetch time, the two timestamps and the
 * per-state flags form the shared state, and resetTimestamps clears them so the next fetch starts
 * over.
 */
package com.melvero.mca.gvpclient.cache

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.SparseArray
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.database.ResultListener
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.UserTimestamps
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.repositories.recording.PvrRepositoryListener
import com.melvero.mca.gvpclient.repositories.recording.RecordingRepository
import com.melvero.mca.gvpclient.repositories.user.SyncController
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.util.UserTimestampService
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melvero.mca.gvpclient.database.storeRecordings
import org.koin.java.KoinJavaComponent

/**
 * The constructor is private, so instances come only from getInstance.
 */
class PvrRecordingManager private constructor(context: Context) {
    /**
     * The application context is used so the singleton and its receiver do not hold on to a
     * shorter-lived context.
     */
    private val appContext: Context = context.applicationContext

    /**
     * The !! throws if EpgManager.getInstance returns null, so construction fails instead of
     * running without a database.
     */
    internal val database: EpgDatabase = EpgManager.getInstance(appContext)!!.getDatabase()

    /**
     * Entries are keyed by the hashCode returned from registerCallback. Weak references let a
     * callback that is otherwise unreferenced be skipped (get() is null), but its slot stays until
     * unregisterCallback.
     */
    internal val callbacks: SparseArray<WeakReference<RecordingCallback>>

    /**
     * The default of 300000 ms is five minutes. It is the window in which isRecentlyUpdated
     * reports the data as fresh.
     */
    private var refreshIntervalMillis = 300000L

    /**
     * 0 means nothing has been fetched yet. Only the running/scheduled sync sets this value.
     */
    private var lastFetchTime: Long = 0

    /**
     * Passed as setSince by fetchRunningAndScheduled. Its own counter lets it advance separately
     * from the finished path.
     */
    private var recordingsUserTimestamp: Long = 0L

    /**
     * Passed as setSince by fetchFinishedRecordings.
     */
    private var finishedUserTimestamp: Long = 0L

    /**
     * Each state has an in-flight flag set through setFetching, but only the running and scheduled
     * flags feed isFetching.
     */
    private var scheduledFetching = false

    private var runningFetching = false

    private var finishedFetching = false

    private var cancelledFetching = false

    /**
     * Non-null while the receiver is registered, which stops registerCallback from installing a
     * second one.
     */
    private var timeTickReceiver: BroadcastReceiver? = null

    var refreshIntervalSeconds: Long
        get() = refreshIntervalMillis / 1000L
        set(refreshIntervalSeconds) {
            // Negative values are ignored and the old interval is kept. For example, 60 becomes
            // 60000 ms, and the getter truncates, so 1500 ms reads back as 1.
            if (refreshIntervalSeconds >= 0) {
                refreshIntervalMillis = refreshIntervalSeconds * 1000L
            }
        }

    init {
        callbacks = SparseArray<WeakReference<RecordingCallback>>()
    }

    /**
     * The returned key is what unregisterCallback expects. Two callbacks with equal hashCode share
     * one slot, and the later one replaces the earlier.
     */
    fun registerCallback(callback: RecordingCallback): Int {
        val key = callback.hashCode()

        callbacks.put(key, WeakReference<RecordingCallback>(callback))

        // Fresh data is reported at once. The receiver starts when none is running yet.
        if (isRecentlyUpdated()) {
            callback.onRecentlyUpdated()
        }
        if (timeTickReceiver == null) {
            registerTimeTickReceiver()
        }

        return key
    }

    private fun registerTimeTickReceiver() {
        if (appContext == null) {
            return
        }

        // Fetching right away means the first registration does not wait for a tick, since
        // ACTION_TIME_TICK arrives only once a minute.
        fetchRunningAndScheduled(null)

        timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Ticks are skipped without a PVR session or while data is fresh. Example: with a
                // fetch at 10:00:30 and a 5-minute interval, the ticks up to 10:05 are skipped
                // (4m30s elapsed at 10:05), and 10:06 fetches.
                if (!isLoggedIn || isRecentlyUpdated()) {
                    return
                }

                fetchRunningAndScheduled(null)
            }
        }
        appContext.registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    /**
     * Removing the last entry stops the tick receiver, even when the key was unknown.
     */
    fun unregisterCallback(key: Int) {
        callbacks.remove(key)

        if (callbacks.size() == 0) {
            unregisterTimeTickReceiver()
        }
    }

    private fun unregisterTimeTickReceiver() {
        if (appContext != null && timeTickReceiver != null) {
            try {
                appContext.unregisterReceiver(timeTickReceiver)
            } catch (e: Exception) {
            }
            // The reference is cleared even if unregistering throws, so the next registerCallback
            // installs a new receiver.
            timeTickReceiver = null

        }
    }

    /**
     * Zeroing the timestamps makes the next sync start from 0 and makes isRecentlyUpdated false.
     * All cached recordings are also deleted. No fetch is started here.
     */
    fun forceRefresh() {
        resetTimestamps()
        database.deletePvrRecordings(PVRRecordingStateType.ALL)
    }

    fun resetTimestamps() {
        lastFetchTime = 0
        finishedUserTimestamp = 0
        recordingsUserTimestamp = 0
    }

    fun isRecentlyUpdated(): Boolean {
        // Returns false before the first fetch. Example: lastFetchTime 1000, now 200000 and an
        // interval of 300000 give 199000 < 300000, so true.
        return lastFetchTime != 0L && System.currentTimeMillis() - lastFetchTime < refreshIntervalMillis
    }

    val isFetching: Boolean
        get() = runningFetching || scheduledFetching

    fun refreshRecordings() {
        fetchRunningAndScheduled(null)
    }

    fun fetchRunningAndScheduled(listener: PvrRepositoryListener?) {
        // Without a PVR session this returns without calling the listener at all.
        if (!isLoggedIn) {
            return
        }

        UserTimestampService.getInstance()
                .setSince(recordingsUserTimestamp)
                .setType(UserTimestamps.UserTimestampType.RECORDINGS)
                .execute(object : SyncController {
                    override fun refresh() {
                        // The refresh path reaches only the listener as an error; registered
                        // callbacks are not told.
                        listener?.onError(GvpException("onUserTimestampError"))
                    }

                    override fun clearCache() {
                        // The listener is told that running and scheduled changed, without issuing
                        // requests or updating lastFetchTime.
                        listener?.let {
                            it.onStateChanged(PVRRecordingStateType.RUNNING)
                            it.onStateChanged(PVRRecordingStateType.SCHEDULED)
                        }
                    }

                    override fun setLastSyncTime(timestamp: Long) {
                        recordingsUserTimestamp = timestamp
                        // lastFetchTime is stamped at sync time, not when the results arrive, so
                        // the freshness window starts even if the later requests fail.
                        lastFetchTime = System.currentTimeMillis()

                        executeGetAllRecordingsRequest(PVRRecordingStateType.RUNNING, listener)
                        executeGetAllRecordingsRequest(PVRRecordingStateType.SCHEDULED, listener)
                    }
                })
    }

    /**
     * Mirrors fetchRunningAndScheduled for finished recordings but never touches lastFetchTime, so
     * it does not affect the tick freshness check.
     */
    fun fetchFinishedRecordings(listener: PvrRepositoryListener?) {
        if (!isLoggedIn) {
            return
        }

        UserTimestampService.getInstance()
                .setSince(finishedUserTimestamp)
                .setType(UserTimestamps.UserTimestampType.RECORDINGS)
                .execute(object : SyncController {
                    override fun refresh() {
                        listener?.onError(GvpException("onUserTimestampError"))
                    }

                    override fun clearCache() {
                        listener?.let {
                            it.onStateChanged(PVRRecordingStateType.FINISHED)
                            // CANCELLED is included only with hasCPvr, a loaded configuration, the
                            // cpvrEnabled toggle and a central-PVR session. Each null check guards
                            // the next call in the getKeyValues chain.
                            if (ServiceCache.hasCPvr()) {
                                if (GVPClient.getConfiguration() != null
                                        && GvpConfiguration.getKeyValues() != null
                                        && GvpConfiguration.getKeyValues().global != null
                                        && GvpConfiguration.getKeyValues().global.featureToggles != null
                                        && GvpConfiguration.getKeyValues().global.featureToggles.cpvrEnabled
                                        && isPvrSupported
                                ) {
                                    it.onStateChanged(PVRRecordingStateType.CANCELLED)
                                }
                            }
                        }
                    }

                    override fun setLastSyncTime(timestamp: Long) {
                        finishedUserTimestamp = timestamp

                        executeGetAllRecordingsRequest(PVRRecordingStateType.FINISHED, listener)
                        // The same conditions as in clearCache decide whether cancelled recordings
                        // are requested.
                        if (ServiceCache.hasCPvr()) {
                            if (GVPClient.getConfiguration() != null
                                    && GvpConfiguration.getKeyValues() != null
                                    && GvpConfiguration.getKeyValues().global != null
                                    && GvpConfiguration.getKeyValues().global.featureToggles != null
                                    && GvpConfiguration.getKeyValues().global.featureToggles.cpvrEnabled
                                    && isPvrSupported
                            ) {
                                executeGetAllRecordingsRequest(PVRRecordingStateType.CANCELLED, listener)
                            }
                        }
                    }
                })
    }

    fun saveRecordingSchedules(schedules: List<PVRRecordingSchedule>?) {
        // A null or empty list returns without notifying callbacks.
        if (schedules.isNullOrEmpty()) {
            return
        }

        // The list is passed to database.deletePvrSchedules. Callbacks then get NO_STATE, which
        // setFetching ignores.
        database.deletePvrSchedules(schedules)

        //notify update recording schedules
        notifyCallbacks(PVRRecordingStateType.NO_STATE)
    }

    internal fun executeGetAllRecordingsRequest(state: PVRRecordingStateType, listener: PvrRepositoryListener?) {
        // The flag is set before subscribing so isFetching shows the request in flight. Every
        // outcome of the listener below clears it again.
        setFetching(state, true)

        KoinJavaComponent.get(RecordingRepository::class.java)
                .observeState(state, object : PvrRepositoryListener {
                    override fun onStateChanged(resultState: PVRRecordingStateType) {
                        setFetching(state, false)
                        // The listener and callbacks get the requested state, not resultState.
                        listener?.onStateChanged(state)

                        notifyCallbacks(state)
                    }

                    override fun onError(exception: GvpException) {
                        setFetching(state, false)
                        listener?.onError(exception)

                        // Failures go to each live callback's onFetchFailed rather than
                        // onStateChanged.
                        for (i in 0 until callbacks.size()) {
                            val callback = callbacks.valueAt(i)
                            callback?.get()?.onFetchFailed()
                        }
                    }

                    override fun onSchedulesUpdated(schedules: List<PVRRecordingSchedule>, resultState: PVRRecordingStateType) {
                        // The flag stays set until the database store finishes and
                        // onSaveRecordingResult clears it. The rows are tagged with the requested
                        // state.
                        val resultListener = ResultListener { success -> onSaveRecordingResult(state, listener, schedules, success) }
                        // Stores the schedules on the main coroutine scope and reports the outcome to resultListener
                        CoroutineScope(Dispatchers.Main).launch {
                            resultListener.onResult(database.storeRecordings(state, schedules))
                        }
                    }

                    private fun onSaveRecordingResult(state: PVRRecordingStateType,
                                                      listener: PvrRepositoryListener?,
                                                      schedules: List<PVRRecordingSchedule>,
                                                      success: Boolean) {
                        // On success, the schedules are forwarded to the listener and callbacks
                        // are notified. A failed store is handled like a repository error, calling
                        // onError and every onFetchFailed.
                        if (success) {
                            setFetching(state, false)
                            listener?.onSchedulesUpdated(schedules, state)
                            notifyCallbacks(state)
                        } else {
                            setFetching(state, false)
                            listener?.onError(GvpException("Error saving schedules in DB"))

                            for (i in 0 until callbacks.size()) {
                                val callback = callbacks.valueAt(i)
                                callback?.get()?.onFetchFailed()
                            }
                        }
                    }
                })

    }


    private fun setFetching(type: PVRRecordingStateType, value: Boolean) {
        // NO_STATE, ALL and any other value leave every flag unchanged.
        when (type) {
            PVRRecordingStateType.SCHEDULED -> scheduledFetching = value

            PVRRecordingStateType.RUNNING -> runningFetching = value

            PVRRecordingStateType.FINISHED -> finishedFetching = value

            PVRRecordingStateType.CANCELLED -> cancelledFetching = value

            else -> {
            }
        }
    }

    private fun notifyCallbacks(state: PVRRecordingStateType) {
        // The loop walks the SparseArray by index and skips references whose callback has been
        // collected.
        for (i in 0 until callbacks.size()) {
            val callback = callbacks.valueAt(i)
            callback?.get()?.onStateChanged(state)
        }
    }

    /**
     * onStateChanged gets the state whose data changed (NO_STATE after saveRecordingSchedules).
     * onRecentlyUpdated fires only at registration when the data is fresh. onFetchFailed fires on
     * a request or store failure.
     */
    interface RecordingCallback {

        fun onStateChanged(state: PVRRecordingStateType)

        fun onRecentlyUpdated()

        fun onFetchFailed()
    }

    companion object {

        internal val TAG = "e"

        private var instance: PvrRecordingManager? = null

        @JvmStatic
        fun getInstance(context: Context?): PvrRecordingManager? {
            // The first call with a non-null context creates the instance, and later calls ignore
            // their context. A null context before creation returns null.
            if (instance == null && context != null) {
                instance = PvrRecordingManager(context)
            }
            return instance
        }

        fun canRecord(channel: LiveChannel?, liveSchedule: LiveSchedule?): Boolean {
            // Needs a schedule and a subscribed channel, playable or not. With central PVR, the
            // channel must be PVR-manageable and the schedule not cpvrDisable. Otherwise it needs
            // a network-PVR session, a DVR channel and the schedule's network DVR flag. An
            // unsubscribed channel always gives false.
            return if (liveSchedule != null && (channel != null && (LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE == channel.mode || LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE == channel.mode))) {
                if (isPvrSupported) {
                    channel.isPVRManagable && !liveSchedule.cpvrDisable
                } else {
                    val session = GVPClient.getSession()
                    session != null && session.isNPvr && channel.isDvr && liveSchedule.epgNetworkDvrFlag

                }
            } else false
        }

        fun hasConflictingSchedules(schedules: List<PVRRecordingSchedule>?): Boolean {
            // Returns true at the first conflicted schedule. A null list, or one holding only
            // nulls or unconflicted schedules, gives false.
            schedules?.let {
                for (recordingSchedule in schedules) {
                    if (recordingSchedule != null && recordingSchedule.conflicted) {
                        return true
                    }
                }
            }
            return false
        }

        private val isLoggedIn: Boolean
            get() {
                val session = GVPClient.getSession()
                // A session without PVR counts as not logged in, so no fetch runs for it.
                val hasPvr = session != null && session.hasPvr()

                return hasPvr
            }

        private val isPvrSupported: Boolean
            get() {
                val session = GVPClient.getSession()
                // True only when a session exists and reports central PVR.
                val isCentralPvr = session != null && session.isCPvr

                return isCentralPvr
            }
    }
}
