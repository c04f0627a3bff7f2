/*
 * Result of a recording request: either the list of recording schedules, or the GvpException that
 * stopped it.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

sealed class RecordingListResult {
    class Success(val recordings: List<PVRRecordingSchedule>): RecordingListResult()
    class Failure(val error: GvpException): RecordingListResult()
}
