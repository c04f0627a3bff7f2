/*
 * Contract for recording operations. Suspending calls look up, schedule, cancel, extend and
 * protect recordings, and three of them return a nullable list of schedules. observeState
 * registers a PvrRepositoryListener for a desired state without suspending.
 */
package com.melvero.mca.gvpclient.repositories.recording

import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.model.ProtectRecording
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType

interface RecordingRepository {

    suspend fun getRecordingSchedule(targetScheduleID: String): PVRRecordingSchedule?

    suspend fun scheduleLiveRecording(liveSchedule: LiveSchedule,
                                      liveChannel: LiveChannel,
                                      allEpisodes: Boolean): List<PVRRecordingSchedule>?

    suspend fun cancelRecording(pvrRecordingSchedule: PVRRecordingSchedule,
                                postMatchExtension: Boolean): List<PVRRecordingSchedule>?

    suspend fun extendRecording(pvrRecordingSchedule: PVRRecordingSchedule,
                                timeInSeconds: Long): List<PVRRecordingSchedule>?

    suspend fun protectRecording(pvrRecordingSchedule: PVRRecordingSchedule,
                                 protect: Boolean): ProtectRecording

    /**
     * Results arrive through the listener's callbacks rather than as a return value.
     */
    fun observeState(desiredState: PVRRecordingStateType, listener: PvrRepositoryListener)
}
