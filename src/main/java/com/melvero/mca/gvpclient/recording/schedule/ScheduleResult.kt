/*
 * Outcome of a ScheduleRequest: Success keeps its recordings private, while Failure exposes the
 * GvpException behind it.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

sealed class ScheduleResult {
    class Success(private val recordings: List<PVRRecordingSchedule>) : ScheduleResult()
    class Failure(val error: GvpException) : ScheduleResult()
}
