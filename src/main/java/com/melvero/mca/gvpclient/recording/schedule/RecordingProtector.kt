/*
 * Sends a recording schedule through the repository's extendRecording call with the schedule's
 * modification time, then saves the stored copy from the EPG database and the returned schedules
 * into the recording manager. execute is the entry point after withSchedule, and protectSchedule
 * does the work. Specific GvpException codes are either treated as success or lead to refetching
 * the schedule and retrying once.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.di.PvrModule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.repositories.recording.RecordingRepository
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent

internal class RecordingProtector : ScheduleRequest, KoinComponent {

    private val recordingManager: PvrRecordingManager =
        getKoin().get(PvrModule.pvrManagerQualifier)

    private val recordingRepository: RecordingRepository =
        getKoin().get()

    private var schedule: PVRRecordingSchedule? = null

    override fun withSchedule(schedule: PVRRecordingSchedule): ScheduleRequest = apply {
        this.schedule = schedule
    }

    override suspend fun execute(): ScheduleResult {
        val schedule = schedule ?: return ScheduleResult.Failure(GvpException("Recording unavailable", -100000))
        val result = protectSchedule(schedule, schedule.lastModifed, true)
        return result ?: ScheduleResult.Failure(GvpException("Recording unavailable", -100000))
    }

    private suspend fun protectSchedule(recording: PVRRecordingSchedule, lastModified: Long, doFetch: Boolean): ScheduleResult? {
        val id = recording.scheduleId

        // The timestamps are cleared before the request, whatever the outcome.
        recordingManager.resetTimestamps()

        try {

            val protectedRecordings = recordingRepository.extendRecording(recording, lastModified)
            val epgDatabase: EpgDatabase = getKoin().get()

            // The locally stored schedule is looked up by id, program, channel and start time and
            // saved first, followed by the server's list.
            val recordSchedule = epgDatabase.findPvrSchedule(id, recording.programId, recording.channelId, recording.startTime)
            var list: MutableList<PVRRecordingSchedule> = mutableListOf()

            list.add(recordSchedule)
            recordingManager.saveRecordingSchedules(list)
            recordingManager.saveRecordingSchedules(protectedRecordings)

            return ScheduleResult.Success(protectedRecordings ?: emptyList())
        } catch (ex: GvpException) {
            when (ex.code) {

                224, 226, 223, 239, 227 -> {
                    // These error codes still count as success; the local schedule is stored as is
                    var list: MutableList<PVRRecordingSchedule> = mutableListOf()
                    list.add(recording)
                    recordingManager.saveRecordingSchedules(list)
                    return ScheduleResult.Success(list)
                }

                236 -> {
                    // doFetch is true only on the first call from execute and false on every
                    // retry, so a repeated 236 returns Failure instead of recursing again.
                    if (!doFetch) {
                        return ScheduleResult.Failure(ex)
                    } else {
                        // Refetch the recording and retry once with its modification time
                        return try {
                            val fetchedRecording = recordingRepository.getRecordingSchedule(recording.id.toString())
                            // Uses the fetched modification time when the fetch returns a
                            // schedule, otherwise the original value; the retry's result is
                            // returned as is.
                            protectSchedule(recording, fetchedRecording?.lastModifed ?: lastModified, false)
                        } catch (ex: GvpException) {
                            // If the fetch itself throws, the retry still happens with the
                            // original modification time.
                            protectSchedule(recording, lastModified, false)
                        }
                    }
                }
                else -> {}
            }
            // Codes not handled above fall through to a plain Failure carrying the original
            // exception.
            return ScheduleResult.Failure(ex)
        }
    }
}
