/*
 * Chaining builder for a request on a PVRRecordingSchedule, with the result given to a
 * CompletionCallback.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

internal interface PvrRecordingRequest {
    fun setSchedule(schedule: PVRRecordingSchedule): PvrRecordingRequest
    fun setForce(force: Boolean): PvrRecordingRequest
    fun execute(callback: CompletionCallback)
}
