/*
 * Protects one recording schedule through the recording repository, then refreshes the local
 * recording cache. Callers set the schedule and force flag on this mutable instance, which the
 * with methods return, and then call execute. Every GvpException becomes a ProtectOutcome.Failure
 * rather than being thrown.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.cache.PvrRecordingManager
import com.melvero.mca.gvpclient.di.PvrModule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import com.melvero.mca.gvpclient.repositories.recording.RecordingRepository
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import org.koin.core.KoinComponent

internal class ProtectRecordingOperation : ProtectOperation, KoinComponent {
    private var schedule: PVRRecordingSchedule? = null
    private var force = false

    override fun withSchedule(schedule: PVRRecordingSchedule): ProtectOperation = apply {
        this.schedule = schedule
    }

    override fun withForce(force: Boolean): ProtectOperation = apply {
        this.force = force
    }

    override suspend fun execute(): ProtectOutcome {
        val recordingManager: PvrRecordingManager = getKoin().get(PvrModule.pvrManagerQualifier)
        // This runs before the null check, so timestamps are reset even when no schedule was set.
        recordingManager.resetTimestamps()
        val recordingSchedule = schedule?: return ProtectOutcome.Failure(GvpException("PVRRecordingSchedule to protect is null!"))
        return try {

            val repository = getKoin().get<RecordingRepository>()
            val protectedRecording = repository.protectRecording(recordingSchedule, force)

            // This is a separate try: if the protect call succeeded but the cache refresh throws,
            // the outcome is still Failure, carrying the refresh error.
            try {
                // Scheduled or running recordings need a full refresh; any other state only
                // refetches finished recordings.
                if (recordingSchedule.pvrStateType == PVRRecordingStateType.SCHEDULED || recordingSchedule.pvrStateType == PVRRecordingStateType.RUNNING) {
                    recordingManager.refreshRecordings()
                } else {
                    recordingManager.fetchFinishedRecordings(null)
                }
                ProtectOutcome.Success(protectedRecording)
            } catch (ex: GvpException) {
                ProtectOutcome.Failure(ex)
            }
        } catch (ex: GvpException) {
            ProtectOutcome.Failure(ex)
        }
    }

    companion object {
        private val TAG: String = ProtectRecordingOperation::class.java.simpleName
    }
}
