package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

/**
 * This kind of request does not allow to be forced.
 */
interface ScheduleRequest {
    /**
     * Returns a request so execute can follow in one chain.
     */
    fun withSchedule(schedule: PVRRecordingSchedule): ScheduleRequest
    suspend fun execute(): ScheduleResult
}
