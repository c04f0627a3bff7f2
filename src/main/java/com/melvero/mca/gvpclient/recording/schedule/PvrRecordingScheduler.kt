/*
 * Builds a recording request through chained setters, then runs it on the injected main coroutine
 * scope and reports the outcome to a callback. The schedule and force flag are stored in fields
 * and read when the request runs, so the setters must come before execute. Each attempt resets the
 * manager's timestamps and calls the repository. A success saves the affected schedules and
 * refreshes recordings. A conflict error leads to a single retry with the server's last-modified
 * date.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.di.GvpModule2
import com.melvero.mca.gvpclient.di.PvrModule
import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.repositories.recording.RecordingRepository
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

internal class PvrRecordingScheduler : PvrRecordingRequest, KoinComponent {

    /**
     * Stays null until setSchedule is called; running without it yields an Error result instead of
     * throwing.
     */
    private var schedule: PVRRecordingSchedule? = null
    /**
     * Defaults to false and is never reset, so a reused instance keeps the last value set.
     */
    private var force: Boolean = false

    private val pvrManager: PvrRecordingManager by inject(PvrModule.pvrManagerQualifier)
    private val recordingRepository: RecordingRepository by inject()
    private val mainScope: CoroutineScope by inject(GvpModule2.mainScopeQualifier)

    /**
     * Returns this so calls can be chained, for example setSchedule(s).setForce(true).execute(cb).
     */
    override fun setSchedule(schedule: PVRRecordingSchedule): PvrRecordingRequest {
        this.schedule = schedule
        return this
    }

    override fun setForce(force: Boolean): PvrRecordingRequest {
        this.force = force
        return this
    }

    /**
     * The fields are read only now, so changing them after launch can still affect a pending run.
     */
    suspend fun scheduleSuspending(): CommandResult {
        val schedule = schedule ?: return CommandResult.Error(GvpException(
                "Program unavailable",
                -100000
        ))

        return scheduleRecordingInternal(schedule, force, doConflictResolution = true)
    }

    /**
     * Returns at once; the work and the callback both run inside the coroutine launched on
     * mainScope.
     */
    override fun execute(callback: CompletionCallback) {
        mainScope.launch {
            val result = scheduleSuspending()
            // Only Done or Error reach the callback; any other result leaves it uncalled.
            if (result == CommandResult.Done) {
                callback.onComplete()
            } else if (result is CommandResult.Error) {
                callback.onError(result.error)
            }
        }
    }

    /**
     * Schedules the recording. Error codes 223, 224, 226, 227 and 239 drop the local schedule and
     * still count as done. On a conflict (236), when [doConflictResolution] is set, the schedule
     * takes the latest last-modified date and is scheduled once more.
     */
    private suspend fun scheduleRecordingInternal(schedule: PVRRecordingSchedule,
                                                  force: Boolean,
                                                  doConflictResolution: Boolean): CommandResult {
        // This runs on every attempt, including the conflict retry.
        pvrManager.resetTimestamps()
        val localScheduleId = schedule.scheduleId
        val parentId = schedule.parentId.toString()
        val seriesId = schedule.seriesId
        val epgResolver = get<EpgDatabase>()

        try {
            // If this throws a GvpException, nothing is saved and control goes to the error codes
            // below.
            recordingRepository.cancelRecording(schedule, force)

            // Everything is Ok! we can process the result.
            val schedules: List<PVRRecordingSchedule> = if (seriesId == 0L) {
                arrayListOf(schedule)
            } else {
                // Series schedules are taken from the local database
                epgResolver.getPvrChildren(parentId)
            }

            // Saving comes before the refresh so the refreshed recordings include these schedules.
            pvrManager.saveRecordingSchedules(schedules)
            pvrManager.refreshRecordings()
            return CommandResult.Done
        } catch (e: GvpException) {
            when (e.code) {
                224, 226, 223, 239, 227 -> {
                    epgResolver.deletePvrScheduleById(localScheduleId)
                    pvrManager.refreshRecordings()
                    return CommandResult.Done
                }
                236 -> {
                    if (doConflictResolution) {
                        return try {
                            // Take the latest last-modified date before trying again
                            val newSchedule = recordingRepository
                                    .getRecordingSchedule(parentId) as PVRRecordingSchedule
                            schedule.lastModifed = newSchedule.lastModifed
                            // The retry turns conflict resolution off, so a second 236 comes back
                            // as an Error and the calls go at most two deep.
                            scheduleRecording(schedule)
                        } catch (e: GvpException) {
                            // If fetching the server copy fails, the retry still runs with the
                            // schedule's old last-modified date.
                            scheduleRecording(schedule)
                        }
                    } else {
                        return CommandResult.Error(e)
                    }
                }
                else -> return CommandResult.Error(e)
            }
        }
    }

    /**
     * Uses the force field rather than a parameter, which is the same value the first attempt
     * received from scheduleSuspending.
     */
    private suspend fun scheduleRecording(schedule: PVRRecordingSchedule): CommandResult {
        return scheduleRecordingInternal(schedule, force, doConflictResolution = false)
    }

    companion object {
        private val TAG = PvrRecordingScheduler::class.java.simpleName
    }
}
