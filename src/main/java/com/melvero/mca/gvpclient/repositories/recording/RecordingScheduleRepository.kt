/*
 * Turns GVPClient's callback-based recording requests into suspend functions that return recording
 * schedules or a protection result. Each operation takes the session component from
 * SessionRepository and builds one request object. It then moves to Dispatchers.IO and suspends in
 * suspendCancellableCoroutine until a GvpRequestListener resumes it. A null success result is
 * turned into a GvpException, so callers get either a non-null value or a thrown error.
 * observeState is the only non-suspending entry: it launches on an injected scope and reports to a
 * PvrRepositoryListener instead of returning a value.
 */
package com.melvero.mca.gvpclient.repositories.recording

import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.di.GvpModule2
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.ProtectRecording
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.repositories.SessionRepository
import com.melvero.mca.gvpclient.request.GvpRequest
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.recording.AddRecordingScheduleRequest
import com.melvero.mca.gvpclient.request.recording.CancelRecordingScheduleRequest
import com.melvero.mca.gvpclient.request.recording.DeleteRecordingScheduleRequest
import com.melvero.mca.gvpclient.request.recording.GetAllRecordingSchedulesRequest
import com.melvero.mca.gvpclient.request.recording.GetRecordingScheduleRequest
import com.melvero.mca.gvpclient.request.user.ProtectRecordingRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.koin.core.inject

internal class RecordingScheduleRepository : SessionRepository(), RecordingRepository {

    /**
     * Resolved lazily by Koin through the qualifier on first use. Cancelling this scope also
     * cancels any observeState work still waiting on the server.
     */
    private val mainScope: CoroutineScope by inject(GvpModule2.mainScopeQualifier)

    /**
     * Loads one schedule by id and returns it, or throws the GvpException reported by the client.
     */
    override suspend fun getRecordingSchedule(targetScheduleID: String): PVRRecordingSchedule {
        // The session is read before the dispatcher switch, so the request is built on the
        // caller's thread.
        val session = getSessionComponent()
        val request = GetRecordingScheduleRequest(session, targetScheduleID)

        return withContext(Dispatchers.IO) {
            // Only the listener below resumes the continuation, and each branch resumes it once.
            // No cancellation handler is registered, so cancelling the caller ends the wait but
            // makes no call into GVPClient.
            suspendCancellableCoroutine<PVRRecordingSchedule> { continuation ->
                val listener: GvpRequestListener<PVRRecordingSchedule> =
                        object : GvpRequestListener<PVRRecordingSchedule>() {
                            override fun onGvpRequestSuccess(result: PVRRecordingSchedule?) {
                                // The listener accepts a nullable result, but this function
                                // promises a non-null schedule. A null result therefore becomes an
                                // exception rather than a null return.
                                if (result != null) {
                                    continuation.resume(result)
                                } else {
                                    continuation.resumeWithException(
                                            GvpException("Result is null")
                                    )
                                }
                            }

                            override fun onGvpRequestFailure(ex: GvpException) {
                                continuation.resumeWithException(ex)
                            }
                        }

                // Starts the request after the listener exists, since the listener is the only
                // thing that resumes the suspended coroutine.
                GVPClient.executeRequest(request, listener, -1L)
            }
        }
    }

    override fun observeState(
            state: PVRRecordingStateType,
            pvrRepositoryListener: PvrRepositoryListener
    ) {

        // Returns at once; the outcome reaches the listener later, from whatever dispatcher
        // mainScope uses.
        mainScope.launch {
            try {
                val schedules = getSchedulesByState(state)
                // The requested state is passed back with the list, so one listener can tell apart
                // results for several states.
                pvrRepositoryListener.onSchedulesUpdated(schedules, state)
            } catch (e: GvpException) {
                // Only GvpException is caught here; any other exception type thrown inside the
                // launch is not passed to onError.
                pvrRepositoryListener.onError(e)
            }
        }
    }

    /**
     * Fetches all schedules in the given state through the paginated call and returns only the
     * list inside the paginated wrapper.
     */
    suspend fun getSchedulesByState(state: PVRRecordingStateType): List<PVRRecordingSchedule> {
        val session = getSessionComponent()
        val request = GetAllRecordingSchedulesRequest(session, state)

        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<List<PVRRecordingSchedule>> { continuation ->
                val listener: GvpRequestListener<GVPPaginatedList<PVRRecordingSchedule>> =
                        object : GvpRequestListener<GVPPaginatedList<PVRRecordingSchedule>>() {
                            override fun onGvpRequestSuccess(result: GVPPaginatedList<PVRRecordingSchedule>?) {
                                if (result != null) {
                                    // The wrapper's list is cast to the schedule type, and the
                                    // rest of the paginated result is dropped.
                                    continuation.resume(result.list as List<PVRRecordingSchedule>)
                                } else {
                                    continuation.resumeWithException(
                                            GvpException("Result is null")
                                    )
                                }
                            }

                            override fun onGvpRequestFailure(ex: GvpException) {
                                continuation.resumeWithException(ex)
                            }
                        }

                // Unlike the other operations, this one goes through executePaginated, with its
                // listener passed last.
                GVPClient.executePaginated(request, -1L, true, listener)
            }
        }
    }

    /**
     * Sends a DeleteRecordingScheduleRequest built from the schedule's ids, with the numeric id
     * passed as a string, together with the caller's timestamp. It returns the schedule list the
     * server sends back.
     */
    override suspend fun extendRecording(
            recordingSchedule: PVRRecordingSchedule,
            timestamp: Long
    ): List<PVRRecordingSchedule> {
        val session = getSessionComponent()
        val request = DeleteRecordingScheduleRequest(
                session,
                recordingSchedule.scheduleId,
                recordingSchedule.programId,
                recordingSchedule.channelReferenceId,
                recordingSchedule.id.toString(),
                timestamp,
                recordingSchedule.seriesId
        )

        return executeListRequest(request)
    }

    /**
     * Passes the schedule's identifiers, the enabled flag, and the channel and season fields to
     * the cancel request, then returns the resulting schedule list.
     */
    override suspend fun cancelRecording(
            recordingSchedule: PVRRecordingSchedule,
            enabled: Boolean
    ): List<PVRRecordingSchedule> {
        val session = getSessionComponent()
        // The recording is named by its own id, and lastModified comes from the schedule's own
        // lastModifed field.
        val request = CancelRecordingScheduleRequest(
                session,
                recordingSchedule.scheduleId,
                recordingSchedule.programId,
                recordingSchedule.channelReferenceId,
                recordingSchedule.id,
                recordingSchedule.lastModifed,
                recordingSchedule.seriesId,
                enabled,
                recordingSchedule.channelId,
                recordingSchedule.seasonNumber
        )

        return executeListRequest(request)
    }

    /**
     * Builds an add request from the live programme's ids and the channel's ids and number. The
     * EPG channel id and season number are converted to Long for the request.
     */
    override suspend fun scheduleLiveRecording(
            live: LiveSchedule,
            channel: LiveChannel,
            enabled: Boolean
    ): List<PVRRecordingSchedule> {
        val session = getSessionComponent()
        val request = AddRecordingScheduleRequest(
                session,
                live.id,
                live.epgProgramId,
                channel.epgId.toLong(),
                channel.channelNumber,
                live.epgSeriesId,
                enabled,
                channel.id,
                live.epgSeasonNumber.toLong()
        )

        return executeListRequest(request)
    }

    // Runs the request on the client and suspends until its listener reports a result or an error.
    private suspend fun executeListRequest(request: GvpRequest<List<PVRRecordingSchedule>>): List<PVRRecordingSchedule> {
        // Shared by extendRecording, cancelRecording and scheduleLiveRecording. It follows the
        // same IO, suspend and resume pattern as the single-result calls, including the
        // null-to-exception rule.
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<List<PVRRecordingSchedule>> { continuation ->
                val listener: GvpRequestListener<List<PVRRecordingSchedule>> = object :
                        GvpRequestListener<List<PVRRecordingSchedule>>() {
                    override fun onGvpRequestSuccess(result: List<PVRRecordingSchedule>?) {
                        if (result != null) {
                            continuation.resume(result)
                        } else {
                            continuation.resumeWithException(
                                    GvpException("Result is null")
                            )
                        }
                    }

                    override fun onGvpRequestFailure(ex: GvpException) {
                        continuation.resumeWithException(ex)
                    }
                }

                // The request has to be issued inside the suspend block, so that its callback can
                // find a continuation waiting to be resumed.
                GVPClient.executeRequest(request, listener, -1L)
            }
        }
    }

    /**
     * Sets or clears protection on a recording, identified by its numeric id as a string, and
     * returns the server's ProtectRecording result.
     */
    override suspend fun protectRecording(
            schedule: PVRRecordingSchedule,
            protect: Boolean
    ): ProtectRecording {
        val session = getSessionComponent()
        val request = ProtectRecordingRequest(session, schedule.id.toString(), protect)

        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<ProtectRecording> { continuation ->
                val listener: GvpRequestListener<ProtectRecording> =
                        object : GvpRequestListener<ProtectRecording>() {
                            override fun onGvpRequestSuccess(result: ProtectRecording?) {
                                // A null success result is rejected here as well, so the non-null
                                // ProtectRecording return type holds.
                                if (result != null) {
                                    continuation.resume(result)
                                } else {
                                    continuation.resumeWithException(
                                            GvpException("Result is null")
                                    )
                                }
                            }

                            override fun onGvpRequestFailure(ex: GvpException) {
                                continuation.resumeWithException(ex)
                            }
                        }

                GVPClient.executeRequest(request, listener, -1L)
            }
        }
    }

    companion object {
        private val TAG: String = RecordingScheduleRepository::class.java.simpleName
    }
}
