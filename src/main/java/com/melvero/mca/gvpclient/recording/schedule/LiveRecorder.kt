/*
 * Schedules a live recording for a LiveSchedule and reports the recording list that results. The
 * chaining setters store the schedule and the force flag. The schedule must be set before execute
 * or fetchRecordings runs, or the call fails with "Program unavailable". execute launches
 * fetchRecordings in the injected main scope and passes the result to a ProtectCallback.
 * fetchRecordings asks the repository to schedule the recording. If that fails with error code
 * 221, it loads running and scheduled recordings from the PVR manager instead. Any GvpException is
 * returned as a Failure rather than thrown.
 */
package com.melvero.mca.gvpclient.recording.schedule

import android.util.Log
import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.di.GvpModule2
import com.melvero.mca.gvpclient.di.PvrModule
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.repositories.recording.PvrRepositoryListener
import com.melvero.mca.gvpclient.repositories.recording.RecordingRepository
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class LiveRecorder: RecordingRequest, KoinComponent {
    companion object LiveRecorderCompanion {
        private val tag = LiveRecorder::class.java.simpleName
    }
    /**
     * Stays uninitialized until setSchedule is called, and fetchRecordings checks this with
     * isInitialized instead of letting it throw.
     */
    private lateinit var schedule: LiveSchedule
    private val mainScope: CoroutineScope by inject(GvpModule2.mainScopeQualifier)
    private val pvrManager: PvrRecordingManager by inject(PvrModule.pvrManagerQualifier)
    private val recordingRepository: RecordingRepository by inject()

    /**
     * Passed unchanged to scheduleLiveRecording and defaults to false.
     */
    private var force: Boolean = false

    /**
     * Returns this, so calls chain, e.g. setSchedule(s).setForce(true).execute(cb).
     */
    override fun setSchedule(schedule: LiveSchedule): RecordingRequest {
        this.schedule = schedule
        return this
    }

    override fun setForce(force: Boolean): RecordingRequest {
        this.force = force
        return this
    }

    @Deprecated("Remove when refactor PVRManager")
    override fun execute(callback: ProtectCallback) {
        // execute returns at once, and the callback is called later from the launched coroutine.
        mainScope.launch {
            val state = fetchRecordings()
            Log.v(tag, "[invoke] state[$state]")
            when (state) {
                is RecordingListResult.Success -> {
                    callback.onSuccess(state.recordings)
                }
                is RecordingListResult.Failure -> {
                    callback.onError(state.error)
                }
            }
        }
    }

    suspend fun fetchRecordings(): RecordingListResult {
        if (!this::schedule.isInitialized) {
            return RecordingListResult.Failure(GvpException("Program unavailable", -100000))
        }
        // The EpgDatabase is fetched from Koin on each call; an unknown channel id gives a Failure
        // with the same code -100000.
        val channel = get<EpgDatabase>().getChannelById(schedule.channelId) ?:
            return RecordingListResult.Failure(GvpException("Channel unavailable", -100000))

        // Runs before scheduling, so it happens even when scheduling then fails.
        pvrManager.resetTimestamps()

        try {
            val result = recordingRepository.scheduleLiveRecording(schedule, channel, force)
            pvrManager.refreshRecordings()
            // A null result from the repository is reported as Success with an empty list.
            return RecordingListResult.Success(result ?: emptyList())

        } catch (e: GvpException) {
            // Only error code 221 falls through to loading running and scheduled recordings
            if (e.code != 221) {
                // Any other code ends here, while code 221 leaves the catch and goes on to the
                // fetch below.
                return RecordingListResult.Failure(e)
            }
        }

        // Turns the listener callbacks into a single suspended result on the IO dispatcher, and a
        // GvpException passed to onError is rethrown here and becomes a Failure.
        val result = try { withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<List<PVRRecordingSchedule>> { continuation ->
                pvrManager.fetchRunningAndScheduled(object: PvrRepositoryListener {
                    // Collects schedules across several onSchedulesUpdated calls, so that batches
                    // are merged.
                    private val recordings = ArrayList<PVRRecordingSchedule>()
                    override fun onSchedulesUpdated(schedules: List<PVRRecordingSchedule>, state: PVRRecordingStateType) {
                        this.recordings.addAll(schedules)
                        // Resumes only once the manager reports it has stopped fetching, returning
                        // every batch collected so far.
                        if (!pvrManager.isFetching) continuation.resume(this.recordings)
                    }

                    override fun onStateChanged(newState: PVRRecordingStateType) {
                        // A state change ends the wait with an empty list and drops any batches
                        // already collected.
                        continuation.resume(emptyList())
                    }

                    override fun onError(exception: GvpException) {
                        continuation.resumeWithException(exception)
                    }
                })
            }
        }
        } catch (e: GvpException) {
            return RecordingListResult.Failure(e)
        }
        return RecordingListResult.Success(result)
    }
}
